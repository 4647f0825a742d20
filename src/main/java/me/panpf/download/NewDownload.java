package me.panpf.download;

import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import me.panpf.download.data.Download;

/**
 * Describes a download request before it becomes a stored download; getKey is the repository key.
 */
public interface NewDownload<DOWNLOAD extends Download> extends Parcelable {

    @NonNull
    String getKey();

    @NonNull
    String getFileUrl();

    @Nullable
    String getFileUrlHost();

    @Nullable
    String getFileMD5();

    long getFileLength();

    boolean isHidden();

    @NonNull
    NewDownload setHidden(boolean hidden);

    boolean isRequiredWifiNetwork();

    @NonNull
    NewDownload setRequiredWifiNetwork(boolean requiredWifiNetwork);

    @NonNull
    DOWNLOAD toDownload();

    @NonNull
    String getLogInfo();
}
