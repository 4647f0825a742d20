/*
 * Builds the response-info type in one of two ways: from an HTTP response together with the URL
 * that was requested, or from a JSON object. Both methods must return a non-null value.
 */
package me.panpf.download;

import androidx.annotation.NonNull;

import java.io.IOException;

import me.panpf.download.core.ResponseInfo;

import org.json.JSONObject;

public interface ResponseInfoHelper<RESPONSE_INFO extends ResponseInfo> {

    @NonNull
    RESPONSE_INFO parseResponse(@NonNull HttpStack.Response response, @NonNull String requestUrl) throws IOException;

    @NonNull
    RESPONSE_INFO parseJson(@NonNull JSONObject json);
}
