/*
 * Resumes every download that the repository lists as waiting for Wi-Fi or for a network. Each
 * non-null entry goes through the inherited doResumeDownload. A WAITING_WIFI entry with only
 * mobile data active has its Wi-Fi requirement dropped and is started. With no active network at
 * all, the entry is left untouched. Each entry is then logged and reported through
 * onResumeDownload, even if it was left untouched.
 */
package me.panpf.download;

import android.app.Application;

import androidx.annotation.NonNull;

import java.util.List;

import me.panpf.download.core.DownloadExecutor;
import me.panpf.download.core.ResponseInfo;
import me.panpf.download.data.Download;
import me.panpf.download.data.DownloadRepository;

public class ResumeAllWaitingWifiOrNetworkDownloadTask<DOWNLOAD extends Download, NEW_DOWNLOAD extends NewDownload<DOWNLOAD>, RESPONSE_INFO extends ResponseInfo>
        extends ResumeDownloadTask {

    private static final String MODULE = "ResumeAllWaitingWifiDownload";

    @NonNull
    private FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader;

    ResumeAllWaitingWifiOrNetworkDownloadTask(@NonNull Application application, @NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader, @NonNull DownloadExecutor<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> executor) {
        // Only run is used, so the key passed to the parent is never looked up.
        super(application, fileDownloader, executor, "");
        this.fileDownloader = fileDownloader;
    }

    @Override
    public void run() {
        DownloadRepository<DOWNLOAD> downloadRepository = fileDownloader.getRepository();

        List<DOWNLOAD> waitingWifiOrNetworkList = downloadRepository.listWaitingWifiOrNetwork();
        if (waitingWifiOrNetworkList == null || waitingWifiOrNetworkList.isEmpty()) {
            FDLog.im(MODULE, "Not found waiting wifi or network data");
            return;
        }

        for (DOWNLOAD download : waitingWifiOrNetworkList) {
            if (download != null) {
                super.doResumeDownload(download);

                FDLog.im(MODULE, "Resume download. " + download.getLogInfo());
                fileDownloader.getCallback().onResumeDownload(fileDownloader, download);
            }
        }

        // The count is the size of the fetched list, not the number of downloads actually started.
        FDLog.im(MODULE, "Resumed " + waitingWifiOrNetworkList.size() + " waiting wifi or network data");
    }
}
