/*
 * Declares the callbacks through which a FileDownloader reports events to its user. The three type
 * parameters bind every callback to one downloader's download, new-download and response-info
 * types, so an implementation works with concrete types and needs no casts. Every method receives
 * the downloader itself, so one callback object can serve several downloaders. The onTask methods
 * also receive the Downloading<RESPONSE_INFO> state, and some take the Request together with a
 * DownloadException, an AutoPausedException or response info.
 */
package me.panpf.download;

import androidx.annotation.NonNull;

import me.panpf.download.core.AutoPausedException;
import me.panpf.download.core.DownloadException;
import me.panpf.download.core.Downloading;
import me.panpf.download.core.NewDownloadException;
import me.panpf.download.core.Request;
import me.panpf.download.core.ResponseInfo;
import me.panpf.download.data.Download;

@SuppressWarnings("unused")
public interface DownloadCallback<DOWNLOAD extends Download, NEW_DOWNLOAD extends NewDownload<DOWNLOAD>, RESPONSE_INFO extends ResponseInfo> {
    /**
     * Unlike the other callbacks, this one receives a NEW_DOWNLOAD and a NewDownloadException
     * instead of a DOWNLOAD, so only the request data and the exception are available here.
     */
    void onNewDownloadIntercept(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader,
                                @NonNull NEW_DOWNLOAD newDownload, @NonNull NewDownloadException exception);

    void onNewDownload(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader,
                       @NonNull DOWNLOAD download);

    void onPauseDownload(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader,
                         @NonNull DOWNLOAD download);

    void onResumeDownload(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader,
                          @NonNull DOWNLOAD download);

    void onAgainDownload(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader,
                         @NonNull DOWNLOAD download);

    void onRetryDownload(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader,
                         @NonNull DOWNLOAD download);

    void onDeleteDownload(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader,
                          @NonNull DOWNLOAD download);

    void onTaskStart(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader, @NonNull DOWNLOAD download,
                     @NonNull Downloading<RESPONSE_INFO> downloading);


    /**
     * Carries the Request and the DownloadException that came with this retry, so an
     * implementation can see which request failed and why.
     */
    void onTaskAutoRetry(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader, @NonNull DOWNLOAD download,
                         @NonNull Downloading<RESPONSE_INFO> downloading, @NonNull Request request,
                         @NonNull DownloadException exception);

    /**
     * Receives the RESPONSE_INFO in place of an exception, so the response that came with the
     * redirect can be inspected.
     */
    void onTaskAutoRedirect(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader, @NonNull DOWNLOAD download,
                            @NonNull Downloading<RESPONSE_INFO> downloading, @NonNull Request request,
                            @NonNull RESPONSE_INFO responseInfo);


    /**
     * requestBodyLength and readLength arrive as separate longs, so an implementation can compare
     * the amount read against the body length, alongside downloadTime.
     */
    void onTaskTransferDataEnd(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader, @NonNull DOWNLOAD download,
                               @NonNull Downloading<RESPONSE_INFO> downloading, @NonNull Request request,
                               long requestBodyLength, long readLength, long downloadTime);


    void onTaskPause(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader,
                     @NonNull DOWNLOAD download, @NonNull Downloading<RESPONSE_INFO> downloading);

    /**
     * Differs from onTaskPause only in the extra AutoPausedException argument, which carries the
     * reason for the pause.
     */
    void onTaskAutoPause(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader,
                         @NonNull DOWNLOAD download, @NonNull Downloading<RESPONSE_INFO> downloading, @NonNull AutoPausedException exception);

    void onTaskCancel(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader,
                      @NonNull DOWNLOAD download, @NonNull Downloading<RESPONSE_INFO> downloading);

    void onTaskSuccess(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader,
                       @NonNull DOWNLOAD download, @NonNull Downloading<RESPONSE_INFO> downloading);

    /**
     * The non-null DownloadException is the only failure detail passed to this callback.
     */
    void onTaskError(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader,
                     @NonNull DOWNLOAD download, @NonNull Downloading<RESPONSE_INFO> downloading, @NonNull DownloadException exception);
}
