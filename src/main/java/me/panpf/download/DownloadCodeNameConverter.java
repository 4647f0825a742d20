/*
 * Maps integer error, user-control and status codes to readable names, and each method must return
 * a non-null String.
 */
package me.panpf.download;

import androidx.annotation.NonNull;

@SuppressWarnings("unused")
public interface DownloadCodeNameConverter {
    @NonNull
    String getErrorCodeName(int errorCode);

    @NonNull
    String getUserControlName(int userControlCode);

    @NonNull
    String getStatusName(int statusCode);
}
