package me.panpf.download;

import androidx.annotation.NonNull;

import me.panpf.download.core.DownloadingHolder;
import me.panpf.download.data.Download;

@SuppressWarnings("unused")
public interface DownloadNotificationFactory<DOWNLOAD extends Download> {
    /**
     * Create a task initiated progress notification
     *
     * @param holder task holder
     */
    @NonNull
    ProgressNotification createProgressNotification(@NonNull DownloadingHolder<DOWNLOAD> holder);
}
