/*
 * Resumes every download the repository lists as waiting for wifi or network. Each one goes to the
 * inherited doResumeDownload, is logged, and is then reported to the event monitor. The class
 * overrides run, so instead of handling one key it walks the whole list.
 */
package me.panpf.download.operate;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

import me.panpf.download.DownloadLog;
import me.panpf.download.FileDownloader;
import me.panpf.download.data.Download;
import me.panpf.download.data.DownloadRepository;

public class ResumeAllWaitingDownloadTask extends ResumeDownloadTask {

    private static final String SCOPE = "ResumeAllWaitingWifiDownload";

    @NonNull
    private FileDownloader fileDownloader;

    public ResumeAllWaitingDownloadTask(@NonNull Context context, @NonNull FileDownloader fileDownloader) {
        super(context, fileDownloader, "");
        this.fileDownloader = fileDownloader;
    }

    @Override
    public void run() {
        DownloadRepository downloadRepository = fileDownloader.getRepository();
        List<Download> downloadList = downloadRepository.listWaitingWifiOrNetwork();
        if (downloadList != null && !downloadList.isEmpty()) {
            for (Download download : downloadList) {
                // Null entries are skipped, but the final logged count still includes them because
                // it comes from the list's size.
                if (download != null) {
                    super.doResumeDownload(download);
                    DownloadLog.i(SCOPE, "Resume download. " + download.toSimpleLog());
                    // The event monitor is told after each resume, so listeners hear about every
                    // download separately rather than once for the batch.
                    fileDownloader.getEventMonitor().onResumeDownload(download);
                }
            }
            DownloadLog.i(SCOPE, "Resumed " + downloadList.size() + " waiting wifi or network data");
        } else {
            DownloadLog.i(SCOPE, "Not found waiting wifi or network data");
        }
    }
}
