/*
 * Stores the download settings in a private SharedPreferences file named "me.panpf.download". Each
 * getter reads one key with a fixed or caller-given default. Each setter writes through
 * edit().apply(), which updates the in-memory values at once and saves to disk in the background.
 * The three integer setters ignore values of zero or below, so those keys are only ever set to
 * positive numbers through this class.
 */
package me.panpf.download;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * Download Preference implementation
 */
public class DownloadPreferenceImpl implements DownloadPreference, Preferences {

    /**
     * Obtained once in the constructor and shared by every getter and setter.
     */
    @NonNull
    private SharedPreferences preferences;

    public DownloadPreferenceImpl(@NonNull Application application) {
        // MODE_PRIVATE keeps the file readable only by this app.
        this.preferences = application.getSharedPreferences("me.panpf.download", Context.MODE_PRIVATE);
    }

    @Override
    public int getDownloadingLimit() {
        // Returns 2 until a positive limit has been saved.
        return preferences.getInt("download_downloading_limit", 2);
    }

    @Override
    public void setDownloadingLimit(int downloadingLimit) {
        // A call such as setDownloadingLimit(0) or setDownloadingLimit(-1) leaves the stored value
        // unchanged.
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

    /**
     * Unlike the other getters, the fallback comes from the caller, so different callers can get
     * different answers before the key is first written.
     */
    @Override
    public boolean isAllowRunningInBackground(boolean defaultValue) {
        return preferences.getBoolean("download_allow_running_in_background", defaultValue);
    }

    @Override
    public void setAllowRunningInBackground(boolean allowRunningInBackground) {
        preferences.edit().putBoolean("download_allow_running_in_background", allowRunningInBackground).apply();
    }

    @Override
    public String getFirstDownloadLocation() {
        // Returns null until a location has been saved.
        return preferences.getString("download_first_download_location", null);
    }

    @Override
    public void setFirstDownloadLocation(String firstDownloadLocation) {
        // Passing null to putString removes the key, so the next read returns null again.
        preferences.edit().putString("download_first_download_location", firstDownloadLocation).apply();
    }

    @Override
    public int getMaxAutoRetryCount() {
        return preferences.getInt("download_max_auto_retry_count", 2);
    }

    @Override
    public void setMaxAutoRetryCount(int maxAutoRetryCount) {
        // Same guard as the downloading limit: 0 cannot be stored, so at least one retry stays in
        // effect.
        if (maxAutoRetryCount > 0) {
            preferences.edit().putInt("download_max_auto_retry_count", maxAutoRetryCount).apply();
        }
    }

    @Override
    public int getMaxRedirectCount() {
        // Defaults to 10. Like the other integer setters, the setter keeps only values above zero.
        return preferences.getInt("download_max_redirect_count", 10);
    }

    @Override
    public void setMaxRedirectCount(int maxRedirectCount) {
        if (maxRedirectCount > 0) {
            preferences.edit().putInt("download_max_redirect_count", maxRedirectCount).apply();
        }
    }
}
