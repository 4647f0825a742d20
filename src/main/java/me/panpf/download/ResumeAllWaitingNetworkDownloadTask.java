/*
 * Resumes every download that the repository lists as waiting for a network. Each non-null entry
 * goes through the inherited doResumeDownload. For an entry whose status is WAITING_NETWORK, that
 * method returns without changing anything when no network is active. Otherwise it sets
 * DOWNLOADING, or WAITING_QUEUE when the concurrent limit is reached. Each non-null entry is then
 * logged and reported through onResumeDownload. A null or empty list only logs.
 */
package me.panpf.download;

import android.app.Application;

import androidx.annotation.NonNull;

import java.util.List;

import me.panpf.download.core.DownloadExecutor;
import me.panpf.download.core.ResponseInfo;
import me.panpf.download.data.Download;
import me.panpf.download.data.DownloadRepository;

public class ResumeAllWaitingNetworkDownloadTask<DOWNLOAD extends Download, NEW_DOWNLOAD extends NewDownload<DOWNLOAD>, RESPONSE_INFO extends ResponseInfo>
        extends ResumeDownloadTask {

    private static final String MODULE = "ResumeAllWaitingNetworkDownload";

    @NonNull
    private FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader;

    ResumeAllWaitingNetworkDownloadTask(@NonNull Application application, @NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader, @NonNull DownloadExecutor<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> executor) {
        // Only run is used, so the key passed to the parent is never looked up.
        super(application, fileDownloader, executor, "");
        this.fileDownloader = fileDownloader;
    }

    @Override
    public void run() {
        DownloadRepository<DOWNLOAD> downloadRepository = fileDownloader.getRepository();

        List<DOWNLOAD> waitingNetworkDownloadList = downloadRepository.listWaitingNetwork();
        if (waitingNetworkDownloadList == null || waitingNetworkDownloadList.isEmpty()) {
            FDLog.im(MODULE, "Not found waiting network data");
            return;
        }

        for (DOWNLOAD download : waitingNetworkDownloadList) {
            if (download != null) {
                super.doResumeDownload(download);

                FDLog.im(MODULE, "Resume download. " + download.getLogInfo());
                fileDownloader.getCallback().onResumeDownload(fileDownloader, download);
            }
        }

        // Reports the size of the fetched list, which also counts null entries and entries left
        // unchanged for lack of a network.
        FDLog.im(MODULE, "Resumed " + waitingNetworkDownloadList.size() + " waiting network data");
    }
}
