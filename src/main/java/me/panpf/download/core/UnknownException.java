/*
 * Wraps any unexpected Throwable as a DownloadException with the fixed code UNKNOWN_ERROR (4099),
 * passing it on as the cause. Request and response info may be null, so both getters can return
 * null.
 */
package me.panpf.download.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import me.panpf.download.data.Download;

/**
 * 未知异常
 */
public class UnknownException extends DownloadException {

    @Nullable
    private Request request;

    @Nullable
    private ResponseInfo responseInfo;

    public UnknownException(@NonNull Download download, @Nullable Request request, @Nullable ResponseInfo responseInfo, @NonNull Throwable throwable) {
        super(Download.ErrorCode.UNKNOWN_ERROR, String.format("%s: cause=%s", download.getLogInfo(), throwable.toString()), throwable);
        this.request = request;
        this.responseInfo = responseInfo;
    }

    @Override
    synchronized public
    @NonNull
    Throwable getCause() {
        return super.getCause();
    }

    @Nullable
    public Request getRequest() {
        return request;
    }

    @Nullable
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
