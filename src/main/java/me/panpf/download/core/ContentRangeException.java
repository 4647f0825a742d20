/*
 * Download error with code CONTENT_RANGE_ERROR, raised when a partial response's byte range
 * differs from the requested one. It keeps the request and the response for inspection.
 */
package me.panpf.download.core;

import androidx.annotation.NonNull;

import me.panpf.download.data.Download;

/**
 * 服务器返回的Content-Range与请求不符时抛出
 */
public class ContentRangeException extends DownloadException {

    @NonNull
    private PartialRequest partialRequest;
    @NonNull
    private ResponseInfo responseInfo;

    public ContentRangeException(@NonNull Download download, @NonNull PartialRequest partialRequest, @NonNull ResponseInfo responseInfo) {
        // The message embeds the download's log info and the toString text of both the partial
        // request and the response.
        super(Download.ErrorCode.CONTENT_RANGE_ERROR, String.format("%s: request=%s, responseInfo=%s", download.getLogInfo(), partialRequest.toString(), responseInfo.toString()));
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
