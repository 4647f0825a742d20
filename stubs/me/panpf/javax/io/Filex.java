/*
 * Stand-in written for this project: the maker's utility library is not served by any registry,
 * so only the members this library calls are written here.
 */
package me.panpf.javax.io;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

public class Filex {

    /**
     * The file itself when its path is free, else the first free sibling with a number added to
     * the name (before the extension when numberBeforeExtension is true), null after maxTries.
     */
    @Nullable
    public static File ensureFileNotExist(@NonNull File file, boolean numberBeforeExtension, int maxTries) {
        if (!file.exists()) {
            return file;
        }
        String name = file.getName();
        int dotIndex = name.lastIndexOf('.');
        String baseName = numberBeforeExtension && dotIndex > 0 ? name.substring(0, dotIndex) : name;
        String extension = numberBeforeExtension && dotIndex > 0 ? name.substring(dotIndex) : "";
        for (int number = 1; number <= maxTries; number++) {
            File candidate = new File(file.getParentFile(), baseName + number + extension);
            if (!candidate.exists()) {
                return candidate;
            }
        }
        return null;
    }
}
