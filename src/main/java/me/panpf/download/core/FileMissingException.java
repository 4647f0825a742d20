/*
 * Error tagged FILE_LOSE that records the request, the file and a place string saying at which
 * point the file was found missing. The message shows the path and details of the file's parent
 * directory.
 */
package me.panpf.download.core;

import androidx.annotation.NonNull;

import java.io.File;

import me.panpf.download.data.Download;

public class FileMissingException extends DownloadException {

    /**
     * Predefined values for place. The constructor accepts any string, so using these is a
     * convention the code does not enforce.
     */
    public static final String PLACE_BREAKPOINT_RESUME = "BREAKPOINT_RESUME";
    public static final String PLACE_SUCCESS_AFTER = "SUCCESS_AFTER";

    @NonNull
    private Request request;
    @NonNull
    private File file;
    @NonNull
    private String place;

    public FileMissingException(@NonNull Download download, @NonNull Request request, @NonNull File file, @NonNull String place) {
        // getParentFile returns null for a path with no directory part, and in that case dirInfo
        // receives null.
        super(Download.ErrorCode.FILE_LOSE, String.format("%s: place=%s, filePath=%s, preferredDiskInfo=%s",
                download.getLogInfo(), place, file.getPath(), dirInfo(file.getParentFile())));
        this.request = request;
        this.file = file;
        this.place = place;
    }

    @NonNull
    public Request getRequest() {
        return request;
    }

    @NonNull
    public File getFile() {
        return file;
    }

    @NonNull
    public String getPlace() {
        return place;
    }
}
