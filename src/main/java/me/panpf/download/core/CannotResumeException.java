/*
 * Download error with code CANNOT_RESUME that keeps the request and the response which showed that
 * resuming was impossible.
 */
package me.panpf.download.core;

import androidx.annotation.NonNull;

import me.panpf.download.data.Download;

/**
 * 无法续传时抛出
 */
public class CannotResumeException extends DownloadException {

    @NonNull
    private Request request;
    @NonNull
    private ResponseInfo responseInfo;

    public CannotResumeException(@NonNull Download download, @NonNull Request request, @NonNull ResponseInfo responseInfo) {
        // The message joins the download's log info with the toString text of both objects, so the
        // exception text alone describes the failed exchange.
        super(Download.ErrorCode.CANNOT_RESUME, String.format("%s: request=%s, responseInfo=%s", download.getLogInfo(), request.toString(), responseInfo.toString()));
        this.request = request;
        this.responseInfo = responseInfo;
    }

    @NonNull
    public Request getRequest() {
        return request;
    }

    @NonNull
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
