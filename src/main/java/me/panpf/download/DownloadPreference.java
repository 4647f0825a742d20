/*
 * Getter and setter pairs for the downloading limit, the mobile-data reminder flag, a first
 * download location, and the maximum auto-retry and redirect counts.
 */
package me.panpf.download;

import androidx.annotation.Nullable;

@SuppressWarnings("unused")
public interface DownloadPreference {

    int getDownloadingLimit();

    void setDownloadingLimit(int downloadingLimit);

    boolean isMobileDataRemind();

    void setMobileDataRemind(boolean mobileDataRemind);

    /**
     * May return null, so callers must handle an unset location.
     */
    @Nullable
    String getFirstDownloadLocation();

    void setFirstDownloadLocation(@Nullable String storagePath);

    int getMaxAutoRetryCount();

    void setMaxAutoRetryCount(int maxAutoRetryCount);

    int getMaxRedirectCount();

    void setMaxRedirectCount(int maxRedirectCount);
}
