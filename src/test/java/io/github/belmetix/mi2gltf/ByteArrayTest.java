/*
 * Checks that ByteArray appends a float and a short in little-endian order, then raw bytes in the
 * given order, and counts them all.
 */
package io.github.belmetix.mi2gltf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ByteArrayTest {
  @Test
  void appendsLittleEndianPastTheFirstCapacity() {
    ByteArray array = new ByteArray().addFloatLE(1f).addShortLE((short) 0xABCD).add((byte) 7, (byte) 8, (byte) 9);
    // 1f is 0x3F800000, so its bytes come out as 00 00 80 3F, and 0xABCD comes out as CD AB,
    // giving 4 + 2 + 3 = 9 bytes.
    assertArrayEquals(new byte[] {0, 0, (byte) 0x80, 0x3F, (byte) 0xCD, (byte) 0xAB, 7, 8, 9}, array.bytes());
    assertEquals(9, array.size());
  }
}
