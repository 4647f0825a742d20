/*
 * Declares the contract for turning the integer codes of a download (error, network type, hidden,
 * control and status values) into readable, never-null names.
 */
package me.panpf.download;

import androidx.annotation.NonNull;

/**
 * 用于将状态码翻译为名称
 */
public interface CodeName {
    @NonNull
    String getErrorCodeName(int errorCode);

    @NonNull
    String getNetworkTypeName(int networkType);

    @NonNull
    String getHiddenName(int hidden);

    @NonNull
    String getControlName(int control);

    @NonNull
    String getStatusName(int status);
}
