/*
 * Per-download state kept while a download runs: the download, its optional progress notification,
 * and the figures the progress loop uses to compute speed (last reported length and time, and the
 * latest speed). Notification calls do nothing for hidden downloads. A notification is created
 * only when a factory was given.
 */
package me.panpf.download.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import me.panpf.download.DownloadNotificationFactory;
import me.panpf.download.ProgressNotification;
import me.panpf.download.data.Download;

/**
 * 记录一个正在下载的{@link Download}的进度通知和速度信息
 */
public class DownloadingHolder<DOWNLOAD extends Download> {

    @NonNull
    private DOWNLOAD download;
    @Nullable
    private DownloadNotificationFactory<DOWNLOAD> notificationFactory;
    /**
     * Created on the first showNotification and never cleared here. After dismissNotification, a
     * later showNotification does not create or show it again.
     */
    @Nullable
    private ProgressNotification notification;

    /**
     * Bytes per second, written by the progress loop; 0 also marks a download the loop has
     * reported as stalled.
     */
    private long speed;
    private long lastNotifyProgressCompletedLength;
    /**
     * Starts at 0, so the first progress round sees a gap over 1.5 s and reports speed 0.
     */
    private long lastNotifyProgressTime;

    public DownloadingHolder(@NonNull DOWNLOAD download, @Nullable DownloadNotificationFactory<DOWNLOAD> notificationFactory) {
        this.download = download;
        this.notificationFactory = notificationFactory;
    }

    /**
     * 显示通知
     */
    public void showNotification() {
        // The null check on notification means repeated calls create and show at most one
        // notification.
        if (!download.isHidden() && notificationFactory != null && notification == null) {
            notification = notificationFactory.createProgressNotification(this);
            notification.show();
        }
    }

    /**
     * 取消通知
     */
    public void dismissNotification() {
        if (!download.isHidden() && notification != null) {
            notification.dismiss();
        }
    }

    /**
     * 更新通知
     */
    public void updateNotification() {
        if (!download.isHidden() && notification != null) {
            notification.updateProgress();
        }
    }

    @NonNull
    public DOWNLOAD getDownload() {
        return download;
    }

    /**
     * 获取当前下载的实时速度
     */
    public long getSpeed() {
        return speed;
    }

    /**
     * 设置当前下载的实时速度
     */
    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public long getLastNotifyProgressCompletedLength() {
        return lastNotifyProgressCompletedLength;
    }

    public void setLastNotifyProgressCompletedLength(long lastNotifyProgressCompletedLength) {
        this.lastNotifyProgressCompletedLength = lastNotifyProgressCompletedLength;
    }

    public long getLastNotifyProgressTime() {
        return lastNotifyProgressTime;
    }

    public void setLastNotifyProgressTime(long lastNotifyProgressTime) {
        this.lastNotifyProgressTime = lastNotifyProgressTime;
    }
}
