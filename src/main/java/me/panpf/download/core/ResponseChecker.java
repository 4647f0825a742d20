package me.panpf.download.core;

import android.app.Application;

import androidx.annotation.NonNull;

import me.panpf.download.FileDownloader;
import me.panpf.download.NewDownload;
import me.panpf.download.data.Download;

/**
 * Validates each response before its body is written; throwing stops the download or, with
 * RedirectException, moves it to a new URL.
 */
@SuppressWarnings("RedundantThrows")
public interface ResponseChecker<DOWNLOAD extends Download, NEW_DOWNLOAD extends NewDownload<DOWNLOAD>, RESPONSE_INFO extends ResponseInfo> {

    /**
     * @param context        上下文
     * @param fileDownloader 文件下载器
     * @param download       数据源
     * @param downloading    下载信息
     * @param request        当前请求信息
     * @param responseInfo   当前响应信息
     */
    void check(@NonNull Application context, @NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader,
               @NonNull DOWNLOAD download, @NonNull Downloading<RESPONSE_INFO> downloading,
               @NonNull Request request, @NonNull RESPONSE_INFO responseInfo)
            throws DownloadException, RedirectException;
}
