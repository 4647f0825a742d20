/*
 * Stand-in written for this project: the maker's utility library is not served by any registry,
 * so only the members this library calls are written here.
 */
package me.panpf.javax.util;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Datex {

    @NonNull
    public static String formatYMDHMSM(long timeMillis, @NonNull Locale locale) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS", locale).format(new Date(timeMillis));
    }
}
