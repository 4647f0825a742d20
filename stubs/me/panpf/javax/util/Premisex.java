/*
 * Stand-in written for this project: the maker's utility library is not served by any registry,
 * so only the members this library calls are written here.
 */
package me.panpf.javax.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Premisex {

    @NonNull
    public static <T> T requireNotNull(@Nullable T value, @NonNull String name) {
        if (value == null) {
            throw new IllegalArgumentException("Required value '" + name + "' was null");
        }
        return value;
    }

    @NonNull
    public static <T> T requireNotNull(@Nullable T value) {
        return requireNotNull(value, "value");
    }
}
