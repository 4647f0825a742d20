/*
 * Puts a disk store and the in-memory store behind one API. Writes go to the disk repository
 * first, then to DownloadMemoryRepository, and then listeners are notified through
 * ListenerManager; every read is answered from memory alone. The constructor leaves memory empty
 * and queues an optional migration, followed by an InitMemoryRepositoryTask given both
 * repositories, on a worker Handler. Deletes can also remove each download's file from storage; a
 * failed file delete is logged rather than thrown.
 */
package me.panpf.download.data;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.File;
import java.util.Comparator;
import java.util.List;

import me.panpf.download.FDLog;
import me.panpf.download.ListenerManager;
import me.panpf.javax.lang.Stringx;
import me.panpf.javax.util.Predicate;

/**
 * 下载数据仓库
 */
public class DownloadRepository<DOWNLOAD extends Download> {

    @NonNull
    private DownloadDiskRepository<DOWNLOAD> diskRepository;
    @NonNull
    private DownloadMemoryRepository<DOWNLOAD> memoryRepository;

    @NonNull
    private ListenerManager listenerManager;

    public DownloadRepository(
            @NonNull Application application,
            @NonNull DownloadDiskRepository<DOWNLOAD> diskRepository,
            @Nullable DownloadDataMigrateTask<DOWNLOAD> dataMigrateTask,
            @NonNull ListenerManager listenerManager,
            @NonNull HandlerThread workHandlerThread) {
        this.diskRepository = diskRepository;
        this.memoryRepository = new DownloadMemoryRepository<>();
        this.listenerManager = listenerManager;

        // A Handler on the thread's Looper runs posted tasks one at a time in the order they were
        // posted, so the migration, when given, finishes before the memory init task starts. Both
        // tasks run later on that thread, not inside the constructor.
        Handler workHandler = new Handler(workHandlerThread.getLooper());
        if (dataMigrateTask != null) {
            workHandler.post(new MigrateDataTask<>(application, diskRepository, dataMigrateTask));
        }
        workHandler.post(new InitMemoryRepositoryTask<>(memoryRepository, diskRepository));
    }
    
    @WorkerThread
    public void insert(@NonNull DOWNLOAD download) {
        // Disk is written before memory, so if the disk insert throws, memory and listeners are
        // left untouched. List listeners are posted before the status listener for this key.
        diskRepository.insert(download);
        memoryRepository.insert(download);
        listenerManager.postCallbackListListeners();
        listenerManager.postCallbackStatusListeners(download.getKey());
    }

    @WorkerThread
    public void delete(@NonNull String downloadKey, boolean deleteFile) {
        // The download is looked up in memory. A key not found there does nothing at all, even if
        // a disk record exists, and no listener is posted.
        DOWNLOAD download = memoryRepository.getByKey(downloadKey);
        if (download != null) {
            diskRepository.delete(download);
            memoryRepository.delete(download);
            if (deleteFile) {
                final String filePath = download.getFilePath();
                // A null or empty path produces no File, and a missing file is skipped, so only an
                // existing file is deleted. If that delete fails, the error is logged and the
                // method still goes on to notify listeners.
                File tmpFile = Stringx.isNotNullOrEmpty(filePath) ? new File(filePath) : null;
                if (tmpFile != null && tmpFile.exists()) {
                    boolean deleteFileSuccess = tmpFile.delete();
                    if (!deleteFileSuccess) {
                        FDLog.em("DownloadRepository", "Delete tmp file error. tmpFile: " + filePath + ". " + download.getLogInfo());
                    }
                }
            }
            // Status listeners are posted before list listeners here, the reverse of the order in
            // insert.
            listenerManager.postCallbackStatusListeners(downloadKey);
            listenerManager.postCallbackListListeners();
        }
    }

    @WorkerThread
    public void delete(@Nullable List<DOWNLOAD> downloadList, boolean deleteFile) {
        // Only a null list returns early. An empty list still reaches both stores and posts one
        // list callback.
        if (downloadList == null) {
            return;
        }
        diskRepository.delete(downloadList);
        memoryRepository.delete(downloadList);
        // The loop runs over the caller's list, not over what was actually removed, so every item
        // gets file deletion and a status callback whether or not it was stored.
        for (DOWNLOAD download : downloadList) {
            if (deleteFile) {
                final String filePath = download.getFilePath();
                File tmpFile = Stringx.isNotNullOrEmpty(filePath) ? new File(filePath) : null;
                if (tmpFile != null && tmpFile.exists()) {
                    boolean deleteFileSuccess = tmpFile.delete();
                    if (!deleteFileSuccess) {
                        FDLog.em("DownloadRepository", "Delete tmp file error. tmpFile: " + filePath + ". " + download.getLogInfo());
                    }
                }
            }
            listenerManager.postCallbackStatusListeners(download.getKey());
        }
        // A single list callback covers the whole batch.
        listenerManager.postCallbackListListeners();
    }

    public void deleteAll(boolean deleteFile) {
        // The snapshot is taken before clearing, so the loop below can still reach each download's
        // path and key after both stores are emptied.
        final List<DOWNLOAD> downloadList = memoryRepository.listAll();
        diskRepository.deleteAll();
        memoryRepository.deleteAll();
        for (DOWNLOAD download : downloadList) {
            if (deleteFile) {
                final String filePath = download.getFilePath();
                File tmpFile = Stringx.isNotNullOrEmpty(filePath) ? new File(filePath) : null;
                if (tmpFile != null && tmpFile.exists()) {
                    boolean deleteFileSuccess = tmpFile.delete();
                    if (!deleteFileSuccess) {
                        FDLog.em("DownloadRepository", "Delete tmp file error. tmpFile: " + filePath + ". " + download.getLogInfo());
                    }
                }
            }
            listenerManager.postCallbackStatusListeners(download.getKey());
        }
        listenerManager.postCallbackListListeners();
    }

    @WorkerThread
    public void update(@NonNull DOWNLOAD download) {
        // Disk is written first. Memory then resets its stored instance from this one, and only
        // the status listeners for the key are posted, because the set of downloads does not
        // change.
        diskRepository.update(download);
        memoryRepository.update(download);
        listenerManager.postCallbackStatusListeners(download.getKey());
    }

    @Nullable
    public DOWNLOAD getBy(@NonNull Predicate<DOWNLOAD> predicate) {
        // Every read from here down delegates to the memory repository and never touches disk.
        return memoryRepository.getBy(predicate);
    }

    @Nullable
    public DOWNLOAD getByKey(@NonNull String downloadKey) {
        return memoryRepository.getByKey(downloadKey);
    }

    @Nullable
    public DOWNLOAD getByFilePath(@NonNull String filePath) {
        return memoryRepository.getByFilePath(filePath);
    }

    @Nullable
    public DOWNLOAD getLastCompleted() {
        return memoryRepository.getLastCompleted();
    }

    @NonNull
    public List<DOWNLOAD> listAll() {
        return memoryRepository.listAll();
    }

    @NonNull
    public List<DOWNLOAD> listByAndSort(@NonNull Predicate<DOWNLOAD> predicate, @NonNull Comparator<DOWNLOAD> comparator) {
        return memoryRepository.listByAndSort(predicate, comparator);
    }

    @NonNull
    public List<DOWNLOAD> listBy(@NonNull Predicate<DOWNLOAD> predicate) {
        return memoryRepository.listBy(predicate);
    }

    @Nullable
    public List<DOWNLOAD> listSuccess() {
        return memoryRepository.listSuccess();
    }

    @Nullable
    public List<DOWNLOAD> listNotSuccess() {
        return memoryRepository.listNotSuccess();
    }

    @Nullable
    public List<DOWNLOAD> listActive() {
        return memoryRepository.listActive();
    }

    @Nullable
    public List<DOWNLOAD> listNotActive() {
        return memoryRepository.listNotActive();
    }

    @Nullable
    public List<DOWNLOAD> listRunning() {
        return memoryRepository.listRunning();
    }

    @Nullable
    public List<DOWNLOAD> listWaitingWifiOrNetwork() {
        return memoryRepository.listWaitingWifiOrNetwork();
    }

    @Nullable
    public List<DOWNLOAD> listWaitingNetwork() {
        return memoryRepository.listWaitingNetwork();
    }

    @Nullable
    public List<DOWNLOAD> listWaitingWifi() {
        return memoryRepository.listWaitingWifi();
    }

    @Nullable
    public List<DOWNLOAD> listWaitingQueue() {
        return memoryRepository.listWaitingQueue();
    }

    @Nullable
    public List<DOWNLOAD> listWaiting() {
        return memoryRepository.listWaiting();
    }

    @Nullable
    public List<DOWNLOAD> listError() {
        return memoryRepository.listError();
    }

    @Nullable
    public List<DOWNLOAD> listPaused() {
        return memoryRepository.listPaused();
    }

    @Nullable
    public List<DOWNLOAD> listDownloading() {
        return memoryRepository.listDownloading();
    }

    @Nullable
    public List<DOWNLOAD> listAutoRetrying() {
        return memoryRepository.listAutoRetrying();
    }

    @Nullable
    public List<DOWNLOAD> listChecking() {
        return memoryRepository.listChecking();
    }

    public int countAll() {
        return memoryRepository.countAll();
    }

    public int countBy(@NonNull Predicate<DOWNLOAD> predicate) {
        return memoryRepository.countBy(predicate);
    }

    /**
     * Delegates to countSuccess in the memory repository.
     */
    public int countSuccessed() {
        return memoryRepository.countSuccess();
    }

    public int countNotSuccess() {
        return memoryRepository.countNotSuccess();
    }

    public int countActive() {
        return memoryRepository.countActive();
    }

    public int countNotActive() {
        return memoryRepository.countNotActive();
    }

    public int countRunning() {
        return memoryRepository.countRunning();
    }

    public int countWaitingWifiOrNetwork() {
        return memoryRepository.countWaitingWifiOrNetwork();
    }

    public int countWaitingNetwork() {
        return memoryRepository.countWaitingNetwork();
    }

    public int countWaitingWifi() {
        return memoryRepository.countWaitingWifi();
    }

    public int countWaitingQueue() {
        return memoryRepository.countWaitingQueue();
    }

    public int countWaiting() {
        return memoryRepository.countWaiting();
    }

    public int countError() {
        return memoryRepository.countError();
    }

    public int countPaused() {
        return memoryRepository.countPaused();
    }

    public int countDownloading() {
        return memoryRepository.countDownloading();
    }

    public int countAutoRetrying() {
        return memoryRepository.countAutoRetrying();
    }

    public int countChecking() {
        // The last counter. Like every count here, it reflects only what memory currently holds.
        return memoryRepository.countChecking();
    }
}
