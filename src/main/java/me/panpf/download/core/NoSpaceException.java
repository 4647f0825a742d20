/*
 * Error tagged NO_SPACE that records the target directory, the bytes available, the bytes needed
 * and a full-download flag. The message shows both sizes in human-readable form.
 */
package me.panpf.download.core;

import androidx.annotation.NonNull;

import java.io.File;

import me.panpf.download.data.Download;
import me.panpf.javax.util.Formatx;

@SuppressWarnings("WeakerAccess")
public class NoSpaceException extends DownloadException {

    @NonNull
    private Request request;
    @NonNull
    private ResponseInfo responseInfo;
    @NonNull
    private File dir;
    /**
     * availableBytes and needSize are stored as given. No comparison is made here, so the thrower
     * decides when the shortfall applies.
     */
    private long availableBytes;
    private long needSize;
    private boolean fullDownload;

    public NoSpaceException(@NonNull Download download, @NonNull Request request, @NonNull ResponseInfo responseInfo, @NonNull File dir, long availableBytes, long needSize, boolean fullDownload) {
        super(Download.ErrorCode.NO_SPACE, String.format("%s: dir=%s, needSize=%s, availableBytes=%s, fullDownload=%s",
                download.getLogInfo(), dir.getPath(), Formatx.fileSize(needSize), Formatx.fileSize(availableBytes), fullDownload));
        this.request = request;
        this.responseInfo = responseInfo;
        this.dir = dir;
        this.availableBytes = availableBytes;
        this.needSize = needSize;
        this.fullDownload = fullDownload;
    }

    @NonNull
    public Request getRequest() {
        return request;
    }

    @NonNull
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    @NonNull
    public File getDir() {
        return dir;
    }

    public long getAvailableBytes() {
        return availableBytes;
    }

    public long getNeedSize() {
        return needSize;
    }

    public boolean isFullDownload() {
        return fullDownload;
    }
}
