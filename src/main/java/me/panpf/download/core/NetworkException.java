/*
 * Wraps an IOException from a request, tagged NETWORK_ERROR, together with the request and a
 * caller-supplied type string.
 */
package me.panpf.download.core;

import androidx.annotation.NonNull;

import java.io.IOException;

import me.panpf.download.data.Download;

public class NetworkException extends DownloadException {

    @NonNull
    private Request request;
    @NonNull
    private String type;

    public NetworkException(@NonNull Download download, @NonNull Request request, @NonNull String type, @NonNull IOException cause) {
        super(Download.ErrorCode.NETWORK_ERROR, String.format("%s: request=%s, type=%s, case=%s",
                download.getLogInfo(), request.toString(), type, cause.toString()), cause);
        this.request = request;
        this.type = type;
    }

    /**
     * The cast holds because the constructor only accepts an IOException as the cause, and
     * Throwable cannot replace a cause set in the constructor.
     */
    @Override
    @SuppressWarnings("SynchronizeOnNonFinalField")
    @NonNull
    public synchronized IOException getCause() {
        //noinspection ConstantConditions
        return (IOException) super.getCause();
    }

    @NonNull
    public Request getRequest() {
        return request;
    }

    @NonNull
    public String getType() {
        return type;
    }

    /**
     * This override and redispatch return NetworkException, so calls can be chained without losing
     * the type. The cast assumes the superclass returns this same object.
     */
    @NonNull
    @Override
    public NetworkException hopeAutoRetry() {
        return (NetworkException) super.hopeAutoRetry();
    }

    @NonNull
    @Override
    public NetworkException redispatch() {
        return (NetworkException) super.redispatch();
    }
}
