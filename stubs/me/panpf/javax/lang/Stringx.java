/*
 * Stand-in written for this project: the maker's utility library is not served by any registry,
 * so only the members this library calls are written here.
 */
package me.panpf.javax.lang;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Stringx {

    public static boolean isNotNullOrEmpty(@Nullable CharSequence text) {
        return text != null && text.length() > 0;
    }

    public static boolean isNotNullOrBlank(@Nullable CharSequence text) {
        return text != null && text.toString().trim().length() > 0;
    }

    @NonNull
    public static String orEmpty(@Nullable String text) {
        return text != null ? text : "";
    }

    @Nullable
    public static String trim(@Nullable String text) {
        return text != null ? text.trim() : null;
    }

    public static boolean equals(@Nullable String a, @Nullable String b, boolean ignoreCase) {
        if (a == null || b == null) {
            return a == null && b == null;
        }
        return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }

    /**
     * Replaces each oldValue that is not already part of a newValue, so running it twice changes
     * nothing more.
     */
    @NonNull
    public static String replaceNoRepeat(@NonNull String text, @NonNull String oldValue, @NonNull String newValue) {
        StringBuilder builder = new StringBuilder(text.length());
        int index = 0;
        while (index < text.length()) {
            if (text.startsWith(newValue, index)) {
                builder.append(newValue);
                index += newValue.length();
            } else if (text.startsWith(oldValue, index)) {
                builder.append(newValue);
                index += oldValue.length();
            } else {
                builder.append(text.charAt(index++));
            }
        }
        return builder.toString();
    }
}
