/*
 * Central entry point of the download library. A nested builder collects the Application, the disk
 * repository, the HandlerThread and any optional pluggable parts. The constructor fills unset
 * parts with defaults and wires the repository, executor, storage manager, listener manager and
 * network receiver around that one HandlerThread. Every post method wraps its request in a task
 * object and posts it to a Handler on that thread, so requests run one at a time in the order they
 * were posted. Query methods read the repository or executor directly on the caller's thread.
 * Tasks fetch the priority-sorted checker and interceptor lists through the getters.
 */
package me.panpf.download;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import me.panpf.download.core.ContentRangeChecker;
import me.panpf.download.core.DownloadExecutor;
import me.panpf.download.core.DownloadingHolder;
import me.panpf.download.core.FileChangedChecker;
import me.panpf.download.core.FileChecker;
import me.panpf.download.core.Progress;
import me.panpf.download.core.ResponseChecker;
import me.panpf.download.core.ResponseCodeChecker;
import me.panpf.download.core.ResponseInfo;
import me.panpf.download.data.Download;
import me.panpf.download.data.DownloadDataMigrateTask;
import me.panpf.download.data.DownloadDiskRepository;
import me.panpf.download.data.DownloadRepository;

/**
 * Generic over the stored record type, the request type that produces it, and the parsed response
 * info, so that callbacks, checkers and interceptors all share one set of type arguments.
 */
@SuppressWarnings("WeakerAccess")
public class FileDownloader<DOWNLOAD extends Download, NEW_DOWNLOAD extends NewDownload<DOWNLOAD>, RESPONSE_INFO extends ResponseInfo> {
    public static final String TAG = "FileDownloader";

    public static Boolean testStopDownload = false;
    public static Boolean testHttpError = false;

    @NonNull
    private Application application;
    /**
     * Bound to the builder's HandlerThread looper. Every post method enqueues its task here, so
     * state changes made by those tasks happen on that single thread.
     */
    @NonNull
    private Handler workHandler;
    @NonNull
    private DownloadPreference preference;
    @NonNull
    private DownloadCallback<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> callback;
    @NonNull
    private DownloadRepository<DOWNLOAD> repository;
    @NonNull
    private StorageManager storageManager;
    @NonNull
    private ListenerManager listenerManager;
    @NonNull
    private DownloadExecutor<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> executor;
    @NonNull
    private DownloadCodeNameConverter codeNameConverter;
    @NonNull
    private ResponseInfoHelper<RESPONSE_INFO> responseInfoHelper;
    /**
     * Left null when the builder set none. Unlike most other pluggable parts, it gets no default
     * implementation.
     */
    @Nullable
    private DownloadNotificationFactory<DOWNLOAD> notificationFactory;
    /**
     * Null when no file checker was added, otherwise a priority-sorted copy of the builder's
     * entries.
     */
    @Nullable
    private List<PriorityContainer<FileChecker<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO>>> fileCheckers;
    /**
     * Always non-null after construction, holding the three built-in checkers plus any custom
     * ones.
     */
    @Nullable
    private List<PriorityContainer<ResponseChecker<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO>>> responseCheckers;
    /**
     * Null when no interceptor was added, otherwise a priority-sorted copy.
     */
    @Nullable
    private List<PriorityContainer<NewDownloadInterceptor<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO>>> newDownloadInterceptors;

    public FileDownloader(@NonNull Builder<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> builder) {
        this.application = builder.application;

        // HandlerThread.getLooper only yields a looper once the thread has been started, so the
        // builder's thread must be started before build() is called.
        this.workHandler = new Handler(builder.handlerThread.getLooper());

        this.preference = builder.preference != null ? builder.preference : new DefaultDownloadPreference(builder.application);

        // Created before the executor and repository because both receive this manager and deliver
        // their events through it.
        this.listenerManager = new ListenerManager(this, builder.handlerThread);
        this.storageManager = new StorageManager(application, this);
        HttpStack httpStack = builder.httpStack != null ? builder.httpStack : new HurlStack();
        // urlRefactor is passed through as given and may be null.
        this.executor = new DownloadExecutor<>(application, this, httpStack, builder.urlRefactor,
                listenerManager, preference, builder.handlerThread);
        // dataMigrateTask may be null. The repository receives the same listener manager and
        // thread as the executor.
        this.repository = new DownloadRepository<>(builder.application, builder.diskRepository, builder.dataMigrateTask,
                listenerManager, builder.handlerThread);

        //noinspection unchecked
        this.callback = builder.callback != null ? builder.callback : new DefaultDownloadCallback();
        this.codeNameConverter = builder.codeNameConverter != null ? builder.codeNameConverter : new DefaultDownloadCodeNameConverter();
        //noinspection unchecked
        this.responseInfoHelper = builder.responseInfoHelper != null ? builder.responseInfoHelper
                : (ResponseInfoHelper<RESPONSE_INFO>) (ResponseInfoHelper) new DefaultResponseInfoHelper();
        this.notificationFactory = builder.notificationFactory;

        // A copy is sorted, so the builder's own list keeps its add order. With nothing added, the
        // field stays null rather than becoming an empty list.
        if (builder.fileCheckers != null && builder.fileCheckers.size() > 0) {
            List<PriorityContainer<FileChecker<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO>>> fileCheckers = new LinkedList<>(builder.fileCheckers);
            Collections.sort(fileCheckers, new PriorityContainer.PriorityComparator());
            this.fileCheckers = fileCheckers;
        }

        // The three built-in response checkers are always present, with priorities 2, 4 and 4.
        this.responseCheckers = new LinkedList<>();
        this.responseCheckers.add(new PriorityContainer<ResponseChecker<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO>>(
                2, new ResponseCodeChecker()));
        this.responseCheckers.add(new PriorityContainer<ResponseChecker<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO>>(
                4, new FileChangedChecker()));
        this.responseCheckers.add(new PriorityContainer<ResponseChecker<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO>>(
                4, new ContentRangeChecker()));
        // Without custom checkers the list keeps its insertion order (2, 4, 4). When custom
        // checkers exist, the whole list is sorted. Collections.sort is stable, so equal
        // priorities keep insertion order. For example, FileChangedChecker stays ahead of
        // ContentRangeChecker, and both precede a custom checker added at priority 4.
        if (builder.responseCheckers != null && builder.responseCheckers.size() > 0) {
            this.responseCheckers.addAll(builder.responseCheckers);
            Collections.sort(this.responseCheckers, new PriorityContainer.PriorityComparator());
        }

        if (builder.newDownloadInterceptors != null && builder.newDownloadInterceptors.size() > 0) {
            List<PriorityContainer<NewDownloadInterceptor<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO>>> newDownloadInterceptors = new LinkedList<>(builder.newDownloadInterceptors);
            Collections.sort(newDownloadInterceptors, new PriorityContainer.PriorityComparator());
            this.newDownloadInterceptors = newDownloadInterceptors;
        }

        // Each constructed FileDownloader registers its own receiver with the application and
        // passes it the shared HandlerThread.
        NetworkChangedReceiver networkChangedReceiver = new NetworkChangedReceiver(this, builder.handlerThread);
        application.registerReceiver(networkChangedReceiver, networkChangedReceiver.createIntentFilter());
    }

    /**
     * Reads the repository synchronously on the caller's thread. Returns -1 when no record exists
     * for the key.
     */
    public int getStatus(@NonNull String key) {
        DOWNLOAD download = repository.getByKey(key);
        return download != null ? download.getStatus() : -1;
    }

    @Nullable
    public Progress getProgress(@NonNull String key) {
        // Builds a fresh Progress snapshot from the record on each call. Returns null for an
        // unknown key.
        DOWNLOAD download = repository.getByKey(key);
        return download != null ? new Progress(download) : null;
    }

    public long getSpeed(@NonNull String key) {
        // Speed is only known while the executor holds a DownloadingHolder for the key. Otherwise
        // the result is 0, whatever the record's status.
        DownloadingHolder downloadingHolder = executor.getDownloadingHolder(key);
        return downloadingHolder != null ? downloadingHolder.getSpeed() : 0;
    }

    /**
     * Returns at once. The task runs later on the work thread, so nothing about the outcome is
     * known when this method returns.
     */
    public void postNewDownload(@NonNull NEW_DOWNLOAD newDownload) {
        workHandler.post(new NewDownloadTask<>(application, this, executor, newDownload));
    }

    /**
     * callDatas is handed to the task unchanged. The one-argument overload below passes null
     * instead.
     */
    public void postAgainDownload(@NonNull String key, @NonNull Bundle callDatas) {
        workHandler.post(new AgainDownloadTask<>(application, this, executor, key, callDatas));
    }

    public void postAgainDownload(@NonNull String key) {
        workHandler.post(new AgainDownloadTask<>(application, this, executor, key, null));
    }

    /**
     * Same pattern as postAgainDownload: the key-only overload posts a RetryDownloadTask with null
     * call data.
     */
    public void postRetry(@NonNull String key, @NonNull Bundle callDatas) {
        workHandler.post(new RetryDownloadTask<>(application, this, executor, key, callDatas));
    }

    public void postRetry(@NonNull String key) {
        workHandler.post(new RetryDownloadTask<>(application, this, executor, key, null));
    }

    public void postPause(@NonNull String key) {
        workHandler.post(new PauseDownloadTask<>(application, this, executor, key));
    }

    /**
     * Unlike the single-key pause, this task receives only the downloader, not the executor.
     */
    public void postPauseAll() {
        workHandler.post(new PauseAllDownloadTask<>(this));
    }

    public void postResume(@NonNull String key) {
        workHandler.post(new ResumeDownloadTask<>(application, this, executor, key));
    }

    public void postResumeAll() {
        workHandler.post(new ResumeAllDownloadTask<>(application, this, executor));
    }

    /**
     * Package-private, so only classes in this package can post these network-dependent resume
     * tasks.
     */
    void postResumeAllWaitingWifiOrNetworkDownload() {
        workHandler.post(new ResumeAllWaitingWifiOrNetworkDownloadTask<>(application, this, executor));
    }

    void postResumeAllWaitingNetworkDownload() {
        workHandler.post(new ResumeAllWaitingNetworkDownloadTask<>(application, this, executor));
    }

    /**
     * deleteFile is forwarded to the task, which decides whether the downloaded file goes along
     * with the record.
     */
    public void postDelete(@NonNull String key, boolean deleteFile) {
        workHandler.post(new DeleteDownloadTask<>(application, this, executor, key, deleteFile));
    }

    /**
     * Takes no deleteFile flag, unlike postDeleteAllSuccess.
     */
    public void postDeleteAllNoSuccess() {
        workHandler.post(new DeleteAllNoSuccessDownloadTask<>(this));
    }

    public void postDeleteAllSuccess(boolean deleteFile) {
        workHandler.post(new DeleteAllSuccessDownloadTask<>(this, deleteFile));
    }

    public void postStartNextDownload() {
        workHandler.post(new StartNextDownloadTask<>(application, this, executor));
    }

    /**
     * Compares the repository's running count with the preference limit. For example, with a limit
     * of 3 and 3 running the result is true; with 2 running it is false.
     */
    public boolean isReachMaxDownloadingLimit() {
        return repository.countRunning() >= preference.getDownloadingLimit();
    }

    /**
     * This method and all the register and unregister methods below forward straight to the
     * ListenerManager, which was built on the same HandlerThread as the work handler.
     */
    public void registerListListener(@NonNull DownloadListListener listListener) {
        listenerManager.registerListListener(listListener);
    }

    public void unregisterListListener(@NonNull DownloadListListener listListener) {
        listenerManager.unregisterListListener(listListener);
    }

    public void registerStatusListener(@NonNull String key, @NonNull DownloadStatusListener listener) {
        listenerManager.registerStatusListener(key, listener);
    }

    public void registerStatusListener(@NonNull DownloadStatusListener listener) {
        listenerManager.registerStatusListener(listener);
    }

    public void unregisterStatusListener(@NonNull String key, @NonNull DownloadStatusListener listener) {
        listenerManager.unregisterStatusListener(key, listener);
    }

    public void unregisterStatusListener(@NonNull DownloadStatusListener listener) {
        listenerManager.unregisterStatusListener(listener);
    }

    public void registerProgressListener(@NonNull String key, @NonNull DownloadProgressListener listener) {
        listenerManager.registerProgressListener(key, listener);
    }

    public void registerProgressListener(@NonNull DownloadProgressListener listener) {
        listenerManager.registerProgressListener(listener);
    }

    public void unregisterProgressListener(@NonNull String key, @NonNull DownloadProgressListener listener) {
        listenerManager.unregisterProgressListener(key, listener);
    }

    public void unregisterProgressListener(@NonNull DownloadProgressListener listener) {
        listenerManager.unregisterProgressListener(listener);
    }

    public void registerFinishedListener(@NonNull DownloadFinishedListener listener) {
        listenerManager.registerFinishedListener(listener);
    }

    public void unregisterFinishedListener(@NonNull DownloadFinishedListener listener) {
        listenerManager.unregisterFinishedListener(listener);
    }

    /**
     * This getter and the ones below return the shared instances held by this downloader, not
     * copies.
     */
    @NonNull
    public DownloadRepository<DOWNLOAD> getRepository() {
        return repository;
    }

    @NonNull
    public StorageManager getStorageManager() {
        return storageManager;
    }

    @NonNull
    public DownloadPreference getPreference() {
        return preference;
    }

    @NonNull
    public DownloadCallback<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> getCallback() {
        return callback;
    }

    @NonNull
    public DownloadCodeNameConverter getCodeNameConverter() {
        return codeNameConverter;
    }

    @Nullable
    public DownloadNotificationFactory<DOWNLOAD> getNotificationFactory() {
        return notificationFactory;
    }

    @NonNull
    public ResponseInfoHelper<RESPONSE_INFO> getResponseInfoHelper() {
        return responseInfoHelper;
    }

    /**
     * Annotated nullable, but the constructor always assigns a list containing at least the three
     * built-in checkers.
     */
    @Nullable
    public List<PriorityContainer<ResponseChecker<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO>>> getResponseCheckers() {
        return responseCheckers;
    }

    /**
     * Null unless at least one interceptor was added through the builder.
     */
    @Nullable
    public List<PriorityContainer<NewDownloadInterceptor<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO>>> getNewDownloadInterceptors() {
        return newDownloadInterceptors;
    }

    /**
     * Null unless at least one file checker was added through the builder.
     */
    @Nullable
    public List<PriorityContainer<FileChecker<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO>>> getFileCheckers() {
        return fileCheckers;
    }

    /**
     * Only the three constructor arguments are required. The http stack, preference, callback,
     * code name converter and response info helper fall back to defaults when left null.
     * urlRefactor, notificationFactory and dataMigrateTask are passed on as null.
     */
    @SuppressWarnings("unused")
    public static class Builder<DOWNLOAD extends Download, NEW_DOWNLOAD extends NewDownload<DOWNLOAD>, RESPONSE_INFO extends ResponseInfo> {
        @NonNull
        private Application application;
        @NonNull
        private DownloadDiskRepository<DOWNLOAD> diskRepository;
        /**
         * Shared by the work handler, listener manager, executor, repository and network receiver
         * of the built instance.
         */
        @NonNull
        private HandlerThread handlerThread;
        @Nullable
        private HttpStack httpStack;
        @Nullable
        private DownloadPreference preference;
        @Nullable
        private DownloadCallback<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> callback;
        @Nullable
        private DownloadUrlRefactor<DOWNLOAD, RESPONSE_INFO> urlRefactor;
        @Nullable
        private DownloadCodeNameConverter codeNameConverter;
        @Nullable
        private ResponseInfoHelper<RESPONSE_INFO> responseInfoHelper;
        @Nullable
        private DownloadNotificationFactory<DOWNLOAD> notificationFactory;
        @Nullable
        private List<PriorityContainer<NewDownloadInterceptor<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO>>> newDownloadInterceptors;
        @Nullable
        private List<PriorityContainer<ResponseChecker<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO>>> responseCheckers;
        @Nullable
        private List<PriorityContainer<FileChecker<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO>>> fileCheckers;
        @Nullable
        private DownloadDataMigrateTask<DOWNLOAD> dataMigrateTask;

        public Builder(@NonNull Application application, @NonNull DownloadDiskRepository<DOWNLOAD> diskRepository, @NonNull HandlerThread handlerThread) {
            this.application = application;
            this.diskRepository = diskRepository;
            this.handlerThread = handlerThread;
        }

        /**
         * Passing null here, or in any of the other nullable setters, means the built downloader
         * uses its default for that part.
         */
        @NonNull
        public Builder<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> setHttpStack(@Nullable HttpStack httpStack) {
            this.httpStack = httpStack;
            return this;
        }

        @NonNull
        public Builder<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> setPreference(@Nullable DownloadPreference preference) {
            this.preference = preference;
            return this;
        }

        @NonNull
        public Builder<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> setCallback(@Nullable DownloadCallback<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> callback) {
            this.callback = callback;
            return this;
        }

        @NonNull
        public Builder<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> setUrlRefactor(@Nullable DownloadUrlRefactor<DOWNLOAD, RESPONSE_INFO> urlRefactor) {
            this.urlRefactor = urlRefactor;
            return this;
        }

        @NonNull
        public Builder<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> setCodeNameConverter(@Nullable DownloadCodeNameConverter codeNameConverter) {
            this.codeNameConverter = codeNameConverter;
            return this;
        }

        @NonNull
        public Builder<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> setResponseInfoHelper(@Nullable ResponseInfoHelper<RESPONSE_INFO> responseInfoHelper) {
            this.responseInfoHelper = responseInfoHelper;
            return this;
        }

        @NonNull
        public Builder<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> setNotificationFactory(@Nullable DownloadNotificationFactory<DOWNLOAD> notificationFactory) {
            this.notificationFactory = notificationFactory;
            return this;
        }

        /**
         * The list is created on first add. Adding the same interceptor twice stores two separate
         * PriorityContainer entries.
         */
        @NonNull
        public Builder<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> addNewDownloadInterceptor(int priority, @NonNull NewDownloadInterceptor<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> newDownloadInterceptor) {
            if (newDownloadInterceptors == null) {
                newDownloadInterceptors = new ArrayList<>();
            }
            newDownloadInterceptors.add(new PriorityContainer<NewDownloadInterceptor<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO>>(priority, newDownloadInterceptor));
            return this;
        }

        /**
         * Custom checkers are merged with the three built-in response checkers rather than
         * replacing them.
         */
        @NonNull
        public Builder<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> addResponseChecker(int priority, @NonNull ResponseChecker<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> responseChecker) {
            if (responseCheckers == null) {
                responseCheckers = new ArrayList<>();
            }
            responseCheckers.add(new PriorityContainer<ResponseChecker<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO>>(priority, responseChecker));
            return this;
        }

        /**
         * File checkers have no built-ins, so only the entries added here are used.
         */
        @NonNull
        public Builder<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> addFileChecker(int priority, @NonNull FileChecker<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileChecker) {
            if (fileCheckers == null) {
                fileCheckers = new ArrayList<>();
            }
            fileCheckers.add(new PriorityContainer<FileChecker<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO>>(priority, fileChecker));
            return this;
        }

        @NonNull
        public Builder<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> setDataMigrateTask(@Nullable DownloadDataMigrateTask<DOWNLOAD> dataMigrateTask) {
            this.dataMigrateTask = dataMigrateTask;
            return this;
        }

        /**
         * Each call constructs a new FileDownloader, which registers another network receiver. The
         * builder's lists are copied at construction, so later adds do not affect an instance that
         * was already built.
         */
        @NonNull
        public FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> build() {
            return new FileDownloader<>(this);
        }
    }
}
