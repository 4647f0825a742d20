/*
 * Builds the in-memory download list from the disk repository at startup and corrects each record
 * against the live state first. Any download whose status is not success, error or paused is reset
 * to PAUSED. For every download not in SUCCESS that has a file path, the completed length is
 * replaced with the real size of the file on disk. If any record changed, the whole list is
 * written back to disk in one update. The list is then handed to the memory repository.
 */
package me.panpf.download.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.List;

import me.panpf.download.FDLog;

public class InitMemoryRepositoryTask<DOWNLOAD extends Download> implements Runnable {

    private static final String MODULE = "InitMemoryDownloadList";

    @NonNull
    private DownloadMemoryRepository<DOWNLOAD> memoryRepository;
    @NonNull
    private DownloadDiskRepository<DOWNLOAD> diskRepository;

    InitMemoryRepositoryTask(@NonNull DownloadMemoryRepository<DOWNLOAD> memoryRepository,
                             @NonNull DownloadDiskRepository<DOWNLOAD> diskRepository) {
        this.memoryRepository = memoryRepository;
        this.diskRepository = diskRepository;
    }

    @Override
    public void run() {
        long startTime = System.currentTimeMillis();

        List<DOWNLOAD> downloadList = diskRepository.listAll();
        // 更新下载列表
        if (!downloadList.isEmpty()) {
            boolean needSave = false;
            for (Download download : downloadList) {
                // 1 恢复状态。
                if (!DownloadStatusJudge.isSuccess(download.getStatus())
                        && !DownloadStatusJudge.isError(download.getStatus())
                        && !DownloadStatusJudge.isPaused(download.getStatus())) {
                    int oldStatus = download.getStatus();
                    // Only statuses outside success, error and paused reach here, so the same
                    // record is not rewritten on every startup once it has been paused.
                    download.setStatus(Download.Status.PAUSED);
                    int newStatus = download.getStatus();
                    FDLog.wm(MODULE, "Restore status. " + oldStatus + " -> " + newStatus + ". " + download.getLogInfo());
                    needSave = true;
                }

                // 2 下载完成时不需要恢复下载进度
                if (Download.Status.SUCCESS != download.getStatus()) {
                    String filePath = download.getFilePath();
                    if (!TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);

                        // 文件存在则取长度，不存在则长度为 0
                        long lengthFromFile = file.exists() ? file.length() : 0;
                        long lengthFromDatabase = download.getCompletedLength();

                        // 长度不一致，需要恢复
                        if (lengthFromFile != lengthFromDatabase) {
                            FDLog.wm(MODULE, "Restore completed length. " + lengthFromDatabase + " -> " + lengthFromFile + ". " + download.getLogInfo());
                            download.setCompletedLength(lengthFromFile);
                            needSave = true;
                        }
                    }
                }
            }

            // 如果调整过状态和进度的话需要保存回数据库中
            if (needSave) {
                // One batch update covers the whole list, unchanged records included, and it is
                // skipped entirely when nothing was adjusted.
                diskRepository.update(downloadList);
            }
        }

        // This runs even when the disk list is empty, so the memory repository gets the empty list
        // too.
        memoryRepository.setDownloadList(downloadList);

        long time = System.currentTimeMillis() - startTime;
        int downloadSize = downloadList.size();
        FDLog.dm(MODULE, "Init download " + downloadSize + " data finished in " + time + " ms");
    }
}
