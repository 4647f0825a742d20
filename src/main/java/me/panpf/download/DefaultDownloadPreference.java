/*
 * Stores the downloader's user settings in a private SharedPreferences file: the
 * concurrent-download limit, the mobile-data reminder flag, the first download location, and the
 * limits on automatic retries and redirects. Each getter reads a fixed key and falls back to a
 * built-in default when the key is unset. The integer setters ignore values of zero or below.
 * Writes use apply(), so a getter called straight after a setter already sees the new value in
 * memory while the disk write finishes in the background.
 */
package me.panpf.download;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * SharePreferences 实现的 {@link DownloadPreference}，其保存的文件名为 <code>me.panpf.download</code>
 */
@SuppressWarnings("WeakerAccess")
public class DefaultDownloadPreference implements DownloadPreference {

    @NonNull
    private SharedPreferences preferences;

    @SuppressWarnings("WeakerAccess")
    public DefaultDownloadPreference(@NonNull Application application) {
        // The file is private to the app and shared by every instance created with the same
        // Application.
        preferences = application.getSharedPreferences("me.panpf.download", Context.MODE_PRIVATE);
    }

    @Override
    public int getDownloadingLimit() {
        // Defaults to 2 concurrent downloads when nothing has been saved.
        return preferences.getInt("download_downloading_limit", 2);
    }

    @Override
    public void setDownloadingLimit(int downloadingLimit) {
        // Zero or negative values are dropped silently; e.g. setDownloadingLimit(0) on a fresh
        // install leaves getDownloadingLimit() at 2.
        if (downloadingLimit > 0) {
            preferences.edit().putInt("download_downloading_limit", downloadingLimit).apply();
        }
    }

    @Override
    public boolean isMobileDataRemind() {
        return preferences.getBoolean("download_mobile_data_remind", true);
    }

    @Override
    public void setMobileDataRemind(boolean mobileDataRemind) {
        preferences.edit().putBoolean("download_mobile_data_remind", mobileDataRemind).apply();
    }

    @Override
    public String getFirstDownloadLocation() {
        // Returns null until a location has been saved.
        return preferences.getString("download_first_download_location", null);
    }

    @Override
    public void setFirstDownloadLocation(String firstDownloadLocation) {
        // The value is stored unchecked; passing null removes the key, so the getter returns null
        // again.
        preferences.edit().putString("download_first_download_location", firstDownloadLocation).apply();
    }

    @Override
    public int getMaxAutoRetryCount() {
        return preferences.getInt("download_max_auto_retry_count", 2);
    }

    @Override
    public void setMaxAutoRetryCount(int maxAutoRetryCount) {
        // Same rule as the downloading limit: values below 1 are ignored and the default of 2
        // stays in force.
        if (maxAutoRetryCount > 0) {
            preferences.edit().putInt("download_max_auto_retry_count", maxAutoRetryCount).apply();
        }
    }

    @Override
    public int getMaxRedirectCount() {
        // Up to 10 redirects are allowed when no value is stored.
        return preferences.getInt("download_max_redirect_count", 10);
    }

    @Override
    public void setMaxRedirectCount(int maxRedirectCount) {
        if (maxRedirectCount > 0) {
            preferences.edit().putInt("download_max_redirect_count", maxRedirectCount).apply();
        }
    }
}
