/*
 * Error tagged NO_SDCARD that keeps the request and response involved. Its message adds storage
 * details read through the context at construction time.
 */
package me.panpf.download.core;

import android.content.Context;

import androidx.annotation.NonNull;

import me.panpf.download.data.Download;

public class NoSdcardException extends DownloadException {

    @NonNull
    private Request request;
    @NonNull
    private ResponseInfo responseInfo;

    public NoSdcardException(@NonNull Context context, @NonNull Download download, @NonNull Request request, @NonNull ResponseInfo responseInfo) {
        super(Download.ErrorCode.NO_SDCARD, String.format("%s: storageInfo=%s", download.getLogInfo(), storageInfo(context)));
        this.request = request;
        this.responseInfo = responseInfo;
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
