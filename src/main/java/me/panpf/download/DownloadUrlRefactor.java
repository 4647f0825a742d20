/*
 * Builds the URL to use for a download from the application context, the DOWNLOAD record and its
 * Downloading state. The lastUrlIsAvailable flag tells an implementation whether the previous URL
 * was usable, and the returned URL must not be null.
 */
package me.panpf.download;

import android.app.Application;

import androidx.annotation.NonNull;

import me.panpf.download.core.Downloading;
import me.panpf.download.core.ResponseInfo;
import me.panpf.download.data.Download;

@SuppressWarnings("unused")
public interface DownloadUrlRefactor<DOWNLOAD extends Download, RESPONSE_INFO extends ResponseInfo> {
    @NonNull
    String refactorUrl(@NonNull Application appContext, @NonNull DOWNLOAD download, @NonNull Downloading<RESPONSE_INFO> downloading, boolean lastUrlIsAvailable);
}
