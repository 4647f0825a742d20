/*
 * Resumes every download that the repository lists as not yet successful, in a single run. Each
 * non-null entry goes through the inherited doResumeDownload, so it passes the same network and
 * concurrent-limit checks as a single resume. It is then logged and reported through the
 * onResumeDownload callback. A null or empty list ends the run after one log line.
 */
package me.panpf.download;

import android.app.Application;

import androidx.annotation.NonNull;

import java.util.List;

import me.panpf.download.core.DownloadExecutor;
import me.panpf.download.core.ResponseInfo;
import me.panpf.download.data.Download;
import me.panpf.download.data.DownloadRepository;

public class ResumeAllDownloadTask<DOWNLOAD extends Download, NEW_DOWNLOAD extends NewDownload<DOWNLOAD>, RESPONSE_INFO extends ResponseInfo>
        extends ResumeDownloadTask {

    private static final String MODULE = "ResumeAllDownload";

    @NonNull
    private FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader;

    ResumeAllDownloadTask(@NonNull Application application, @NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader, @NonNull DownloadExecutor<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> executor) {
        // run is overridden, so the parent's per-key lookup is never used and the key passed here
        // is not read.
        super(application, fileDownloader, executor, "");
        this.fileDownloader = fileDownloader;
    }

    @Override
    public void run() {
        DownloadRepository<DOWNLOAD> downloadRepository = fileDownloader.getRepository();

        List<DOWNLOAD> resumeableDownloadList = downloadRepository.listNotSuccess();
        if (resumeableDownloadList == null || resumeableDownloadList.isEmpty()) {
            FDLog.im(MODULE, "Not found no finished download data");
            return;
        }

        for (DOWNLOAD download : resumeableDownloadList) {
            if (download != null) {
                super.doResumeDownload(download);

                FDLog.im(MODULE, "Resume download. " + download.getLogInfo());
                // The callback fires even when doResumeDownload returned early because no network
                // was active and the record was left unchanged.
                fileDownloader.getCallback().onResumeDownload(fileDownloader, download);
            }
        }

        FDLog.im(MODULE, "Resumed " + resumeableDownloadList.size() + " no finished download data");
    }
}
