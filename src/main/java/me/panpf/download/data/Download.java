/*
 * Describes one download task as a mutable record: source URL and host, remote metadata (length,
 * type, ETag, last modified, MD5), local file path, progress and timing, status, error code, retry
 * and error counts, and user control state. It is Serializable and Parcelable, so it can be stored
 * and passed between Android components. Exceptions in this package build their messages from
 * getLogInfo. The comparators here order tasks by its create, finished and last-operate times.
 */
package me.panpf.download.data;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 下载信息，每个下载任务都对应一个 Download
 */
public interface Download extends Serializable, Parcelable {

    /**
     * Status values step by 10 from 110 to 190. SOURCE retention keeps this annotation out of
     * compiled classes, so getStatus and setStatus deal in plain ints at runtime.
     */
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @Retention(RetentionPolicy.SOURCE)
    @interface Status {
        int WAITING_QUEUE = 110;
        int WAITING_NETWORK = 120;
        int WAITING_WIFI = 130;
        int DOWNLOADING = 140;
        int AUTO_RETRYING = 150;
        int CHECKING = 160;
        int PAUSED = 170;
        int ERROR = 180;
        int SUCCESS = 190;
    }

    /**
     * Library error codes come in bands: 4001–4005 for remote or response problems, 4021–4025 for
     * local storage, 4041–4042 for network and local/record mismatch, and 4099 for unknown. Not
     * every exception uses this table: UnhandledHttpCodeException, ServerErrorException and
     * UrlExpiredException pass a raw HTTP status in the same constructor slot.
     */
    class ErrorCode {
        /**
         * 远端文件发生改变
         */
        public static final int FILE_CHANGED = 4001;

        /**
         * 无法继续下载
         */
        public static final int CANNOT_RESUME = 4002;

        /**
         * 超过重定向最大限制
         */
        public static final int TOO_MANY_REDIRECTS = 4003;

        /**
         * Content-Range异常
         */
        public static final int CONTENT_RANGE_ERROR = 4004;

        /**
         * 服务器在错误判断下返回了html文档
         */
        public static final int ILLEGAL_REDIRECT_TO_HTML = 4005;

        /**
         * 没有sd卡
         */
        public static final int NO_SDCARD = 4021;

        /**
         * 超出存储空间
         */
        public static final int NO_SPACE = 4022;

        /**
         * 文件路径不可用，目录不存在或没有创建文件权限或文件创建失败
         */
        public static final int FILE_ERROR = 4023;

        /**
         * 写数据异常
         */
        public static final int WRITE_DATA_ERROR = 4024;

        /**
         * 未找到下载文件，文件不存在或被删除
         */
        public static final int FILE_LOSE = 4025;

        /**
         * 请求服务器的时候发生网络异常
         */
        public static final int NETWORK_ERROR = 4041;

        /**
         * 本地文件和数据库记录不符合
         */
        public static final int LOCAL_FILE_LENGTH_ERROR = 4042;

        /**
         * 未知异常
         */
        public static final int UNKNOWN_ERROR = 4099;
    }

    /**
     * User control flags are 0 for none, 1 for paused and 2 for canceled; like Status, this
     * annotation is kept only in source.
     */
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @Retention(RetentionPolicy.SOURCE)
    @interface UserControl {
        int NONE = 0;

        int PAUSED = 1;

        int CANCELED = 2;
    }

    @NonNull
    String getKey();

    @NonNull
    String getFileUrl();

    void setFileUrl(@NonNull String fileUrl);

    @Nullable
    String getFileUrlHost();

    void setFileUrlHost(@Nullable String host);

    @Nullable
    String getFileMD5();

    void setFileMD5(@Nullable String md5);

    long getFileLength();

    void setFileLength(long length);

    @Nullable
    String getContentType();

    void setContentType(@Nullable String contentType);

    long getContentLength();

    void setContentLength(long contentLength);

    @Nullable
    String getEtag();

    void setEtag(@Nullable String etag);

    @Nullable
    String getRemoteLastModified();

    void setRemoteLastModified(@Nullable String lastModified);

    boolean isRequiredWifiNetwork();

    void setRequiredWifiNetwork(boolean requiredWifiNetwork);

    boolean isHidden();

    void setHidden(boolean hidden);

    int getDownloaderVersion();

    void setDownloaderVersion(int downloaderVersion);

    long getCreateTime();

    void setCreateTime(long createTime);

    long getFinishedTime();

    void setFinishedTime(long finishedTime);

    @Status
    int getStatus();

    void setStatus(@Status int status);

    int getErrorCode();

    void setErrorCode(int errorCode);

    @UserControl
    int getUserControl();

    void setUserControl(@UserControl int userControl);

    @Nullable
    String getFilePath();

    void setFilePath(@Nullable String filePath);

    long getTotalTime();

    void setTotalTime(long totalTime);

    int getRetryCount();

    void setRetryCount(int retryTimes);

    int getErrorCount();

    void setErrorCount(int errorCount);

    long getCompletedLength();

    void setCompletedLength(long completedLength);

    @Nullable
    String getLastRequestUrl();

    void setLastRequestUrl(@Nullable String lastRequestUrl);

    @Nullable
    String getLastRequestUrlHost();

    void setLastRequestUrlHost(@Nullable String lastRequestUrlHost);

    @Nullable
    String getRequests();

    void setRequests(@Nullable String requests);

    long getLastOperateTime();

    void setLastOperateTime(long lastOperateTime);


    /**
     * 重新下载的时候重置属性的
     */
    void onResetFrom(@NonNull Download download);

    /**
     * 再次下载前的回调
     */
    void onAgainDownload(@Nullable Bundle params);

    /**
     * 重试下载前的回调
     */
    void onRetryDownload(@Nullable Bundle params);

    /**
     * Summary string that starts the messages of ServerErrorException, UrlExpiredException and the
     * other exceptions here, and is appended to each response-check log line.
     */
    @NonNull
    String getLogInfo();
}
