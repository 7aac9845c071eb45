/*
 * Checks the shared Sampler's Jackson JSON form and its index.
 */
package io.github.belmetix.mi2gltf.textures;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

class SamplerTest {
  @Test
  void jacksonWritesBothFilters() throws Exception {
    // The whole string is compared, so both the field order and the two values must match exactly.
    assertEquals("{\"magFilter\":9728,\"minFilter\":9728}", new ObjectMapper().writeValueAsString(Sampler.instance));
    assertEquals(0, Sampler.instance.index());
  }
}
