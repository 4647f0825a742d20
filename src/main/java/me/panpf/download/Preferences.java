/*
 * Declares the download settings that are kept between runs, each as a getter and setter pair: the
 * concurrent download limit, the mobile-data reminder flag, background running, the preferred
 * download directory path, and the maximum automatic retry and redirect counts.
 */
package me.panpf.download;

import androidx.annotation.Nullable;

/**
 * isAllowRunningInBackground takes the caller's fallback, so the default for that flag is chosen
 * on each call, not by the implementation.
 */
public interface Preferences {
    /**
     * 获取下载个数限制
     */
    int getDownloadingLimit();

    /**
     * 设置下载个数限制
     */
    void setDownloadingLimit(int downloadingLimit);

    /**
     * 是否提示移动网络下载
     */
    boolean isMobileDataRemind();

    /**
     * 设置是否提示移动网络下载
     */
    void setMobileDataRemind(boolean mobileDataRemind);

    /**
     * 是否允许下载在后台运行
     */
    boolean isAllowRunningInBackground(boolean defaultValue);

    /**
     * 设置是否允许下载在后台运行
     */
    void setAllowRunningInBackground(boolean runInBackground);

    /**
     * 获取首选的磁盘路径，用于新任务选择下载目录
     */
    @Nullable
    String getFirstDownloadLocation();

    /**
     * 设置首选的磁盘路径，用于新任务选择下载目录
     */
    void setFirstDownloadLocation(@Nullable String downloadDir);

    /**
     * 获取最大自动重试次数
     */
    int getMaxAutoRetryCount();

    /**
     * 设置最大自动重试次数
     */
    void setMaxAutoRetryCount(int maxAutoRetryCount);

    /**
     * 获取最大重定向次数
     */
    int getMaxRedirectCount();

    /**
     * 设置最大重定向次数
     */
    void setMaxRedirectCount(int maxRedirectCount);
}
