/*
 * Checked exception that wraps the causing throwable and carries the status code a paused download
 * should switch to.
 */
package me.panpf.download.core;

import androidx.annotation.NonNull;

/**
 * 下载被自动暂停时抛出，携带暂停后要切换到的新状态
 */
public class AutoPausedException extends Exception {

    private int newStatus;

    public AutoPausedException(int newStatus, @NonNull Throwable throwable) {
        super(throwable);
        this.newStatus = newStatus;
    }

    public int getNewStatus() {
        return newStatus;
    }
}
