/*
 * Stores the download settings in one private SharedPreferences file. Each value is read with a
 * fixed default and written with apply(), so a later read sees it at once while the disk write
 * happens asynchronously.
 */
package me.panpf.download;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class PreferencesImpl implements Preferences {
    @NonNull
    private SharedPreferences preferences;

    public PreferencesImpl(@NonNull Application application) {
        // All keys live in this single private file, so every getter and setter below shares the
        // same store.
        this.preferences = application.getSharedPreferences("me.panpf.download", Context.MODE_PRIVATE);
    }

    @Override
    public int getDownloadingLimit() {
        // Defaults to 2 concurrent downloads until a positive value has been stored.
        return preferences.getInt("download_downloading_limit", 2);
    }

    @Override
    public void setDownloadingLimit(int downloadingLimit) {
        // A zero or negative limit is ignored, so the previous value, or the default of 2, stays
        // in effect; the retry and redirect setters follow the same rule.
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
    public boolean isAllowRunningInBackground(boolean defaultValue) {
        // No default is stored here: the caller's defaultValue is returned until
        // setAllowRunningInBackground has run once.
        return preferences.getBoolean("download_allow_running_in_background", defaultValue);
    }

    @Override
    public void setAllowRunningInBackground(boolean allowRunningInBackground) {
        preferences.edit().putBoolean("download_allow_running_in_background", allowRunningInBackground).apply();
    }

    @Override
    public String getFirstDownloadLocation() {
        // Null until a location has been set.
        return preferences.getString("download_first_download_location", null);
    }

    @Override
    public void setFirstDownloadLocation(String downloadLocation) {
        // SharedPreferences treats putString with null as removing the key, so passing null clears
        // the preference and the getter returns null again.
        preferences.edit().putString("download_first_download_location", downloadLocation).apply();
    }

    @Override
    public int getMaxAutoRetryCount() {
        return preferences.getInt("download_max_auto_retry_count", 2);
    }

    @Override
    public void setMaxAutoRetryCount(int maxAutoRetryCount) {
        if (maxAutoRetryCount > 0) {
            preferences.edit().putInt("download_max_auto_retry_count", maxAutoRetryCount).apply();
        }
    }

    @Override
    public int getMaxRedirectCount() {
        // Defaults to 10 redirects.
        return preferences.getInt("download_max_redirect_count", 10);
    }

    @Override
    public void setMaxRedirectCount(int maxRedirectCount) {
        if (maxRedirectCount > 0) {
            preferences.edit().putInt("download_max_redirect_count", maxRedirectCount).apply();
        }
    }
}
