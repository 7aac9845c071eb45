/*
 * Parses the model named by the first argument, after setting a default pack folder when a second
 * argument is given, and prints each cube's corners, pivot and rotation, plus each face's texture
 * size, quarter turns and UVs. Every cube's two corners also go into one ByteArray as
 * little-endian floats, and its size is printed before the shared Sampler as JSON.
 */
import com.fasterxml.jackson.databind.ObjectMapper;

import io.github.belmetix.mi2gltf.ByteArray;
import io.github.belmetix.mi2gltf.mcmodel.Cube;
import io.github.belmetix.mi2gltf.mcmodel.ModelParser;
import io.github.belmetix.mi2gltf.textures.Sampler;

import java.nio.file.Path;

// Prints the cubes of a model file, e.g.
// java -cp "target/classes:target/dependency/*" example/ModelInfo.java model.json [default pack]
public class ModelInfo {
  public static void main(String[] args) throws Exception {
    if (args.length == 0) {
      System.err.println("usage: ModelInfo model.json [default pack folder]");
      System.exit(2);
    }
    if (args.length > 1) {
      ModelParser.setDefaultPack(Path.of(args[1]));
    }
    ByteArray corners = new ByteArray();
    for (Cube cube : new ModelParser().parse(Path.of(args[0]))) {
      System.out.printf("cube %s to %s, pivot %s", cube.from, cube.to, cube.pivot);
      // The axis stays char 0 unless rotate was called, so an unrotated cube's printf line ends
      // with nothing added.
      System.out.println(cube.axis == 0 ? "" : ", " + cube.angle + " degrees about " + cube.axis);
      cube.faces.forEach((name, face) -> System.out.printf("  %s: %dx%d texture, %d quarter turns, uv %s %s %s %s%n",
              name, face.texture().width, face.texture().height, face.quarterTurns(),
              face.u1(), face.v1(), face.u2(), face.v2()));
      // Each cube adds six 4-byte floats, so two cubes give 48 bytes.
      corners.addFloatLE(cube.from.x()).addFloatLE(cube.from.y()).addFloatLE(cube.from.z())
              .addFloatLE(cube.to.x()).addFloatLE(cube.to.y()).addFloatLE(cube.to.z());
    }
    System.out.println(corners.size() + " bytes of corners");
    System.out.println("sampler " + new ObjectMapper().writeValueAsString(Sampler.instance));
  }
}
