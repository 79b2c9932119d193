/*
 * A single-method source of values of type T, read through get.
 */
package com.brivador;

public interface Supplier<T> {
    T get();
}
