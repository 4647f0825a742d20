/*
 * A mutable download record in which every field has a plain getter and setter, except key, which
 * the constructor fixes. setStatus also stamps lastOperateTime with the current time. onResetFrom
 * copies every field but key from another record. onAgainDownload and onRetryDownload both take an
 * optional new url from a bundle through applyNewUrl. Parceling writes the whole object as one
 * serializable value, which CREATOR reads back.
 */
package me.panpf.download.example;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import me.panpf.download.data.Download;

/**
 * The caller's download record: plain fields. A bundle given to download again or retry may carry
 * a new "fileUrl".
 */
public class SimpleDownload implements Download {

    /**
     * Reads the record back as a single serialized object, the counterpart of writeToParcel,
     * rather than rebuilding it field by field.
     */
    public static final Creator<SimpleDownload> CREATOR = new Creator<SimpleDownload>() {
        @Override
        public SimpleDownload createFromParcel(Parcel in) {
            return (SimpleDownload) in.readSerializable();
        }

        @Override
        public SimpleDownload[] newArray(int size) {
            return new SimpleDownload[size];
        }
    };

    /**
     * The record's identity: the memory repository maps on it, and onResetFrom leaves it
     * untouched.
     */
    @NonNull
    private final String key;
    @NonNull
    private String fileUrl;
    private String fileUrlHost;
    private String fileMD5;
    private long fileLength;
    private String contentType;
    private long contentLength;
    private String etag;
    private String remoteLastModified;
    private boolean requiredWifiNetwork;
    private boolean hidden;
    private int downloaderVersion;
    private long createTime;
    private long finishedTime;
    private int status;
    private int errorCode;
    private int userControl;
    private String filePath;
    private long totalTime;
    private int retryCount;
    private int errorCount;
    /**
     * Progress reads this together with contentLength, taking completedLength as done and
     * contentLength, not fileLength, as the total.
     */
    private long completedLength;
    private String lastRequestUrl;
    private String lastRequestUrlHost;
    private String requests;
    private long lastOperateTime;

    /**
     * Only key and url are set; numbers start at 0, flags at false and the other strings at null,
     * so status, for example, is 0 until setStatus is called.
     */
    public SimpleDownload(@NonNull String key, @NonNull String fileUrl) {
        this.key = key;
        this.fileUrl = fileUrl;
    }

    @NonNull
    @Override
    public String getKey() {
        return key;
    }

    @NonNull
    @Override
    public String getFileUrl() {
        return fileUrl;
    }

    @Override
    public void setFileUrl(@NonNull String fileUrl) {
        this.fileUrl = fileUrl;
    }

    @Nullable
    @Override
    public String getFileUrlHost() {
        return fileUrlHost;
    }

    @Override
    public void setFileUrlHost(@Nullable String host) {
        this.fileUrlHost = host;
    }

    @Nullable
    @Override
    public String getFileMD5() {
        return fileMD5;
    }

    @Override
    public void setFileMD5(@Nullable String md5) {
        this.fileMD5 = md5;
    }

    @Override
    public long getFileLength() {
        return fileLength;
    }

    @Override
    public void setFileLength(long length) {
        this.fileLength = length;
    }

    @Nullable
    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public void setContentType(@Nullable String contentType) {
        this.contentType = contentType;
    }

    @Override
    public long getContentLength() {
        return contentLength;
    }

    @Override
    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    @Nullable
    @Override
    public String getEtag() {
        return etag;
    }

    @Override
    public void setEtag(@Nullable String etag) {
        this.etag = etag;
    }

    @Nullable
    @Override
    public String getRemoteLastModified() {
        return remoteLastModified;
    }

    @Override
    public void setRemoteLastModified(@Nullable String lastModified) {
        this.remoteLastModified = lastModified;
    }

    @Override
    public boolean isRequiredWifiNetwork() {
        return requiredWifiNetwork;
    }

    @Override
    public void setRequiredWifiNetwork(boolean requiredWifiNetwork) {
        this.requiredWifiNetwork = requiredWifiNetwork;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public int getDownloaderVersion() {
        return downloaderVersion;
    }

    @Override
    public void setDownloaderVersion(int downloaderVersion) {
        this.downloaderVersion = downloaderVersion;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public long getFinishedTime() {
        return finishedTime;
    }

    @Override
    public void setFinishedTime(long finishedTime) {
        this.finishedTime = finishedTime;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
        // Each status change also records the time, so lastOperateTime follows the latest
        // setStatus unless setLastOperateTime or onResetFrom overwrites it afterwards.
        this.lastOperateTime = System.currentTimeMillis();
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public int getUserControl() {
        return userControl;
    }

    @Override
    public void setUserControl(int userControl) {
        this.userControl = userControl;
    }

    @Nullable
    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public void setFilePath(@Nullable String filePath) {
        this.filePath = filePath;
    }

    @Override
    public long getTotalTime() {
        return totalTime;
    }

    @Override
    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public void setRetryCount(int retryTimes) {
        this.retryCount = retryTimes;
    }

    @Override
    public int getErrorCount() {
        return errorCount;
    }

    @Override
    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    @Override
    public long getCompletedLength() {
        return completedLength;
    }

    @Override
    public void setCompletedLength(long completedLength) {
        this.completedLength = completedLength;
    }

    @Nullable
    @Override
    public String getLastRequestUrl() {
        return lastRequestUrl;
    }

    @Override
    public void setLastRequestUrl(@Nullable String lastRequestUrl) {
        this.lastRequestUrl = lastRequestUrl;
    }

    @Nullable
    @Override
    public String getLastRequestUrlHost() {
        return lastRequestUrlHost;
    }

    @Override
    public void setLastRequestUrlHost(@Nullable String lastRequestUrlHost) {
        this.lastRequestUrlHost = lastRequestUrlHost;
    }

    @Nullable
    @Override
    public String getRequests() {
        return requests;
    }

    @Override
    public void setRequests(@Nullable String requests) {
        this.requests = requests;
    }

    @Override
    public long getLastOperateTime() {
        return lastOperateTime;
    }

    @Override
    public void setLastOperateTime(long lastOperateTime) {
        this.lastOperateTime = lastOperateTime;
    }

    /**
     * Takes on another record's state field by field; key is final and stays as it was.
     */
    @Override
    public void onResetFrom(@NonNull Download download) {
        fileUrl = download.getFileUrl();
        fileUrlHost = download.getFileUrlHost();
        fileMD5 = download.getFileMD5();
        fileLength = download.getFileLength();
        contentType = download.getContentType();
        contentLength = download.getContentLength();
        etag = download.getEtag();
        remoteLastModified = download.getRemoteLastModified();
        requiredWifiNetwork = download.isRequiredWifiNetwork();
        hidden = download.isHidden();
        downloaderVersion = download.getDownloaderVersion();
        createTime = download.getCreateTime();
        finishedTime = download.getFinishedTime();
        // Assigned directly, not through setStatus, so lastOperateTime below comes from the source
        // record instead of the clock.
        status = download.getStatus();
        errorCode = download.getErrorCode();
        userControl = download.getUserControl();
        filePath = download.getFilePath();
        totalTime = download.getTotalTime();
        retryCount = download.getRetryCount();
        errorCount = download.getErrorCount();
        completedLength = download.getCompletedLength();
        lastRequestUrl = download.getLastRequestUrl();
        lastRequestUrlHost = download.getLastRequestUrlHost();
        requests = download.getRequests();
        lastOperateTime = download.getLastOperateTime();
    }

    @Override
    public void onAgainDownload(@Nullable Bundle params) {
        // Download again and retry share applyNewUrl, so both treat the bundle the same way and
        // change nothing but the url.
        applyNewUrl(params);
    }

    @Override
    public void onRetryDownload(@Nullable Bundle params) {
        applyNewUrl(params);
    }

    /**
     * Replaces fileUrl with the bundle's "fileUrl" string, while a null bundle or a bundle without
     * that entry keeps the current url. For example, AgainRetryTest's bundle pointing at
     * /v2/doc.pdf moves the record off /v1/doc.pdf.
     */
    private void applyNewUrl(@Nullable Bundle params) {
        String newUrl = params != null ? params.getString("fileUrl") : null;
        if (newUrl != null) {
            fileUrl = newUrl;
        }
    }

    @NonNull
    @Override
    public String getLogInfo() {
        // Gives only key, status and url, so a fresh record with key doc reads
        // SimpleDownload{key=doc, status=0, url= followed by its url}.
        return "SimpleDownload{key=" + key + ", status=" + status + ", url=" + fileUrl + "}";
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole record as one serialized value, and CREATOR has to read it back the
        // same way.
        dest.writeSerializable(this);
    }
}
