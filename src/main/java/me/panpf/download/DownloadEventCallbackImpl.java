/*
 * Implements every DownloadEventCallback method with an empty body, so a listener can extend this
 * class and override only the events it cares about. No method reads its arguments, keeps state or
 * calls another, so the order or frequency of calls has no effect here. The methods are grouped
 * differently from the interface, which does not matter because dispatch is by signature.
 */
package me.panpf.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import me.panpf.download.core.Downloading;
import me.panpf.download.core.PartialRequest;
import me.panpf.download.core.Request;
import me.panpf.download.core.ResponseInfo;
import me.panpf.download.data.Download;

/**
 * Download event callback empty implementation
 */
public class DownloadEventCallbackImpl implements DownloadEventCallback {

    /**
     * Record-level events, from here through onDownloadSuccess, do nothing unless a subclass
     * overrides them. A subclass override need not call super, since there is nothing to run.
     */
    @Override
    public void onNewDownload(@NonNull Download download) {

    }

    @Override
    public void onPauseDownload(@NonNull Download download) {

    }

    @Override
    public void onResumeDownload(@NonNull Download download) {

    }

    @Override
    public void onCancelDownload(@NonNull Download download) {

    }

    @Override
    public void onReDownload(@NonNull Download oldDownload) {

    }

    /**
     * Any retry logic belongs in a subclass. This body returns at once, so calling it has no
     * effect on the download.
     */
    @Override
    public void onReTry(@NonNull Download oldDownload) {

    }

    @Override
    public void onDownloadSuccess(@NonNull Download download, @NonNull Downloading downloading) {

    }

    @Override
    public void onNoSdcardError(@NonNull Downloading downloading, @NonNull Request request) {

    }

    /**
     * The exception is dropped here, neither logged nor rethrown. A subclass that needs the
     * no-space details must override this method.
     */
    @Override
    public void onNoSpace(@NonNull Downloading downloading, @NonNull Request request, @NonNull StorageManager.NoSpaceException e) {

    }

    @Override
    public void onTooManyRedirectsError(@NonNull Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo) {

    }

    @Override
    public void onFileChangedError(@NonNull Downloading downloading, @NonNull PartialRequest partialRequest, @NonNull ResponseInfo responseInfo) {

    }

    @Override
    public void onRequestedRangeNotSatisfiableError(@NonNull Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo) {

    }

    /**
     * This event carries only the Downloading, so an override has no request or response to
     * inspect.
     */
    @Override
    public void onCannotResumeError(@NonNull Downloading downloading) {

    }

    /**
     * The showAlert argument is ignored here, so no alert follows from this class alone.
     */
    @Override
    public void onUnknownHttpCode(@NonNull Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo, boolean showAlert) {

    }

    @Override
    public void onContentLengthError(@NonNull Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo) {

    }

    @Override
    public void onContentRangeError(@NonNull Downloading downloading, @NonNull PartialRequest partialRequest, @NonNull ResponseInfo responseInfo) {

    }

    @Override
    public void onNoMimeType(@NonNull Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo) {

    }

    @Override
    public void onIllegalRedirectToHtml(@NonNull Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo) {

    }

    @Override
    public void onNoMatchedFileType(@NonNull Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo, boolean showAlert) {

    }

    /**
     * The message string is discarded. To surface file errors to a user or a log, override this
     * method.
     */
    @Override
    public void onFileError(@NonNull Downloading downloading, @NonNull Request request, @NonNull String message) {

    }

    @Override
    public void onNoSpaceWritingData(@NonNull Downloading downloading, @NonNull Request request) {

    }

    /**
     * This is the largest signature. An override must cope with a null responseInfo, because the
     * interface allows it.
     */
    @Override
    public void onNetworkError(@NonNull Downloading downloading, @NonNull Request request, @Nullable ResponseInfo responseInfo, int finalStatus, @NonNull String message, boolean showAlert) {

    }

    /**
     * The Throwable is discarded here, so unexpected failures leave no trace unless a subclass
     * overrides this method.
     */
    @Override
    public void onUnknownError(@NonNull Downloading downloading, @Nullable Request request, @NonNull Throwable e) {

    }

    /**
     * Speed updates are ignored. A progress display must override this method.
     */
    @Override
    public void onUpdateSpeed(@NonNull Downloading downloading, @NonNull Request request, long speed) {

    }

    @Override
    public void onFileLost(@NonNull Downloading downloading, @NonNull Request request) {

    }

    /**
     * Both lengths are available to an override, but this body reads neither.
     */
    @Override
    public void onLocalFileLengthError(@NonNull Downloading downloading, @NonNull Request request, @Nullable ResponseInfo responseInfo, long localFileLength, long contentLength) {

    }

    /**
     * Task-level lifecycle events, from here through onDownloadTaskCancel, also do nothing here.
     * Their request argument may be null in overrides.
     */
    @Override
    public void onDownloadTaskStart(@NonNull Downloading downloading) {

    }

    @Override
    public void onDownloadTaskSuccess(@NonNull Downloading downloading, @Nullable Request request) {

    }

    @Override
    public void onDownloadTaskError(@NonNull Downloading downloading, @Nullable Request request) {

    }

    @Override
    public void onDownloadTaskPause(@NonNull Downloading downloading, @Nullable Request request) {

    }

    /**
     * Cancel is the last of the task end events. Like the others, it does nothing unless
     * overridden.
     */
    @Override
    public void onDownloadTaskCancel(@NonNull Downloading downloading, @Nullable Request request) {

    }
}
