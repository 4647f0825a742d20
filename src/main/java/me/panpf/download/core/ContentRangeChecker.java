/*
 * Response check that applies only to partial (range) requests. It compares the start, end and
 * total length the request asked for with those in the response's Content-Range, and throws
 * ContentRangeException on any difference. Requests of any other type pass without a check.
 */
package me.panpf.download.core;

import android.app.Application;

import androidx.annotation.NonNull;

import java.util.Locale;

import me.panpf.download.FDLog;
import me.panpf.download.FileDownloader;
import me.panpf.download.NewDownload;
import me.panpf.download.data.Download;

/**
 * 检查续传请求返回的Content-Range是否与请求一致，不一致时抛出{@link ContentRangeException}
 */
public class ContentRangeChecker<DOWNLOAD extends Download, NEW_DOWNLOAD extends NewDownload<DOWNLOAD>, RESPONSE_INFO extends ResponseInfo> implements ResponseChecker<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> {

    @Override
    public void check(@NonNull Application context, @NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader, @NonNull DOWNLOAD download,
                      @NonNull Downloading<RESPONSE_INFO> downloading, @NonNull Request request, @NonNull RESPONSE_INFO responseInfo) throws DownloadException {
        if (request instanceof PartialRequest) {
            PartialRequest partialRequest = (PartialRequest) request;
            ContentRange contentRange = responseInfo.getContentRange();
            // A missing or unparsable header counts as a mismatch. For example, asking for 500-999
            // of 1000 but getting "bytes 0-999/1000" fails on the start index, and a differing
            // total fails even when both indexes match.
            if (contentRange == null || partialRequest.getStartIndex() != contentRange.getStartIndex()
                    || partialRequest.getEndIndex() != contentRange.getEndIndex()
                    || partialRequest.getContentLength() != contentRange.getContentLength()) {
                FDLog.e(String.format(Locale.US, "Content range error. resumeData: %s, contentRange: %s. %s",
                        partialRequest, responseInfo.getContentRange(), download.getLogInfo()));
                throw new ContentRangeException(download, partialRequest, responseInfo);
            }
        }
    }
}
