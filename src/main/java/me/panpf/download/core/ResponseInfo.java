/*
 * Read-only view of one HTTP response: the status code, header values such as type, length, ETag,
 * location and host, a file name, an optional content range and a JSON form. It is Serializable,
 * so it can travel inside the exceptions that hold it.
 */
package me.panpf.download.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 响应信息
 */
public interface ResponseInfo extends Serializable {

    int getCode();

    @NonNull
    String getContentType();

    long getContentLength();

    @NonNull
    String getEtag();

    @NonNull
    String getLastModified();

    @NonNull
    String getContentDisposition();

    @NonNull
    String getContentLocation();

    @NonNull
    String getLocation();

    @NonNull
    String getHost();

    @NonNull
    String getFileName();

    @Nullable
    ContentRange getContentRange();

    @NonNull
    JSONObject toJson();
}
