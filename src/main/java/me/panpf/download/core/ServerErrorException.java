/*
 * Exception for HTTP 500–600 replies that keeps the failing request and response info for callers.
 * The given HTTP code goes to DownloadException as its code, and the message joins the download's
 * log info with the request and response strings.
 */
package me.panpf.download.core;

import androidx.annotation.NonNull;

import me.panpf.download.data.Download;

/**
 * 服务器错误异常
 */
public class ServerErrorException extends DownloadException {

    @NonNull
    private Request request;

    @NonNull
    private ResponseInfo responseInfo;

    public ServerErrorException(@NonNull Download download, @NonNull Request request, @NonNull ResponseInfo responseInfo, int httpCode) {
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
