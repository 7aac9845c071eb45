package io.github.belmetix.mi2gltf.mcmodel;

import io.github.belmetix.mi2gltf.Vec;

import java.util.EnumMap;

public class Cube {
  public final Vec from;
  public final Vec to;
  // Rotation origin, null until set; angle in degrees about axis 'x', 'y' or 'z'.
  public Vec pivot;
  public float angle;
  public char axis;
  public final EnumMap<FaceName, Face> faces = new EnumMap<>(FaceName.class);

  public Cube(Vec from, Vec to) {
    this.from = from;
    this.to = to;
  }

  public void pivot(Vec pivot) {
    this.pivot = pivot;
  }

  public void rotate(float angle, char axis) {
    this.angle = angle;
    this.axis = axis;
  }

  public Cube texture(FaceName face, ModelTexture texture, int quarterTurns, float u1, float v1, float u2, float v2) {
    faces.put(face, new Face(texture, quarterTurns, u1, v1, u2, v2));
    return this;
  }

  // One face's texture, quarter turns (e.g. 3 for 270 degrees) and UVs in 0..16.
  public record Face(ModelTexture texture, int quarterTurns, float u1, float v1, float u2, float v2) {
  }
}
