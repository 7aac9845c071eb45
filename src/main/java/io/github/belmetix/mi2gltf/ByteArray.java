package io.github.belmetix.mi2gltf;

import java.util.Arrays;

public class ByteArray {
  private byte[] data = new byte[4];
  private int len = 0;

  public ByteArray addFloatLE(float value) {
    int v = Float.floatToRawIntBits(value);
    // Little-endian: lowest byte first, e.g. bits 0x3F800000 give 00 00 80 3F.
    return add((byte) (v & 0xFF), (byte) ((v >> 8) & 0xFF), (byte) ((v >> 16) & 0xFF), (byte) ((v >> 24) & 0xFF));
  }

  public ByteArray addShortLE(short value) {
    return add((byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF));
  }

  public ByteArray add(byte... bytes) {
    // Capacity doubles until it fits, e.g. 4 with 3 used plus 4 more grows to 8.
    if (len + bytes.length > data.length) {
      int newLen = data.length;
      while (len + bytes.length > newLen) {
        newLen *= 2;
      }
      data = Arrays.copyOf(data, newLen);
    }
    System.arraycopy(bytes, 0, data, len, bytes.length);
    len += bytes.length;
    return this;
  }

  public byte[] bytes() {
    return Arrays.copyOf(data, len);
  }

  public int size() {
    return len;
  }
}
