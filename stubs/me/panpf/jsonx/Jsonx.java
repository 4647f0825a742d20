/*
 * Stand-in written for this project: the maker's JSON utility library is not served by any
 * registry, so only the member this library calls is written here.
 */
package me.panpf.jsonx;

import androidx.annotation.Nullable;

public class Jsonx {

    public static boolean isEmpty(@Nullable String json) {
        return json == null || json.trim().isEmpty();
    }
}
