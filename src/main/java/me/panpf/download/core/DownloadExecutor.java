/*
 * Starts downloads and tracks which ones are running. start is called on a worker thread. It skips
 * any download whose user control is not NONE and any whose key already has a holder in the
 * running map. For the rest it saves the DOWNLOADING status in the repository and runs a
 * DownloadTask on a new thread. start does not add to the map itself; put and remove are its only
 * writers, and every map access is synchronized. Progress posts feed a Handler loop on the given
 * HandlerThread that computes speeds, refreshes notifications and notifies listeners about once a
 * second.
 */
package me.panpf.download.core;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.collection.ArrayMap;

import java.util.LinkedList;
import java.util.List;

import me.panpf.download.DownloadPreference;
import me.panpf.download.DownloadUrlRefactor;
import me.panpf.download.FDLog;
import me.panpf.download.FileDownloader;
import me.panpf.download.HttpStack;
import me.panpf.download.ListenerManager;
import me.panpf.download.NewDownload;
import me.panpf.download.data.Download;

/**
 * 下载调度器，负责启动{@link DownloadTask}并记录正在下载的任务
 */
public class DownloadExecutor<DOWNLOAD extends Download, NEW_DOWNLOAD extends NewDownload<DOWNLOAD>, RESPONSE_INFO extends ResponseInfo> {

    private static final String MODULE = "DownloadExecutor";

    @NonNull
    private final Application application;
    @NonNull
    private final FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader;
    @Nullable
    private final DownloadUrlRefactor<DOWNLOAD, RESPONSE_INFO> urlRefactor;
    @NonNull
    private final HttpStack httpStack;
    @NonNull
    private final ListenerManager listeners;
    @NonNull
    private ProgressRefresher progressRefresher;

    /**
     * 存放正在下载的任务，以{@link Download}的key为key进行存储
     */
    @NonNull
    private final ArrayMap<String, DownloadingHolder<DOWNLOAD>> downloadingMap;

    public DownloadExecutor(@NonNull Application application, @NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader, @NonNull HttpStack httpStack,
                            @Nullable DownloadUrlRefactor<DOWNLOAD, RESPONSE_INFO> urlRefactor, @NonNull ListenerManager listeners,
                            @NonNull DownloadPreference preference, @NonNull HandlerThread handlerThread) {
        this.application = application;
        this.fileDownloader = fileDownloader;
        this.urlRefactor = urlRefactor;
        this.httpStack = httpStack;
        this.listeners = listeners;
        // The downloading limit only sets the map's initial capacity; nothing in this class caps
        // how many holders are put.
        this.downloadingMap = new ArrayMap<>(preference.getDownloadingLimit());
        // Passing this lets the refresher read the running set through listAll.
        this.progressRefresher = new ProgressRefresher<>(this, listeners, handlerThread);
    }

    /**
     * 获取所有正在运行的任务，如果没有则返回null
     */
    @Nullable
    private synchronized List<DownloadingHolder<DOWNLOAD>> listAll() {
        // A copy is returned, so the handler thread iterates without holding the lock while
        // entries are put or removed.
        return !downloadingMap.isEmpty() ? new LinkedList<>(downloadingMap.values()) : null;
    }

    @Nullable
    public synchronized DownloadingHolder getDownloadingHolder(@NonNull String downloadKey) {
        return downloadingMap.get(downloadKey);
    }

    @Nullable
    public synchronized DownloadingHolder remove(@NonNull String downloadKey) {
        return downloadingMap.remove(downloadKey);
    }

    public synchronized void put(@NonNull String downloadKey, @NonNull DownloadingHolder<DOWNLOAD> downloadingHolder) {
        downloadingMap.put(downloadKey, downloadingHolder);
    }

    @WorkerThread
    public void start(@NonNull DOWNLOAD download) {
        // Any control other than NONE, such as a user pause, stops the start here and leaves the
        // stored status unchanged.
        if (download.getUserControl() != Download.UserControl.NONE) {
            FDLog.em(MODULE, "Do not download. Control is " + fileDownloader.getCodeNameConverter().getUserControlName(download.getUserControl()) + ". " + download.getLogInfo());
            return;
        }

        // A registered holder means a task is already running for this key, so no second task is
        // started.
        if (getDownloadingHolder(download.getKey()) != null) {
            FDLog.em(MODULE, "Running. " + download.getLogInfo());
            return;
        }

        FDLog.im(MODULE, "Start download. " + download.getLogInfo());
        // The status is saved before the thread starts, so the repository shows DOWNLOADING from
        // the moment the task is launched.
        download.setStatus(Download.Status.DOWNLOADING);
        fileDownloader.getRepository().update(download);

        DownloadTask<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloadTask =
                new DownloadTask<>(application, fileDownloader, httpStack, urlRefactor, this, listeners, download);
        // Each download runs on its own plain thread; no pool is used here.
        new Thread(downloadTask).start();
    }

    /**
     * 控制进度回调频率
     */
    void postUpdateProgress() {
        progressRefresher.postCallback();
    }

    /**
     * Loop driven by Handler messages on the supplied thread. It turns the completed lengths of
     * the running downloads into speeds, notification updates and listener callbacks.
     */
    private static class ProgressRefresher<DOWNLOAD extends Download, NEW_DOWNLOAD extends NewDownload<DOWNLOAD>, RESPONSE_INFO extends ResponseInfo>
            implements Handler.Callback {

        private static final int WHAT_CALLBACK = 1312;

        private static final String MODULE = "ProgressRefresher";

        @NonNull
        private ListenerManager listeners;
        @NonNull
        private DownloadExecutor<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> executor;
        @NonNull
        private Handler handler;

        // 是否开始循环的开关
        private volatile boolean running;
        // 是否再来一个循环
        private volatile boolean runningShot;

        ProgressRefresher(@NonNull DownloadExecutor<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> executor, @NonNull ListenerManager listeners, @NonNull HandlerThread handlerThread) {
            this.listeners = listeners;
            this.executor = executor;
            this.handler = new Handler(handlerThread.getLooper(), this);
        }

        /**
         * 控制进度通知频率，循环运行期间的重复调用会被合并，循环每秒最多回调一次
         */
        void postCallback() {
            // While the loop is active, a post only sets a flag so the current round schedules one
            // more. Otherwise the loop starts at once.
            if (running) {
                runningShot = true;
            } else {
                running = true;

                FDLog.im(MODULE, "Start loop");
                // Clearing any pending tick first keeps a leftover delayed message from running
                // next to the new one.
                handler.removeMessages(WHAT_CALLBACK);
                handler.sendEmptyMessage(WHAT_CALLBACK);
            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what != WHAT_CALLBACK) {
                return false;
            }

            // Set when at least one download moved or still shows a non-zero speed; this alone
            // keeps the loop going.
            boolean updated = false;
            List<DownloadingHolder<DOWNLOAD>> downloadingHolders = executor.listAll();
            if (downloadingHolders != null && !downloadingHolders.isEmpty()) {
                long currentTime = System.currentTimeMillis();
                for (DownloadingHolder downloadingHolder : downloadingHolders) {
                    if (downloadingHolder == null) {
                        continue;
                    }

                    Download download = downloadingHolder.getDownload();
                    if (download == null) {
                        continue;
                    }

                    long lastCallbackTime = downloadingHolder.getLastNotifyProgressTime();
                    long lastCompletedLength = downloadingHolder.getLastNotifyProgressCompletedLength();
                    long lastSpeed = downloadingHolder.getSpeed();
                    long currentCompletedLength = download.getCompletedLength();
                    long intervalsTime = currentTime - lastCallbackTime;
                    long intervalsLength = currentCompletedLength - lastCompletedLength;
                    // Skips downloads that have not moved and already show speed 0. A stalled
                    // download therefore gets one more round, which drops its speed to 0, and is
                    // ignored after that.
                    if (currentCompletedLength == lastCompletedLength && lastSpeed == 0) {
                        continue;
                    }
                    updated = true;

                    // A gap over 1.5 s means the stored baseline is too old for a fair rate, so
                    // only the baseline is reset. This also covers the first round, where the
                    // stored time is 0.
                    if (intervalsTime > 1500) {
                        // 距上次回调超过1.5秒，速度直接设置为0
                        downloadingHolder.setLastNotifyProgressTime(currentTime);
                        downloadingHolder.setLastNotifyProgressCompletedLength(currentCompletedLength);
                        downloadingHolder.setSpeed(0);
                    } else {
                        // Speed is in bytes per second: 250000 bytes over 1000 ms gives 250000,
                        // and the same bytes over 500 ms give 500000.
                        long speed = (long) (intervalsLength / (intervalsTime / 1000F));
                        downloadingHolder.setLastNotifyProgressTime(currentTime);
                        downloadingHolder.setLastNotifyProgressCompletedLength(currentCompletedLength);
                        downloadingHolder.setSpeed(speed);
                    }

                    // The notification is refreshed only while the status is DOWNLOADING, but the
                    // listeners below are told in any status.
                    if (Download.Status.DOWNLOADING == download.getStatus()) {
                        downloadingHolder.updateNotification();
                    }

                    listeners.postCallbackProgressListeners(download.getKey(), download.getCompletedLength(), download.getContentLength());
                }
            }

            // A post arrived during this round, so one more round runs a second later even if
            // nothing changed.
            if (runningShot) {
                runningShot = false;
                running = true;
                handler.sendEmptyMessageDelayed(WHAT_CALLBACK, 1000);
            } else if (updated) {
                running = true;
                handler.sendEmptyMessageDelayed(WHAT_CALLBACK, 1000);
            } else {
                // Nothing to report and no pending post, so the loop ends until the next
                // postCallback restarts it.
                running = false;
                FDLog.wm(MODULE, "Stop loop");
            }
            return true;
        }
    }
}
