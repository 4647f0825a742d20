/*
 * Error that keeps the request and response for a rejected range request. It also passes the
 * caller's httpCode as the error code, and its message pairs the download's log info with both
 * objects.
 */
package me.panpf.download.core;

import androidx.annotation.NonNull;

import me.panpf.download.data.Download;

public class RequestedRangeException extends DownloadException {

    @NonNull
    private Request request;
    @NonNull
    private ResponseInfo responseInfo;

    public RequestedRangeException(@NonNull Download download, @NonNull Request request, @NonNull ResponseInfo responseInfo, int httpCode) {
        super(httpCode, String.format("%s: request=%s, responseInfo=%s",
                download.getLogInfo(), request.toString(), responseInfo.toString()));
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
