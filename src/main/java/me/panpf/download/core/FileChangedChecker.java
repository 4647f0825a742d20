/*
 * Rejects a resumed download when the server's ETag differs from the ETag stored on the download,
 * so bytes from two different versions of the remote file are not joined. The check applies only
 * to partial (range) requests. A full request sends no stored range, so it gets no comparison.
 */
package me.panpf.download.core;

import android.app.Application;

import androidx.annotation.NonNull;

import java.util.Locale;

import me.panpf.download.FDLog;
import me.panpf.download.FileDownloader;
import me.panpf.download.NewDownload;
import me.panpf.download.data.Download;
import me.panpf.javax.lang.Stringx;

public class FileChangedChecker<DOWNLOAD extends Download, NEW_DOWNLOAD extends NewDownload<DOWNLOAD>, RESPONSE_INFO extends ResponseInfo>
        implements ResponseChecker<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> {

    @Override
    public void check(@NonNull Application context, @NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader,
                      @NonNull DOWNLOAD download, @NonNull Downloading<RESPONSE_INFO> downloading, @NonNull Request request,
                      @NonNull RESPONSE_INFO responseInfo) throws DownloadException {
        // Only a request that continues from a saved offset can mix old and new content, so full
        // requests pass straight through.
        if (request instanceof PartialRequest) {
            String oldEtag = Stringx.trim(download.getEtag());
            String newEtag = Stringx.trim(responseInfo.getEtag());
            // Both tags are trimmed and compared ignoring case, and an absent or empty tag on
            // either side skips the check. Example: stored "abc" against new "ABC" passes, while
            // "abc" against "abd" throws.
            if (Stringx.isNotNullOrEmpty(oldEtag) && Stringx.isNotNullOrEmpty(newEtag) && !Stringx.equals(oldEtag, newEtag, true)) {
                FDLog.e(String.format(Locale.US, "File changed. %s. %s. %s",
                        request.toString(), downloading.getRequestsJsonString(), download.toString()));
                throw new FileChangedException(download, (PartialRequest) request, responseInfo);
            }
        }
    }
}
