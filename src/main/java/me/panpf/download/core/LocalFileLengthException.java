/*
 * Error tagged LOCAL_FILE_LENGTH_ERROR whose message lays three files side by side: the length and
 * MD5 recorded on the download, the local file's length and MD5, and the server's content length.
 * Each length is shown raw and in human-readable form.
 */
package me.panpf.download.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import me.panpf.download.data.Download;
import me.panpf.javax.util.Formatx;

public class LocalFileLengthException extends DownloadException {

    @NonNull
    private Request request;
    /**
     * Nullable, unlike the response in sibling exceptions, so this can be raised where no response
     * exists.
     */
    @Nullable
    private ResponseInfo responseInfo;
    private long localFileLength;
    private long contentLength;

    /**
     * localFileMd5 is used only in the message and is not kept as a field.
     */
    public LocalFileLengthException(@NonNull Download download, @NonNull Request request, @Nullable ResponseInfo responseInfo, long localFileLength, long contentLength, @NonNull String localFileMd5) {
        // Locale.US keeps the %d digits in ASCII whatever the device locale is.
        super(Download.ErrorCode.LOCAL_FILE_LENGTH_ERROR, String.format(Locale.US, "%s: onlineFile=%d/%s/%s, localFile=%d/%s/%s, serverFile=%d/%s",
                download.getLogInfo(),
                download.getFileLength(), Formatx.fileSize(download.getFileLength()), download.getFileMD5(),
                localFileLength, Formatx.fileSize(localFileLength), localFileMd5,
                contentLength, Formatx.fileSize(contentLength)));
        this.request = request;
        this.responseInfo = responseInfo;
        this.localFileLength = localFileLength;
        this.contentLength = contentLength;
    }

    @NonNull
    public Request getRequest() {
        return request;
    }

    @Nullable
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public long getLocalFileLength() {
        return localFileLength;
    }

    public long getContentLength() {
        return contentLength;
    }
}
