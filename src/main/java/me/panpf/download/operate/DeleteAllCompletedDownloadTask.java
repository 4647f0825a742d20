/*
 * Deletes every download record the repository lists as successful, passing the deleteFile flag
 * through to the repository's delete call, and logs how many records were removed. The work runs
 * on whatever thread executes this Runnable.
 */
package me.panpf.download.operate;

import androidx.annotation.NonNull;

import java.util.List;

import me.panpf.download.FDLog;
import me.panpf.download.FileDownloader;
import me.panpf.download.data.Download;
import me.panpf.download.data.DownloadRepository;

public class DeleteAllCompletedDownloadTask implements Runnable {

    private static final String SCOPE = "DeleteAllCompletedDownload";

    @NonNull
    private FileDownloader fileDownloader;
    /**
     * This flag is passed unchanged to the repository; the task does nothing else with it.
     */
    private boolean deleteFile;

    public DeleteAllCompletedDownloadTask(@NonNull FileDownloader fileDownloader, boolean deleteFile) {
        this.fileDownloader = fileDownloader;
        this.deleteFile = deleteFile;
    }

    @Override
    public void run() {
        deleteAllCompletedDownload();
    }

    private void deleteAllCompletedDownload() {
        DownloadRepository repository = fileDownloader.getRepository();
        List<Download> downloadList = repository.listSuccess();
        // A null or empty list skips the delete and only logs that nothing was found, so delete is
        // never called with an empty batch.
        if (downloadList != null && !downloadList.isEmpty()) {
            // All listed records go to the repository in one batch call rather than one at a time.
            repository.delete(downloadList, deleteFile);
            FDLog.wm(SCOPE, "Deleted " + downloadList.size() + " completed download data");
        } else {
            FDLog.wm(SCOPE, "Not found completed download data");
        }
    }
}
