/*
 * Wraps an exception tied to a local file during a download, tagging it FILE_ERROR and keeping the
 * request, response and file involved. The message adds disk details from preferredDiskInfo on the
 * downloader, next to the cause's text.
 */
package me.panpf.download.core;

import androidx.annotation.NonNull;

import java.io.File;

import me.panpf.download.FileDownloader;
import me.panpf.download.data.Download;

public class FileErrorException extends DownloadException {

    @NonNull
    private Request request;
    @NonNull
    private ResponseInfo responseInfo;
    @NonNull
    private File file;

    public FileErrorException(@NonNull Download download,
                              @NonNull FileDownloader fileDownloader,
                              @NonNull Request request,
                              @NonNull ResponseInfo responseInfo,
                              @NonNull File file,
                              @NonNull Exception cause) {
        // The cause goes to the superclass constructor, which makes it the value getCause returns.
        super(Download.ErrorCode.FILE_ERROR, String.format("%s: preferredDiskInfo=%s, cause=%s",
                download.getLogInfo(), preferredDiskInfo(fileDownloader), cause.toString()), cause);
        this.request = request;
        this.responseInfo = responseInfo;
        this.file = file;
    }

    /**
     * Marked non-null because the constructor always passes a non-null cause, and Throwable
     * refuses to replace a cause once it has been set through the constructor.
     */
    @Override
    @SuppressWarnings("SynchronizeOnNonFinalField")
    @NonNull
    public synchronized Throwable getCause() {
        //noinspection ConstantConditions
        return super.getCause();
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
    public File getFile() {
        return file;
    }
}
