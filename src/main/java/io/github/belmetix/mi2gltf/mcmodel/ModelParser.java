package io.github.belmetix.mi2gltf.mcmodel;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.github.belmetix.mi2gltf.Vec;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelParser {
  private static final Logger LOGGER = LoggerFactory.getLogger(ModelParser.class);
  private static final ObjectMapper MAPPER = new ObjectMapper();
  /**
   * Static, so the fallback pack is shared by every parser and changed by setDefaultPack.
   */
  private static Path defaultTextures = loadProperty();

  private final HashSet<Cube> cubes = new HashSet<>();
  private final HashMap<String, TextureHolder> textures = new HashMap<>();
  private Path texturesFolder;

  /**
   * Returns the live internal set, which the next parse call clears along with the textures.
   */
  public Collection<Cube> parse(Path file) throws IOException {
    cubes.clear();
    textures.clear();
    parseInternal(file);
    return cubes;
  }

  private void parseInternal(Path file) throws IOException {
    String data = Files.readString(file);
    texturesFolder = getTexturesFolder(file);

    JsonNode json = MAPPER.readTree(data);

    parseTextures(json.get("textures"));
    JsonNode parent = json.get("parent");
    // "minecraft:block/x" names the same model as "block/x".
    String parentName = parent == null ? null : parent.asText().replace("minecraft:", "");
    JsonNode elements = json.get("elements");
    if (elements == null && parent != null && "item/generated".equals(parentName)) {
      parseGenerated();
    } else if (elements == null && parent != null) {
      // Cuts the path back to the models root so a parent such as "item/generated" resolves from
      // there.
      String path = file.toAbsolutePath().toString().replace("\\", "/")
              .replaceFirst("assets/minecraft/models/.*", "assets/minecraft/models/");
      // The child's textures are registered before recursing, and computeIfAbsent keeps the first
      // binding, so child entries override the parent's.
      parseInternal(resolveSafe(Path.of(path), parentName + ".json"));
    } else if (elements != null) {
      json.get("elements").elements().forEachRemaining(this::parseElement);
    }
  }

  private void parseTextures(JsonNode json) {
    if (json == null) {
      return;
    }
    json.properties().forEach(p -> {
      // Values starting with "#" point at another key and are resolved only in TextureHolder.get,
      // so their order in the object does not matter.
      String value = p.getValue().asText().replace("minecraft:", "");
      Function<String, TextureHolder> mapper;
      if (value.startsWith("#")) {
        mapper = key -> new TextureHolder(value);
      } else {
        mapper = key -> new TextureHolder(loadTexture(value));
      }
      textures.computeIfAbsent("#" + p.getKey(), mapper);
    });
  }

  /**
   * The model's own pack wins over the default pack; null if neither has the file.
   */
  private ModelTexture loadTexture(String name) {
    if (texturesFolder != null) {
      Path path = texturesFolder.resolve(name + ".png");
      if (Files.exists(path)) {
        return ModelTexture.from(path);
      }
    }
    if (defaultTextures != null) {
      Path path = defaultTextures.resolve(name + ".png");
      if (Files.exists(path)) {
        return ModelTexture.from(path);
      }
    }
    return null;
  }

  private static Path getTexturesFolder(Path file) {
    String pathStr = file.toAbsolutePath().toString().replace("\\", "/");
    int pos = pathStr.lastIndexOf("assets/minecraft/");
    if (pos == -1) {
      return null;
    }
    // pos + 16 drops the trailing slash, e.g. "/r/assets/minecraft/models/a.json" gives
    // "/r/assets/minecraft/textures".
    Path texturesPath = Path.of(pathStr.substring(0, pos + 16)).resolve("textures");
    if (!Files.isDirectory(texturesPath)) {
      return null;
    }
    return texturesPath;
  }

  private void parseElement(JsonNode element) {
    Vec from = parseVector(element.get("from"));
    Vec to = parseVector(element.get("to"));
    Cube cube = new Cube(from, to);

    JsonNode rotation = element.get("rotation");
    if (rotation != null) {
      JsonNode origin = rotation.get("origin");
      if (origin != null) {
        cube.pivot(parseVector(origin));
      }
      JsonNode angle = rotation.get("angle");
      if (angle != null) {
        // Only the first character of the axis name is used.
        char axis = rotation.get("axis").asText().charAt(0);
        cube.rotate((float) angle.asDouble(), axis);
      } else {
        LOGGER.warn("Unsupported rotation format encountered!!!");
      }
    }

    JsonNode faces = element.get("faces");
    if (faces != null) {
      faces.properties().iterator().forEachRemaining(node -> {
        FaceName face = FaceName.from(node.getKey().toLowerCase());
        // uv must hold at least four numbers or get() below throws.
        List<Float> uv = parseUvs(node.getValue().get("uv"));
        int rotate = parseTextureRotation(node.getValue());
        String textureId = node.getValue().get("texture").asText();

        // An unknown texture id falls back to MISSING rather than failing.
        TextureHolder holder = textures.get(textureId);
        ModelTexture texture = holder == null ? ModelTexture.MISSING : holder.get();

        cube.texture(face, texture, rotate, uv.get(0), uv.get(1), uv.get(2), uv.get(3));
      });
    }
    cubes.add(cube);
  }

  private static int parseTextureRotation(JsonNode node) {
    JsonNode rotation = node.get("rotation");
    if (rotation != null) {
      // Quarter turns: 270 gives 3, and 45 gives 0.
      return rotation.asInt() / 90;
    }
    return 0;
  }

  private static Vec parseVector(JsonNode node) {
    // Reads exactly three values; fewer throws, extra ones are ignored.
    Iterator<JsonNode> elements = node.elements();
    return new Vec((float) elements.next().asDouble(), (float) elements.next().asDouble(),
            (float) elements.next().asDouble());
  }

  private static List<Float> parseUvs(JsonNode node) {
    Iterator<JsonNode> elements = node.elements();
    ArrayList<Float> list = new ArrayList<>();
    elements.forEachRemaining(d -> list.add((float) d.asDouble()));
    return list;
  }

  private void parseGenerated() {
    // Requires a "#layer0" entry.
    ModelTexture texture = this.textures.get("#layer0").get();
    if (texture == null) {
      return;
    }
    int[] pixels = texture.pixels();
    int height = texture.height;
    int width = texture.width;
    // Thickness follows resolution, e.g. a 32-pixel-tall texture gives depth 2.
    int depth = height / 16;

    boolean[] covered = new boolean[height * width];
    // Alpha values grouped into buckets; 0 means transparent
    int[] solid = new int[width * height];
    for (int i = 0; i < solid.length; i++) {
      // Unsigned shift yields alpha 0..255, bucketed into 0..51; alpha below 5 counts as
      // transparent.
      solid[i] = (pixels[i] >>> 24) / 5;
    }

    // Greedily merge neighbouring pixels of equal alpha bucket into rectangles
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int offset = y * width + x;
        int alpha = solid[offset];
        if (alpha == 0 || covered[offset]) {
          continue;
        }

        int recW = 0;
        while (x + recW < width && !covered[offset + recW] && solid[offset + recW] == alpha) {
          recW++;
        }

        // The row is extended only while every cell under the first row's width matches.
        int recH = 1;
        while (y + recH < height) {
          int rowStart = (y + recH) * width + x;
          boolean lineOk = true;
          for (int i = 0; i < recW; i++) {
            if (covered[rowStart + i] || solid[rowStart + i] != alpha) {
              lineOk = false;
              break;
            }
          }
          if (!lineOk) {
            break;
          }
          recH++;
        }
        cubes.add(generateCube(texture, x, y, recW, recH, depth));

        for (int i = y; i < y + recH; i++) {
          Arrays.fill(covered, i * width + x, i * width + x + recW, true);
        }
        // Skips the run just covered; the loop increment supplies the last step.
        x += recW - 1;
      }
    }
  }

  private static Cube generateCube(ModelTexture texture, float x, float y, float w, float h, int depth) {
    float u = 16f / texture.width, v = 16f / texture.height;
    // Image rows grow downward, so y is negated. u and v map pixels into 0..16 UV space, e.g. 0.5
    // per pixel at width 32. Side faces sample one-pixel strips at the rectangle's edges.
    return new Cube(new Vec(x, -y, 0), new Vec(x + w, -y - h, -depth))
            .texture(FaceName.FRONT, texture, 0, (x + w) * u, (y + h) * v, x * u, y * v)
            .texture(FaceName.RIGHT, texture, 0, (x + w - 1) * u, (y + h) * v, (x + w) * u, y * v)
            .texture(FaceName.TOP, texture, 0, x * u, (y + h) * v, (x + w) * u, (y + h - 1) * v)
            .texture(FaceName.BACK, texture, 0, x * u, (y + h) * v, (x + w) * u, y * v)
            .texture(FaceName.LEFT, texture, 0, x * u, (y + h) * v, (x + 1) * u, y * v)
            .texture(FaceName.BOTTOM, texture, 0, x * u, y * v, (x + w) * u, (y + 1) * v);
  }

  private class TextureHolder {
    private final ModelTexture texture;
    private final String id;

    public TextureHolder(ModelTexture texture) {
      this.texture = texture;
      this.id = null;
    }

    public TextureHolder(String id) {
      this.texture = null;
      this.id = id;
    }

    public ModelTexture get() {
      if (texture != null) {
        return texture;
      }
      TextureHolder reference = textures.get(id);
      // Follows "#" chains; an unresolved link yields MISSING.
      return reference == null ? ModelTexture.MISSING : reference.get();
    }
  }

  private static Path resolveSafe(Path baseDir, String other) throws SecurityException {
    // Normalizing folds ".." before the prefix check, so a parent escaping the models root throws.
    Path resolved = baseDir.resolve(other).normalize();
    if (!resolved.startsWith(baseDir.normalize())) {
      throw new SecurityException("Directory traversal attempt blocked: " + other);
    }
    return resolved;
  }

  private static Path loadProperty() {
    // Looked up through the system class loader; a missing file or key leaves no default.
    try (var in = ClassLoader.getSystemResourceAsStream("application.properties")) {
      if (in == null) {
        return null;
      }
      final var prop = new Properties();
      prop.load(in);
      final var value = prop.getProperty("default.minecraft.pack");
      if (value == null) {
        return null;
      }
      final var path = Path.of(value).resolve("assets/minecraft/textures");
      return Files.exists(path) ? path : null;
    } catch (IOException ex) {
      LOGGER.info("Failed load 'default.minecraft.pack' property.\nConsider adding it or set it manually using ModelParser.setDefaultPack()");
    }
    return null;
  }

  public static void setDefaultPack(Path location) {
    // A null or pack without a textures folder keeps the previous default.
    if (location == null) {
      return;
    }
    location = location.resolve("assets/minecraft/textures");
    if (!Files.exists(location)) {
      return;
    }
    defaultTextures = location;
  }
}
