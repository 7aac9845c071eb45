package io.github.belmetix.mi2gltf.mcmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.github.belmetix.mi2gltf.Vec;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

class ModelParserTest {
  private static final Path MODELS = Path.of("src/test/resources/pack/assets/minecraft/models");

  // A HashSet keeps no order, so cubes are sorted by from x, then from y downward.
  private static List<Cube> sorted(Collection<Cube> cubes) {
    return cubes.stream().sorted(Comparator.comparing((Cube c) -> c.from.x()).thenComparing(c -> -c.from.y())).toList();
  }

  // block/cube.json's rotated cube (from x 1): its "UP" face's texture, 1 wide for stone, 2 for dirt.
  private static int upTextureWidth(Collection<Cube> cubes) {
    return sorted(cubes).get(1).faces.get(FaceName.TOP).texture().width;
  }

  @Test
  void elementsGiveOneCubePerElement() throws Exception {
    List<Cube> cubes = sorted(new ModelParser().parse(MODELS.resolve("block/cube.json")));
    assertEquals(2, cubes.size());
    // An origin without an angle keeps the cube and its pivot.
    Cube plain = cubes.get(0);
    assertEquals(new Vec(2, 2, 2), plain.pivot);
    assertEquals(0, plain.angle);
    assertEquals(List.of(1f, 2f, 3f, 4f), List.of(plain.faces.get(FaceName.BACK).u1(),
            plain.faces.get(FaceName.LEFT).u1(), plain.faces.get(FaceName.RIGHT).u1(),
            plain.faces.get(FaceName.BOTTOM).u1()));

    Cube cube = cubes.get(1);
    assertEquals(new Vec(1, 2, 3), cube.from);
    assertEquals(new Vec(4, 5, 6), cube.to);
    assertEquals(new Vec(8, 8, 8), cube.pivot);
    assertEquals(22.5f, cube.angle);
    assertEquals('y', cube.axis);
    Cube.Face up = cube.faces.get(FaceName.TOP);
    assertEquals(3, up.quarterTurns());
    assertEquals(List.of(0f, 1f, 2f, 3f), List.of(up.u1(), up.v1(), up.u2(), up.v2()));
    // "#a" -> "#b" -> the own pack's block/stone (1x1), not the default pack's (5x5).
    assertEquals(1, up.texture().width);
    assertSame(ModelTexture.MISSING, cube.faces.get(FaceName.FRONT).texture());
  }

  @Test
  void parentIsReadFromTheSamePackAndChildTexturesWin() throws Exception {
    Collection<Cube> cubes = new ModelParser().parse(MODELS.resolve("block/child.json"));
    assertEquals(2, cubes.size());
    assertEquals(2, upTextureWidth(cubes));
    // A "minecraft:" parent, block/prefixed -> block/child -> block/cube, resolves the same way.
    assertEquals(2, upTextureWidth(new ModelParser().parse(MODELS.resolve("block/prefixed.json"))));
    assertThrows(SecurityException.class, () -> new ModelParser().parse(MODELS.resolve("block/escape.json")));
  }

  @Test
  void generatedItemMergesPixelsOfOneAlphaBucket() throws Exception {
    // gem.json's parent is "minecraft:item/generated". gem.png: opaque at x 2..5, y 3..4; half alpha
    // at x 6..7, y 3; the rest transparent.
    List<Cube> cubes = sorted(new ModelParser().parse(MODELS.resolve("item/gem.json")));
    assertEquals(2, cubes.size());
    assertEquals(new Vec(2, -3, 0), cubes.get(0).from);
    assertEquals(new Vec(6, -5, -1), cubes.get(0).to);
    assertEquals(new Vec(6, -3, 0), cubes.get(1).from);
    assertEquals(new Vec(8, -4, -1), cubes.get(1).to);

    // An absent layer0 file gives MISSING's one opaque 16x16 square.
    Collection<Cube> missing = new ModelParser().parse(MODELS.resolve("item/absent.json"));
    assertEquals(1, missing.size());
    assertEquals(new Vec(16, -16, -1), missing.iterator().next().to);
  }

  @Test
  void defaultPackGivesTexturesTheModelLacks() throws Exception {
    Path loose = Path.of("src/test/resources/loose.json");
    // application.properties names the pack "default", whose block/only_default is 3x3.
    assertEquals(3, new ModelParser().parse(loose).iterator().next().faces.get(FaceName.BOTTOM).texture().width);
    ModelParser.setDefaultPack(Path.of("src/test/resources/default2"));
    ModelParser.setDefaultPack(null);
    ModelParser.setDefaultPack(Path.of("src/test/resources"));
    assertEquals(4, new ModelParser().parse(loose).iterator().next().faces.get(FaceName.BOTTOM).texture().width);
  }

  @Test
  void reusedParserGivesEachParseItsOwnTextures() throws Exception {
    ModelParser parser = new ModelParser();
    assertEquals(1, upTextureWidth(parser.parse(MODELS.resolve("block/cube.json"))));
    Collection<Cube> cubes = parser.parse(MODELS.resolve("block/child.json"));
    assertEquals(2, cubes.size());
    assertEquals(2, upTextureWidth(cubes));
  }
}
