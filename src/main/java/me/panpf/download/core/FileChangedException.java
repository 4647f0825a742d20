/*
 * Error tagged FILE_CHANGED that keeps the partial request and the response that revealed the
 * changed remote file, so a handler can inspect both.
 */
package me.panpf.download.core;

import androidx.annotation.NonNull;

import me.panpf.download.data.Download;

public class FileChangedException extends DownloadException {

    @NonNull
    private PartialRequest partialRequest;
    @NonNull
    private ResponseInfo responseInfo;

    public FileChangedException(@NonNull Download download, @NonNull PartialRequest partialRequest, @NonNull ResponseInfo responseInfo) {
        // The message joins the download's log info with the request and response text, giving one
        // line that shows the range and the new response.
        super(Download.ErrorCode.FILE_CHANGED, String.format("%s: request=%s, responseInfo=%s",
                download.getLogInfo(), partialRequest.toString(), responseInfo.toString()));
        this.partialRequest = partialRequest;
        this.responseInfo = responseInfo;
    }

    @NonNull
    public PartialRequest getPartialRequest() {
        return partialRequest;
    }

    @NonNull
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
