/*
 * An exception carrying a fixed error code plus two flags that start false and can only be set,
 * through hopeAutoRetry and redispatch. Both return this, so they can be chained onto the
 * constructor inside a throw. The static helpers build text about the preferred download directory
 * and the external storage directories for use in messages.
 */
package me.panpf.download.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

import me.panpf.androidx.os.storage.Storagex;
import me.panpf.download.FileDownloader;
import me.panpf.javax.util.Formatx;

/**
 * Base of the download errors: an error code, and whether the task should retry by itself and
 * resolve the url again before it does.
 */
public class DownloadException extends Exception {

    private final int errorCode;
    private boolean hopeAutoRetry;
    private boolean redispatch;

    public DownloadException(int errorCode, @NonNull String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public DownloadException(int errorCode, @NonNull String message, @NonNull Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @NonNull
    public DownloadException hopeAutoRetry() {
        this.hopeAutoRetry = true;
        return this;
    }

    public boolean isHopeAutoRetry() {
        return hopeAutoRetry;
    }

    @NonNull
    public DownloadException redispatch() {
        this.redispatch = true;
        return this;
    }

    public boolean isRedispatch() {
        return redispatch;
    }

    @NonNull
    protected static String preferredDiskInfo(@NonNull FileDownloader fileDownloader) {
        String location = fileDownloader.getPreference().getFirstDownloadLocation();
        // With no preferred location the result is the text "null" instead of a directory
        // description.
        return location != null ? dirInfo(new File(location)) : "null";
    }

    @NonNull
    protected static String dirInfo(@Nullable File dir) {
        if (dir == null) {
            return "null";
        }
        // A directory /data/x, for example, gives "/data/x(exists=true, free=..., total=...)",
        // with both sizes formatted by Formatx.
        return String.format("%s(exists=%s, free=%s, total=%s)", dir.getPath(), dir.exists(),
                Formatx.fileSize(Storagex.getAvailableBytes(dir)), Formatx.fileSize(Storagex.getTotalBytes(dir)));
    }

    @NonNull
    protected static String storageInfo(@NonNull Context context) {
        StringBuilder builder = new StringBuilder("[");
        for (File dir : Storagex.getExternalStorageDirectorys(context)) {
            // A length above 1 means an entry already follows the opening bracket, so the comma
            // goes only between entries; no directories gives "[]".
            if (builder.length() > 1) {
                builder.append(", ");
            }
            builder.append(dirInfo(dir));
        }
        return builder.append("]").toString();
    }
}
