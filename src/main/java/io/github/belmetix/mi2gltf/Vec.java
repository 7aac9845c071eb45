/*
 * Three float coordinates as a record, so equal values compare equal.
 */
package io.github.belmetix.mi2gltf;

public record Vec(float x, float y, float z) {
}
