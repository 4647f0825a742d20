/*
 * Reports a finished download only by its non-null task key string.
 */
package me.panpf.download;

import androidx.annotation.NonNull;

@SuppressWarnings("unused")
public interface DownloadFinishedListener {
    void onDownloadFinished(@NonNull String taskKey);
}
