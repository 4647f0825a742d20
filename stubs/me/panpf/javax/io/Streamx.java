/*
 * Stand-in written for this project: the maker's utility library is not served by any registry,
 * so only the members this library calls are written here.
 */
package me.panpf.javax.io;

import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;

public class Streamx {

    public static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
