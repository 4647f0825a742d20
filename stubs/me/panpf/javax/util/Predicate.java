/*
 * Stand-in written for this project: the maker's utility library is not served by any registry,
 * so only the members this library calls are written here.
 */
package me.panpf.javax.util;

import androidx.annotation.NonNull;

public interface Predicate<T> {
    boolean test(@NonNull T t);
}
