/*
 * Exception raised once a download has followed too many redirects. Its code is always
 * TOO_MANY_REDIRECTS (4003). The message lists the downloading's redirect URLs rather than the
 * request, while the request and response stay available through the getters.
 */
package me.panpf.download.core;

import androidx.annotation.NonNull;

import me.panpf.download.data.Download;

/**
 * 已超过重定向最大数限制
 */
public class TooManyRedirectException extends DownloadException {

    @NonNull
    private Request request;

    @NonNull
    private ResponseInfo responseInfo;

    public TooManyRedirectException(@NonNull Download download, @NonNull Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo) {
        super(Download.ErrorCode.TOO_MANY_REDIRECTS, String.format("%s: redirectUrls=%s", download.getLogInfo(), downloading.getRedirectUrls()));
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
