/*
 * Single-method sink that accepts one value of type K.
 */
package com.evdarix.lib.pdf.library.core.image.core;

public interface ImageConsumer<T, K, L> {
    void accept(K key);
}
