/*
 * Stand-in written for this project: the maker's Android utility library is not served by any
 * registry, so only the members this library calls are written here.
 */
package me.panpf.androidx.content;

import android.content.Context;
import android.os.PowerManager;

import androidx.annotation.NonNull;

public class Contextx {

    @NonNull
    public static PowerManager powerManager(@NonNull Context context) {
        return (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }
}
