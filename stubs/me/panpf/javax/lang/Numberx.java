/*
 * Stand-in written for this project: the maker's utility library is not served by any registry,
 * so only the members this library calls are written here.
 */
package me.panpf.javax.lang;

import androidx.annotation.Nullable;

public class Numberx {

    public static long toLongOrDefault(@Nullable String text, long defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
