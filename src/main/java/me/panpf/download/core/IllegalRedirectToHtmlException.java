/*
 * Error tagged ILLEGAL_REDIRECT_TO_HTML that keeps the request and response involved. Its message
 * combines the download's log info with both, so one log line shows the URL and the response
 * details.
 */
package me.panpf.download.core;

import androidx.annotation.NonNull;

import me.panpf.download.data.Download;

public class IllegalRedirectToHtmlException extends DownloadException {

    @NonNull
    private Request request;
    @NonNull
    private ResponseInfo responseInfo;

    public IllegalRedirectToHtmlException(@NonNull Download download, @NonNull Request request, @NonNull ResponseInfo responseInfo) {
        super(Download.ErrorCode.ILLEGAL_REDIRECT_TO_HTML, String.format("%s: request=%s, responseInfo=%s",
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
