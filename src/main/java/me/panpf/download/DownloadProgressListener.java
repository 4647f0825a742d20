/*
 * Reports progress by task key, with the total and completed lengths passed as separate longs.
 */
package me.panpf.download;

import androidx.annotation.NonNull;

@SuppressWarnings("unused")
public interface DownloadProgressListener {
    void onDownloadProgressChanged(@NonNull String taskKey, long totalLength, long completedLength);
}
