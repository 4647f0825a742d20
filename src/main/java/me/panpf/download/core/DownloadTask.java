/*
 * Runs one download on a worker thread, from the first request to a verified file, and records
 * each outcome on the shared Download record. run drives loopDownload, which asks buildData for a
 * full or ranged request, carries it out through download, prepareOutFile and transferData, and
 * then validates the result in checkFile. Redirects and retryable failures send the loop back to
 * buildData for another request. Pause or cancel flags on the Download are polled between steps
 * and surface as exceptions that run turns into a final status. The Download is changed throughout
 * and saved through the repository after its changes, so a later task can resume from what it
 * stored.
 */
package me.panpf.download.core;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.panpf.androidx.content.Contextx;
import me.panpf.androidx.net.NetworkState;
import me.panpf.androidx.net.Networkx;
import me.panpf.download.DownloadCallback;
import me.panpf.download.DownloadUrlRefactor;
import me.panpf.download.FDLog;
import me.panpf.download.FileDownloader;
import me.panpf.download.HttpStack;
import me.panpf.download.ListenerManager;
import me.panpf.download.NewDownload;
import me.panpf.download.PriorityContainer;
import me.panpf.download.StorageManager;
import me.panpf.download.Utils;
import me.panpf.download.data.Download;
import me.panpf.javax.io.Filex;
import me.panpf.javax.io.Streamx;
import me.panpf.javax.lang.Stringx;
import me.panpf.javax.security.Digestx;
import me.panpf.javax.util.Formatx;
import me.panpf.javax.util.Premisex;

/**
 * Each task serves one Download and is executed as a Runnable; run is final, so the status
 * handling and cleanup it performs apply to every task.
 */
public class DownloadTask<DOWNLOAD extends Download, NEW_DOWNLOAD extends NewDownload<DOWNLOAD>, RESPONSE_INFO extends ResponseInfo> implements Runnable {
    /**
     * Log tag passed to FDLog for this class's messages.
     */
    private static final String MODULE = "DownloadTask";
    /**
     * Suffix on the file name while bytes are still arriving; checkFile removes it once the length
     * matches.
     */
    private static final String TEMP_EXTENSION = ".temp";

    @NonNull
    private final Application application;
    @NonNull
    private final FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader;
    @NonNull
    private final HttpStack httpStack;
    @Nullable
    private final DownloadUrlRefactor<DOWNLOAD, RESPONSE_INFO> urlRefactor;
    @NonNull
    private final DownloadCallback<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> callback;
    @NonNull
    private final ListenerManager listeners;
    @NonNull
    private final DownloadExecutor<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> executor;
    /**
     * Holds this run's attempt history together with the retry and redirect counters, and is
     * written back into the Download through getRequestsJsonString.
     */
    @NonNull
    private final Downloading<RESPONSE_INFO> downloading;
    @NonNull
    private final DOWNLOAD download;
    /**
     * Registered with the executor under the download key while run is active, and used to show
     * and dismiss the progress notification.
     */
    @NonNull
    private DownloadingHolder<DOWNLOAD> downloadingHolder;
    /**
     * A partial wake lock keeps the CPU running while the screen may be off; run acquires it after
     * the start callback.
     */
    @NonNull
    private PowerManager.WakeLock wakeLock;

    DownloadTask(@NonNull Application application,
                 @NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader,
                 @NonNull HttpStack httpStack,
                 @Nullable DownloadUrlRefactor<DOWNLOAD, RESPONSE_INFO> urlRefactor,
                 @NonNull DownloadExecutor<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> executor,
                 @NonNull ListenerManager listeners, @NonNull DOWNLOAD download) {
        this.application = application;
        this.fileDownloader = fileDownloader;
        this.httpStack = httpStack;
        this.urlRefactor = urlRefactor;
        this.listeners = listeners;
        this.download = download;
        this.executor = executor;
        this.callback = fileDownloader.getCallback();
        // The attempt history starts from the requests already saved on the Download, so new
        // attempts are added after those of earlier runs.
        this.downloading = new Downloading<>(OnceRequest.parseArray(fileDownloader, download.getRequests()));
        this.downloadingHolder = new DownloadingHolder<>(download, fileDownloader.getNotificationFactory());

        // Each task creates its own lock, so releasing it does not touch the lock of another task.
        this.wakeLock = Contextx.powerManager(application).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, DownloadTask.class.getName());
    }

    @SuppressLint("WakelockTimeout")
    @Override
    public final void run() {
        try {
            // Lowers this worker thread's scheduling priority so the download competes less with
            // foreground work.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // Checked before onTaskStart, so a task that was paused or canceled before it ran goes
            // straight to its handler, with no start callback, wake lock or notification.
            checkUserControl();

            FDLog.im(MODULE, "Download started. " + download.getLogInfo());
            callback.onTaskStart(fileDownloader, download, downloading);

            // The wake lock has no timeout. It is released only in the finally block, which runs
            // on every exit path; one thrown before it was acquired has nothing to release.
            wakeLock.acquire();

            // The holder stays registered only until the finally block removes it under the same
            // key.
            executor.put(download.getKey(), downloadingHolder);
            downloadingHolder.showNotification();

            // Returns normally only after checkFile has accepted the file; every other outcome
            // arrives as one of the exceptions caught below.
            loopDownload();

            downloadingHolder.dismissNotification();

            // success
            download.setStatus(Download.Status.SUCCESS);
            download.setFinishedTime(System.currentTimeMillis());
            fileDownloader.getRepository().update(download);

            callback.onTaskSuccess(fileDownloader, download, downloading);
        } catch (PausedException e) {
            e.printStackTrace();

            downloadingHolder.dismissNotification();

            // The last attempt is annotated and the history saved, while the partial file stays on
            // disk so the next run's buildData can send a ranged request starting at its length.
            OnceRequest<RESPONSE_INFO> onceRequest = downloading.getOrMakeLastOnceRequest();
            onceRequest.setErrorInfo("Paused");
            download.setRequests(downloading.getRequestsJsonString());
            // paused
            download.setStatus(Download.Status.PAUSED);
            download.setFinishedTime(System.currentTimeMillis());
            fileDownloader.getRepository().update(download);

            callback.onTaskPause(fileDownloader, download, downloading);
        } catch (CanceledException e) {
            e.printStackTrace();

            downloadingHolder.dismissNotification();

            OnceRequest<RESPONSE_INFO> onceRequest = downloading.getOrMakeLastOnceRequest();
            onceRequest.setErrorInfo("Canceled");

            // Cancel discards the output: a stored, non-empty path that exists is deleted, and a
            // failed delete is only logged.
            String outFilePath = download.getFilePath();
            File outFile = Stringx.isNotNullOrEmpty(outFilePath) ? new File(outFilePath) : null;
            if (outFile != null && outFile.exists() && !outFile.delete()) {
                FDLog.wm(MODULE, "Delete temp file failed on canceled. " + outFilePath + ". " + download.getLogInfo());
            }

            download.setRequests(downloading.getRequestsJsonString());

            callback.onTaskCancel(fileDownloader, download, downloading);
        } catch (AutoPausedException e) {
            e.printStackTrace();

            downloadingHolder.dismissNotification();

            OnceRequest<RESPONSE_INFO> onceRequest = downloading.getOrMakeLastOnceRequest();
            // The waiting status picked by getWaitingException, either waiting for Wi-Fi or
            // waiting for any network, becomes the Download's status instead of ERROR.
            onceRequest.setErrorInfo("AutoPaused: " + fileDownloader.getCodeNameConverter().getStatusName(e.getNewStatus()));
            download.setRequests(downloading.getRequestsJsonString());
            download.setStatus(e.getNewStatus());
            download.setFinishedTime(System.currentTimeMillis());
            fileDownloader.getRepository().update(download);

            callback.onTaskAutoPause(fileDownloader, download, downloading, e);
        } catch (DownloadException e) {
            e.printStackTrace();

            downloadingHolder.dismissNotification();

            OnceRequest<RESPONSE_INFO> onceRequest = downloading.getOrMakeLastOnceRequest();
            onceRequest.setErrorInfo("Error: " + fileDownloader.getCodeNameConverter().getErrorCodeName(e.getErrorCode()));
            download.setRequests(downloading.getRequestsJsonString());
            // Only this branch increments the error count and stores an error code; pauses,
            // cancels and automatic pauses leave both unchanged.
            download.setErrorCount(download.getErrorCount() + 1);
            download.setErrorCode(e.getErrorCode());
            // error
            download.setStatus(Download.Status.ERROR);
            download.setFinishedTime(System.currentTimeMillis());
            fileDownloader.getRepository().update(download);

            callback.onTaskError(fileDownloader, download, downloading, e);
        } finally {
            // Runs on every exit, success included, to log the final status and undo what run set
            // up.
            FDLog.im(MODULE, "Download finished. " + fileDownloader.getCodeNameConverter().getStatusName(download.getStatus()) + ". " + download.getLogInfo());

            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            // The holder is removed and finished listeners are notified under the download key,
            // and then the FileDownloader is told to start another download whatever this one's
            // outcome was.
            executor.remove(download.getKey());
            listeners.postCallbackFinishedListeners(download.getKey());
            fileDownloader.postStartNextDownload();
        }
    }

    /**
     * Makes attempts until one succeeds. Each pass wraps the current Request in a new OnceRequest
     * and adds it to downloading, and the history is saved before the network call. A redirect or
     * a retryable DownloadException builds the next Request and continues the loop; anything else
     * leaves it.
     */
    private void loopDownload() throws CanceledException, PausedException, DownloadException, AutoPausedException {
        OnceRequest<RESPONSE_INFO> onceRequest = null;
        try {
            Request request = buildData(null);
            while (request != null) {
                Request realRequest = request;
                // Cleared so the loop ends after this pass unless a catch block below assigns a
                // follow-up request.
                request = null;

                onceRequest = new OnceRequest<>(realRequest);
                downloading.addRequest(onceRequest);
                download.setRequests(downloading.getRequestsJsonString());
                fileDownloader.getRepository().update(download);

                try {
                    checkUserControl();

                    RESPONSE_INFO responseInfo = null;

                    // A ranged request whose range is already complete is not sent; responseInfo
                    // stays null and checkFile validates the existing file directly.
                    if (realRequest instanceof PartialRequest && ((PartialRequest) realRequest).isCompleted()) {
                        FDLog.wm(MODULE, String.format("Download is complete, no need to execute. resumeData: %s. %s", realRequest, download.getLogInfo()));
                    } else {
                        responseInfo = download(onceRequest, realRequest);
                    }

                    checkFile(realRequest, responseInfo);
                } catch (RedirectException e) {
                    //noinspection unchecked
                    RESPONSE_INFO responseInfo = (RESPONSE_INFO) e.getResponseInfo();
                    // Redirects are followed while the counter in downloading is below the
                    // configured maximum; buildData(e) increments it. Starting from zero with a
                    // maximum of 5, five redirects are followed and the sixth raises
                    // TooManyRedirectException.
                    if (downloading.getAutoRedirectCount() < fileDownloader.getPreference().getMaxRedirectCount()) {
                        onceRequest.setErrorInfo("Redirect");
                        download.setRequests(downloading.getRequestsJsonString());
                        fileDownloader.getRepository().update(download);

                        request = buildData(e);
                        FDLog.w(String.format(Locale.US, "Redirect. %d. %s. %s. %s", responseInfo.getCode(), Utils.appendHost(responseInfo.getLocation(), responseInfo.getHost()), realRequest, download.getLogInfo()));
                        callback.onTaskAutoRedirect(fileDownloader, download, downloading, realRequest, responseInfo);
                        continue;
                    }

                    FDLog.e(String.format(Locale.US, "Too many redirect error. %s. %s", downloading.getRedirectUrls(), download.getLogInfo()));
                    throw new TooManyRedirectException(download, downloading, realRequest, e.getResponseInfo());
                } catch (DownloadException e) {
                    // Only exceptions flagged for automatic retry are retried; any other
                    // DownloadException ends the loop at once.
                    if (!e.isHopeAutoRetry()) {
                        throw e;
                    }
                    // Because download resets the counter once a response passes its checks, the
                    // limit counts failures since the last good response. With a maximum of 3, the
                    // fourth failure in a row is rethrown.
                    if (downloading.getAutoRetryCount() < fileDownloader.getPreference().getMaxAutoRetryCount()) {
                        // A redispatch clears the last request URL, so buildData cannot reuse it
                        // and falls back to the original or refactored URL; the three-second wait
                        // below is also skipped.
                        if (e.isRedispatch()) {
                            download.setLastRequestUrl(null);
                            download.setLastRequestUrlHost(null);
                        }
                        // waiting to retry
                        download.setStatus(Download.Status.AUTO_RETRYING);
                        onceRequest.setErrorInfo("Retry: " + e.getMessage());
                        download.setRequests(downloading.getRequestsJsonString());
                        fileDownloader.getRepository().update(download);

                        downloading.setAutoRetryCount(downloading.getAutoRetryCount() + 1);
                        // buildData re-reads the file on disk, so if bytes were written before the
                        // failure and the content length is known, the retry becomes a ranged
                        // request starting after them.
                        request = buildData(null);
                        if (!e.isRedispatch()) {
                            FDLog.e(String.format("Waiting try again after 3 seconds. %s. %s", e.toString(), download.getLogInfo()));
                        } else {
                            FDLog.e(String.format("Retry. %s. %s", e.toString(), download.getLogInfo()));
                        }
                        callback.onTaskAutoRetry(fileDownloader, download, downloading, realRequest, e);
                        // An interrupt during this sleep throws InterruptedException, which the
                        // outer catch wraps as UnknownException.
                        if (!e.isRedispatch()) {
                            //noinspection BusyWait
                            Thread.sleep(3000);
                        }
                        continue;
                    }

                    FDLog.em(MODULE, "Reach max number of retry. " + download.getLogInfo());
                    throw e;
                }
            }
        } catch (Exception e) {
            // The four control-flow exception types pass through unchanged. Anything else, such as
            // the IllegalStateException from a failed rename in checkFile, is logged and wrapped
            // with the last attempt's request and response, or with nulls when no attempt was
            // created.
            if (e instanceof CanceledException) {
                throw (CanceledException) e;
            }
            if (e instanceof PausedException) {
                throw (PausedException) e;
            }
            if (e instanceof DownloadException) {
                throw (DownloadException) e;
            }
            if (e instanceof AutoPausedException) {
                throw (AutoPausedException) e;
            }

            FDLog.e(String.format(Locale.US, "Unknown error. %s", download.getLogInfo()), e);
            throw new UnknownException(
                    download,
                    onceRequest != null ? onceRequest.getRequest() : null,
                    onceRequest != null ? onceRequest.getResponseInfo() : null,
                    e);
        }
    }

    /**
     * Chooses the URL and decides between resuming and starting over. A resume needs both a
     * non-empty file on disk and a known content length; a 400-byte temp file of a 1000-byte
     * download yields a PartialRequest with start 400, end 999 and total 1000. Otherwise any
     * leftover file is deleted and the stored file metadata cleared, producing a FullRequest.
     */
    @NonNull
    private Request buildData(@Nullable RedirectException redirectException) {
        String outFilePath = download.getFilePath();
        long contentLength = download.getContentLength();
        String lastRequestUrl = download.getLastRequestUrl();
        String lastRequestUrlHost = download.getLastRequestUrlHost();

        File outFile = !TextUtils.isEmpty(outFilePath) ? new File(outFilePath) : null;
        long outFileLength = outFile != null && outFile.exists() ? outFile.length() : 0L;

        boolean resumeDownload = false;
        if (outFileLength > 0 && contentLength > 0) {
            resumeDownload = true;
        }

        String url;
        String host;
        // URL precedence: the redirect target first, then the last URL that answered when
        // resuming, then the refactored or original file URL.
        if (redirectException != null) {
            url = redirectException.getUrl();
            host = redirectException.getUrlHost();
            downloading.setAutoRedirectCount(downloading.getAutoRedirectCount() + 1);
        } else if (resumeDownload && Stringx.isNotNullOrEmpty(lastRequestUrl) && download.getDownloaderVersion() >= 110) {
            // Resume from the last requested url only for downloads made by downloader version 110 or later
            url = lastRequestUrl;
            host = lastRequestUrlHost;
        } else {
            // The refactor hook is given the attempt history and whether a resume is planned.
            if (urlRefactor != null) {
                url = urlRefactor.refactorUrl(application, download, downloading, resumeDownload);
            } else {
                url = download.getFileUrl();
            }
            host = download.getFileUrlHost();
            // Only this fallback resets the redirect counter; the resume branch keeps its current
            // value.
            downloading.setAutoRedirectCount(0);
        }

        if (resumeDownload) {
            // The stored completed length is set to the bytes actually on disk, so reported
            // progress matches the range start.
            if (outFileLength != download.getCompletedLength()) {
                download.setCompletedLength(outFileLength);
                fileDownloader.getRepository().update(download);
            }
            return new PartialRequest(url, host, outFileLength, contentLength - 1, contentLength);
        } else {
            if (outFile != null && outFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                outFile.delete();
            }

            download.setEtag(null);
            download.setRemoteLastModified(null);
            download.setContentType(null);
            download.setFilePath(null);
            download.setContentLength(0);
            download.setCompletedLength(0);
            fileDownloader.getRepository().update(download);
            return new FullRequest(url, host);
        }
    }

    /**
     * Sends one request and streams the body into the output file. The status is saved as
     * DOWNLOADING only when it differs, so retries skip a redundant save. Each IOException from
     * connecting, parsing or reading goes through getWaitingException first, so a missing network,
     * or a non-Wi-Fi network when Wi-Fi is required, pauses the task instead of spending a retry.
     */
    @NonNull
    private RESPONSE_INFO download(@NonNull OnceRequest<RESPONSE_INFO> onceRequest, @NonNull Request request) throws DownloadException, CanceledException, PausedException, RedirectException, AutoPausedException {
        // connecting
        if (Download.Status.DOWNLOADING != download.getStatus()) {
            download.setStatus(Download.Status.DOWNLOADING);
            fileDownloader.getRepository().update(download);
        }

        HttpStack.Response response = null;
        InputStream localInputStream = null;
        FileDescriptor outputFileDescriptor = null;
        BufferedOutputStream localOutputStream = null;
        try {
            FDLog.im(MODULE, String.format("Request: %s. %s", request, download.getLogInfo()));

            Map<String, String> headers = new HashMap<>();

            // A host stored on the request is sent as the Host header, separate from the host in
            // the URL.
            if (Stringx.isNotNullOrEmpty(request.getHost())) {
                headers.put("Host", request.getHost());
            }

            if (request instanceof PartialRequest) {
                PartialRequest partialRequest = (PartialRequest) request;
                // The range is open-ended from the start index: a start of 400 sends bytes=400-
                // and the body is appended after the 400 bytes already on disk.
                headers.put("Range", "bytes=" + partialRequest.getStartIndex() + "-");
            }

            try {
                // When the static flag testHttpError is set, the call fails with an IOException
                // before connecting and takes the same waiting-or-retry path as a real failure.
                if (FileDownloader.testHttpError) {
                    throw new IOException("testHttpError");
                }

                response = httpStack.getResponse(request.getUrl(), headers);
            } catch (IOException e) {
                AutoPausedException waitingException = getWaitingException(e);
                if (waitingException != null) {
                    throw waitingException;
                }

                FDLog.e(String.format("Network error. %s. %s", "Open connection", download.getLogInfo()), e);
                throw new NetworkException(download, request, "Open connection", e).hopeAutoRetry();
            }

            // Checking again here means a pause or cancel requested while connecting stops the
            // task before the response is used.
            checkUserControl();

            RESPONSE_INFO responseInfo;
            try {
                responseInfo = fileDownloader.getResponseInfoHelper().parseResponse(response, request.getUrl());
            } catch (IOException e) {
                AutoPausedException waitingException = getWaitingException(e);
                if (waitingException != null) {
                    throw waitingException;
                }

                FDLog.e(String.format("Network error. %s. %s", "Get response code", download.getLogInfo()), e);
                throw new NetworkException(download, request, "Get response code", e).hopeAutoRetry();
            }
            // The response is saved into the attempt history before any checker runs, so a
            // response that a checker rejects is still recorded.
            onceRequest.setResponseInfo(responseInfo);
            download.setRequests(downloading.getRequestsJsonString());
            fileDownloader.getRepository().update(download);
            FDLog.im(MODULE, String.format(Locale.US, "Response: %s. %s. %s", request, responseInfo.toString(), download.getLogInfo()));

            // Each registered response checker sees the parsed response, in list order, before any
            // byte is written.
            List<PriorityContainer<ResponseChecker<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO>>> responseCheckers = fileDownloader.getResponseCheckers();
            if (responseCheckers != null) {
                for (PriorityContainer<ResponseChecker<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO>> container : responseCheckers) {
                    ResponseChecker<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> checker = container.item;
                    checker.check(application, fileDownloader, download, downloading, request, responseInfo);
                }
            }

            // Only a full request records content type, ETag, last-modified time and length; a
            // ranged response leaves the stored values as they are, and checkFile compares the
            // file against the stored length.
            if (request instanceof FullRequest) {
                download.setContentType(responseInfo.getContentType());
                download.setEtag(responseInfo.getEtag());
                download.setRemoteLastModified(responseInfo.getLastModified());
                download.setContentLength(responseInfo.getContentLength());
            }
            // The URL that answered is saved so that buildData can send a later resume straight to
            // it.
            download.setLastRequestUrl(request.getUrl());
            download.setLastRequestUrlHost(request.getHost());
            fileDownloader.getRepository().update(download);

            // A parsed and checked response ends the run of failures, so earlier failures stop
            // counting against the retry limit.
            downloading.setAutoRetryCount(0);

            File outFile = prepareOutFile(request, responseInfo);

            // The file is opened in append mode, so a ranged response continues after the bytes
            // already there; the descriptor is kept for the sync in the finally block.
            try {
                //noinspection IOStreamConstructor
                FileOutputStream fileOutputStream = new FileOutputStream(outFile, true);
                outputFileDescriptor = fileOutputStream.getFD();
                localOutputStream = new BufferedOutputStream(fileOutputStream);
            } catch (IOException e) {
                FDLog.e(String.format(Locale.US, "File error on read data. %s", download.getLogInfo()), e);
                throw new FileErrorException(download, fileDownloader, request, responseInfo, outFile, e);
            }

            // The body stream is opened only after the output file is ready, so storage errors are
            // reported before any data is read.
            try {
                localInputStream = new BufferedInputStream(response.getInputStream());
            } catch (IOException e) {
                AutoPausedException waitingException = getWaitingException(e);
                if (waitingException != null) {
                    throw waitingException;
                }

                FDLog.e(String.format("Network error. %s. %s", "Opening input stream", download.getLogInfo()), e);
                throw new NetworkException(download, request, "Opening input stream", e).hopeAutoRetry();
            }

            FDLog.im(MODULE, "Reading data. " + download.getLogInfo());
            transferData(request, responseInfo, localInputStream, localOutputStream);

            return responseInfo;
        } finally {
            // The input is closed and the connection dropped first; the buffered output is flushed
            // before the descriptor is synced, because sync only forces bytes already handed to
            // the file, and it is closed last. Failures here are printed, not thrown, so they
            // never replace an exception already propagating.
            Streamx.closeQuietly(localInputStream);
            if (response != null) {
                response.disconnect();
            }
            if (localOutputStream != null) {
                try {
                    localOutputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputFileDescriptor != null) {
                try {
                    outputFileDescriptor.sync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (localOutputStream != null) {
                try {
                    localOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A full request asks the storage manager for a location with room for the announced length
     * and maps each storage failure to its download exception. A ranged request reuses the stored
     * path, requires that file to still exist, and checks that its directory has room for the
     * remaining bytes.
     */
    @NonNull
    private File prepareOutFile(@NonNull Request request, @NonNull ResponseInfo responseInfo) throws DownloadException {
        StorageManager storageManager = fileDownloader.getStorageManager();

        File outFile;
        if (!(request instanceof PartialRequest)) {
            StorageManager.DownloadLocation downloadLocation;
            try {
                downloadLocation = storageManager.prepareDownloadLocation(responseInfo.getContentLength());
            } catch (StorageManager.NoDownloadLocationException e) {
                FDLog.e(String.format(Locale.US, "No sdcard error. %s", download.getLogInfo()), e);
                throw new NoSdcardException(application, download, request, responseInfo);
            } catch (StorageManager.UnableCreateDownloadDirException e) {
                FDLog.e(String.format(Locale.US, "File error on prepare out file. %s", download.getLogInfo()), e);
                throw new FileErrorException(download, fileDownloader, request, responseInfo, e.dir, e);
            } catch (StorageManager.NoSpaceException e) {
                FDLog.e(String.format(Locale.US, "No space on full download. freeSize=%s, contentLength=%s. %s", Formatx.fileSize(e.getAvailableBytes()), Formatx.fileSize(e.getNeedSize()), download.getLogInfo()));
                throw new NoSpaceException(download, request, responseInfo, e.getDir(), e.getAvailableBytes(), e.getNeedSize(), true);
            }

            // The candidate name is the response's file name plus the temp suffix; the File
            // returned by ensureFileNotExist is stored on the Download before any data is written.
            File baseFile = new File(downloadLocation.getDir(), responseInfo.getFileName() + TEMP_EXTENSION);
            outFile = Filex.ensureFileNotExist(baseFile, true, 10000);

            download.setFilePath(outFile.getPath());
            fileDownloader.getRepository().update(download);
            FDLog.im(MODULE, "File: " + outFile.getPath() + ". " + download.getLogInfo());
        } else {
            outFile = new File(Premisex.requireNotNull(download.getFilePath(), "outFile"));
            if (!outFile.exists()) {
                FDLog.e(String.format("File lost on continue download. %s", download.getLogInfo()));
                throw new FileMissingException(download, request, outFile, "BREAKPOINT_RESUME");
            }

            PartialRequest partialRequest = (PartialRequest) request;
            File saveDir = outFile.getParentFile();
            try {
                StorageManager.checkSpace(saveDir, partialRequest.getSurplusLength());
            } catch (StorageManager.NoSpaceException e) {
                FDLog.e(String.format(Locale.US, "No space on continue download. freeSize=%s, contentLength=%s. %s", Formatx.fileSize(e.getAvailableBytes()), Formatx.fileSize(e.getNeedSize()), download.getLogInfo()));
                throw new NoSpaceException(download, request, responseInfo, e.getDir(), e.getAvailableBytes(), e.getNeedSize(), false);
            }
        }

        return outFile;
    }

    /**
     * Copies the body in 8 KiB chunks. After each chunk it adds the chunk to completedLength, adds
     * only that chunk's read-and-write time to totalTime, posts a progress update and checks for
     * pause or cancel, so a user request takes effect within one chunk.
     */
    private void transferData(@NonNull Request request, @NonNull ResponseInfo responseInfo, @NonNull InputStream localInputStream, @NonNull OutputStream localOutputStream) throws DownloadException, CanceledException, PausedException, AutoPausedException {
        byte[] readBuf = new byte[8192];

        long transferTotalStartTime = System.currentTimeMillis();
        long transferTotalReadLength = 0;
        try {
            while (true) {
                int currentReadLength;
                long readCurrentStartTime = System.currentTimeMillis();

                try {
                    currentReadLength = localInputStream.read(readBuf);
                } catch (IOException e) {
                    AutoPausedException waitingException = getWaitingException(e);
                    if (waitingException != null) {
                        throw waitingException;
                    }

                    FDLog.e(String.format("Network error. %s. %s", "Reading data", download.getLogInfo()), e);
                    throw new NetworkException(download, request, "Reading data", e).hopeAutoRetry();
                }

                // The static flag testStopDownload ends the copy as if the stream had finished,
                // leaving checkFile to judge the length written so far.
                if (FileDownloader.testStopDownload) {
                    currentReadLength = -1;
                }

                if (currentReadLength == -1) {
                    break;
                }

                try {
                    localOutputStream.write(readBuf, 0, currentReadLength);
                } catch (IOException e) {
                    FDLog.e("Writing data error. " + download.getLogInfo(), e);
                    throw new WriteDataException(download, fileDownloader, request, responseInfo, e);
                }

                transferTotalReadLength += currentReadLength;
                download.setCompletedLength(download.getCompletedLength() + currentReadLength);
                download.setTotalTime(download.getTotalTime() + (System.currentTimeMillis() - readCurrentStartTime));
                executor.postUpdateProgress();

                checkUserControl();
            }
        } finally {
            // Speed is bytes per whole second with a floor of one second: 5,000,000 bytes in 2,500
            // ms divides by 2 and gives 2,500,000, and any transfer under a second reports its
            // byte count.
            if (transferTotalReadLength > 0) {
                long totalUseTime = System.currentTimeMillis() - transferTotalStartTime;
                long speed = transferTotalReadLength / Math.max((totalUseTime / 1000), 1);
                FDLog.d(String.format(Locale.US, "Transfer data end. thisTimeReadLength=%d. useTime=%d. speed=%d. %s", transferTotalReadLength, totalUseTime, speed, download.getLogInfo()));
                callback.onTaskTransferDataEnd(fileDownloader, download, downloading, request, transferTotalReadLength, totalUseTime, speed);
            }

            // Saved in the finally block so the progress counters are persisted even when the copy
            // ends with an exception.
            fileDownloader.getRepository().update(download);
        }
    }

    /**
     * Accepts the file only when its length equals the stored content length; on a mismatch the
     * local file's MD5 is attached to the exception. It then removes the temp suffix by renaming
     * the file and runs each file checker whose match returns true.
     */
    private void checkFile(@NonNull Request request, @Nullable ResponseInfo responseInfo) throws DownloadException, CanceledException {
        File outFile = new File(Premisex.requireNotNull(download.getFilePath(), "outFile"));
        if (!outFile.exists()) {
            FDLog.e(String.format("File lost on check file. %s", download.getLogInfo()));
            throw new FileMissingException(download, request, outFile, "SUCCESS_AFTER");
        }

        long outFileLength = outFile.length();
        long contentLength = download.getContentLength();
        if (outFileLength != contentLength) {
            String outFileContentMD5 = Digestx.getMD5OrEmpty(outFile);
            FDLog.e(String.format(Locale.US, "Local file length error. contentLength: %d, localFileLength: %d. %s", contentLength, outFileLength, download.getLogInfo()));
            throw new LocalFileLengthException(download, request, responseInfo, outFileLength, contentLength, outFileContentMD5);
        }

        // When the path without the suffix is non-null, that name goes through ensureFileNotExist
        // first, and the stored path changes only after renameTo succeeds.
        String originFilePath = Utils.removeFileNameExtension(outFile.getPath(), TEMP_EXTENSION);
        if (originFilePath != null) {
            File originFile = new File(originFilePath);
            originFile = Filex.ensureFileNotExist(originFile, true, 10000);
            if (outFile.renameTo(originFile)) {
                outFile = originFile;
                String newPath = originFile.getPath();
                download.setFilePath(newPath);
                fileDownloader.getRepository().update(download);
                FDLog.im(MODULE, String.format(Locale.US, "Restore file name success. %s. %s", newPath, download.getLogInfo()));
            } else {
                FDLog.em(MODULE, String.format(Locale.US, "Restore file name failed. %s. %s", originFilePath, download.getLogInfo()));
                // IllegalStateException is not one of the exceptions loopDownload passes through,
                // so it reaches run wrapped as UnknownException.
                throw new IllegalStateException("Restore file name failed");
            }
        }

        // Set once any checker matches; all matching checkers run in list order, and the status
        // moves to CHECKING before the first of them runs.
        boolean allFileChecked = false;
        List<PriorityContainer<FileChecker<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO>>> fileCheckers = fileDownloader.getFileCheckers();
        if (fileCheckers != null) {
            for (PriorityContainer<FileChecker<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO>> container : fileCheckers) {
                FileChecker<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> checker = container.item;
                if (checker.match(application, fileDownloader, download, downloading, request, outFile)) {
                    allFileChecked = true;
                    // checking
                    if (download.getStatus() != Download.Status.CHECKING) {
                        download.setStatus(Download.Status.CHECKING);
                        fileDownloader.getRepository().update(download);
                    }
                    checker.onCheck(application, fileDownloader, download, downloading, request, outFile);
                }
            }
        }
        // With no matching checker the file is still accepted and only a warning is logged.
        if (!allFileChecked) {
            FDLog.wm(MODULE, String.format(Locale.US, "No matched FileChecker. %s. %s", outFile.getName(), download.getLogInfo()));
        }
    }

    /**
     * Turns a pause or cancel request stored on the Download into an exception. run, loopDownload,
     * download and transferData call this between steps, so control is polled rather than breaking
     * into a blocking read.
     */
    private void checkUserControl() throws CanceledException, PausedException {
        if (download.getUserControl() == Download.UserControl.PAUSED) {
            throw new PausedException();
        }
        if (download.getUserControl() == Download.UserControl.CANCELED) {
            throw new CanceledException();
        }
    }

    /**
     * Decides whether an I/O failure should pause the task instead of being retried. With an
     * active network it returns WAITING_WIFI only when Wi-Fi is required but not active, and
     * otherwise null, so the caller throws a retryable NetworkException. With no active network it
     * returns WAITING_WIFI or WAITING_NETWORK, depending on the Wi-Fi requirement.
     */
    @Nullable
    private AutoPausedException getWaitingException(@NonNull IOException e) {
        NetworkState networkState = Networkx.getState(application);
        if (networkState.isActivated()) {
            if (download.isRequiredWifiNetwork() && !networkState.isWifiActivated()) {
                return new AutoPausedException(Download.Status.WAITING_WIFI, e);
            }
            return null;
        } else {
            if (download.isRequiredWifiNetwork()) {
                return new AutoPausedException(Download.Status.WAITING_WIFI, e);
            } else {
                return new AutoPausedException(Download.Status.WAITING_NETWORK, e);
            }
        }
    }
}
