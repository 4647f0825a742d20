/*
 * Exception that ResponseCodeChecker raises for HTTP 403. The 403 is passed on as its code, and
 * the request and response are kept for callers.
 */
package me.panpf.download.core;

import androidx.annotation.NonNull;

import me.panpf.download.data.Download;

/**
 * Url过期
 */
public class UrlExpiredException extends DownloadException {

    @NonNull
    private Request request;

    @NonNull
    private ResponseInfo responseInfo;

    public UrlExpiredException(@NonNull Download download, @NonNull Request request, @NonNull ResponseInfo responseInfo, int httpCode) {
        super(httpCode, String.format("%s: request=%s, responseInfo=%s", download.getLogInfo(), request.toString(), responseInfo.toString()));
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
