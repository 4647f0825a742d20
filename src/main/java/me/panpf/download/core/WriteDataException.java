/*
 * Exception for an IOException while writing downloaded data, with the fixed code WRITE_DATA_ERROR
 * (4024). The message adds the cause and the disk details that preferredDiskInfo returns for the
 * FileDownloader, and the request and response are kept for the getters.
 */
package me.panpf.download.core;

import androidx.annotation.NonNull;

import java.io.IOException;

import me.panpf.download.FileDownloader;
import me.panpf.download.data.Download;

/**
 * 写数据异常
 */
public class WriteDataException extends DownloadException {
    @NonNull
    private Request request;
    @NonNull
    private ResponseInfo responseInfo;

    public WriteDataException(@NonNull Download download, @NonNull FileDownloader fileDownloader, @NonNull Request request, @NonNull ResponseInfo responseInfo, @NonNull IOException e) {
        super(Download.ErrorCode.WRITE_DATA_ERROR, String.format("%s: cause=%s, preferredDiskInfo=%s", download.getLogInfo(), e.toString(), preferredDiskInfo(fileDownloader)), e);
        this.request = request;
        this.responseInfo = responseInfo;
    }

    /**
     * Narrows the return type to IOException by casting, which matches the IOException handed to
     * the constructor as cause.
     */
    @Override
    synchronized public
    @NonNull
    IOException getCause() {
        return (IOException) super.getCause();
    }

    @NonNull
    public Request getRequest() {
        return request;
    }

    @NonNull
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
