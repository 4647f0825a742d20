/*
 * Copies a download's completed length and content length at construction, so later changes to the
 * download do not show in it; the total is contentLength, not fileLength.
 */
package me.panpf.download.core;

import androidx.annotation.NonNull;

import me.panpf.download.data.Download;

/**
 * A snapshot of a download's completed and total (content) length.
 */
public class Progress {

    private final long completedLength;
    private final long totalLength;

    public Progress(@NonNull Download download) {
        this.completedLength = download.getCompletedLength();
        this.totalLength = download.getContentLength();
    }

    public long getCompletedLength() {
        return completedLength;
    }

    public long getTotalLength() {
        return totalLength;
    }
}
