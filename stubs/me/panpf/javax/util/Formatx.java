/*
 * Stand-in written for this project: the maker's utility library is not served by any registry,
 * so only the members this library calls are written here.
 */
package me.panpf.javax.util;

import androidx.annotation.NonNull;

import java.util.Locale;

public class Formatx {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * A readable size such as 1.5MB; negative sizes are printed as bytes.
     */
    @NonNull
    public static String fileSize(long size) {
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        if (unit == 0) {
            return size + UNITS[0];
        }
        String text = String.format(Locale.US, "%.2f", value);
        text = text.replaceAll("\\.?0+$", "");
        return text + UNITS[unit];
    }
}
