package io.github.belmetix.mi2gltf.mcmodel;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class ModelTexture {
  // 16×16 opaque magenta, made in code, for faces whose texture is unknown or absent.
  public static final ModelTexture MISSING = missing();

  public final int width;
  public final int height;
  private final int[] pixels;

  private ModelTexture(int width, int height, int[] pixels) {
    this.width = width;
    this.height = height;
    this.pixels = pixels;
  }

  public static ModelTexture from(Path path) {
    try {
      BufferedImage image = ImageIO.read(path.toFile());
      int w = image.getWidth();
      int h = image.getHeight();
      return new ModelTexture(w, h, image.getRGB(0, 0, w, h, null, 0, w));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private static ModelTexture missing() {
    int[] pixels = new int[16 * 16];
    Arrays.fill(pixels, 0xFFFF00FF);
    return new ModelTexture(16, 16, pixels);
  }

  // ARGB, row by row, e.g. pixels()[y * width + x] >>> 24 is the alpha at (x, y).
  public int[] pixels() {
    return pixels;
  }
}
