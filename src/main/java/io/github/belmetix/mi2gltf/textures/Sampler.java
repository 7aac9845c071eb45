/*
 * Single shared sampler with index 0 and one constant value for both filters; only the two filters
 * carry Jackson annotations.
 */
package io.github.belmetix.mi2gltf.textures;

import com.fasterxml.jackson.annotation.JsonGetter;

public class Sampler {
  public static final Sampler instance = new Sampler();

  private Sampler() {
  }

  public int index() {
    return 0;
  }

  @JsonGetter
  public int magFilter() {
    return 9728;
  }

  @JsonGetter
  public int minFilter() {
    return 9728;
  }
}
