/*
 * Stand-in written for this project: the maker's Android utility library is not served by any
 * registry, so only the members this library calls are written here.
 */
package me.panpf.androidx.os.storage;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Storagex {

    private static final String APP_DIR_PART = "/Android/data/";

    public static long getAvailableBytes(@NonNull File dir) {
        return dir.getUsableSpace();
    }

    public static long getTotalBytes(@NonNull File dir) {
        return dir.getTotalSpace();
    }

    /**
     * The root of each external volume: the app's external files directories, cut before
     * /Android/data/ where the path has it.
     */
    @NonNull
    public static File[] getExternalStorageDirectorys(@NonNull Context context) {
        List<File> dirs = new ArrayList<>();
        File[] filesDirs = context.getExternalFilesDirs(null);
        if (filesDirs != null) {
            for (File filesDir : filesDirs) {
                if (filesDir != null) {
                    String path = filesDir.getPath();
                    int index = path.indexOf(APP_DIR_PART);
                    dirs.add(index >= 0 ? new File(path.substring(0, index)) : filesDir);
                }
            }
        }
        return dirs.toArray(new File[0]);
    }
}
