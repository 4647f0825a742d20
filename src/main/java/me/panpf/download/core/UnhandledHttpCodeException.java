/*
 * Exception for HTTP codes the response check has no specific case for. Its code is the response's
 * own status, so a 304 yields code 304, and the message holds the download log info, the request
 * and the response.
 */
package me.panpf.download.core;

import androidx.annotation.NonNull;

import me.panpf.download.data.Download;

/**
 * 对于未处理的http服务器响应码产生此异常
 */
public class UnhandledHttpCodeException extends DownloadException {

    @NonNull
    private Request request;

    @NonNull
    private ResponseInfo responseInfo;

    public UnhandledHttpCodeException(@NonNull Download download, @NonNull Request request, @NonNull ResponseInfo responseInfo) {
        super(responseInfo.getCode(), String.format("%s: request=%s, responseInfo=%s", download.getLogInfo(), request.toString(), responseInfo.toString()));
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
