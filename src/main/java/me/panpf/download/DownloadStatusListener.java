/*
 * Reports a task's new status as an int, identified by its key string.
 */
package me.panpf.download;

import androidx.annotation.NonNull;

@SuppressWarnings("unused")
public interface DownloadStatusListener {
    void onDownloadStatusChanged(@NonNull String key, int status);
}
