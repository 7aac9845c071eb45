package io.github.belmetix.mi2gltf.mcmodel;

public enum FaceName {
  FRONT, BACK, LEFT, RIGHT, TOP, BOTTOM;

  public static FaceName from(String name) {
    // Model face keys, lower-cased, e.g. "north" gives FRONT and "down" gives BOTTOM.
    return switch (name) {
      case "north" -> FRONT;
      case "south" -> BACK;
      case "west" -> LEFT;
      case "east" -> RIGHT;
      case "up" -> TOP;
      case "down" -> BOTTOM;
      default -> throw new IllegalArgumentException("Unknown face: " + name);
    };
  }
}
