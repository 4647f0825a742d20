/*
 * Holds one entry of a download's request history: the time it was created, the request sent, and
 * a response or error text added later through setters. Entries are written with toJson and
 * rebuilt as a list by parseArray. For each entry, parseArray works out whether the stored request
 * was partial or full, and it hands response parsing to the downloader's response-info helper.
 * Malformed input yields an empty list rather than an exception.
 */
package me.panpf.download.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.panpf.download.FileDownloader;
import me.panpf.download.NewDownload;
import me.panpf.download.data.Download;
import me.panpf.javax.lang.Stringx;
import me.panpf.javax.util.Datex;
import me.panpf.jsonx.Jsonx;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnceRequest<RESPONSE_INFO extends ResponseInfo> implements Serializable {

    /**
     * Millisecond timestamp text made by Datex in the US locale. It is kept as text and never
     * parsed back into a number.
     */
    @NonNull
    private String time;
    @Nullable
    private Request request;
    @Nullable
    private RESPONSE_INFO responseInfo;
    @Nullable
    private String errorInfo;

    /**
     * Package-private, so only this package can create a new record. The time is taken when the
     * object is constructed.
     */
    OnceRequest(@Nullable Request request) {
        this.time = Datex.formatYMDHMSM(System.currentTimeMillis(), Locale.US);
        this.request = request;
    }

    /**
     * Used by parseArray to restore a stored record with its original time, response and error
     * text.
     */
    private OnceRequest(@NonNull String time, @Nullable Request request, @Nullable RESPONSE_INFO responseInfo, @Nullable String errorInfo) {
        this.time = time;
        this.request = request;
        this.responseInfo = responseInfo;
        this.errorInfo = errorInfo;
    }

    @NonNull
    public static <DOWNLOAD extends Download, NEW_DOWNLOAD extends NewDownload<DOWNLOAD>, RESPONSE_INFO extends ResponseInfo> List<OnceRequest<RESPONSE_INFO>> parseArray(
            @NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader, @Nullable String arrays) {
        // When Jsonx.isEmpty reports the text as empty, a new empty list is returned instead of
        // null.
        if (Jsonx.isEmpty(arrays)) {
            return new ArrayList<>(0);
        }

        try {
            JSONArray jsonArray = new JSONArray(arrays);
            List<OnceRequest<RESPONSE_INFO>> requests = new ArrayList<>(jsonArray.length());
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject jsonObject = jsonArray.getJSONObject(index);
                String time = jsonObject.getString("time");
                JSONObject requestObject = jsonObject.optJSONObject("request");
                // PartialRequest.parseJson returns null unless "startIndex" is present, so trying
                // it first and falling back to FullRequest separates the two kinds. If "request"
                // is absent, both return null and the record keeps a null request.
                Request request = PartialRequest.parseJson(requestObject);
                if (request == null) {
                    request = FullRequest.parseJson(requestObject);
                }
                // Stays null for entries without a "response" object.
                @SuppressWarnings("UnusedAssignment") RESPONSE_INFO responseInfo = null;
                JSONObject responseJson = jsonObject.optJSONObject("response");
                if (responseJson != null) {
                    responseInfo = fileDownloader.getResponseInfoHelper().parseJson(responseJson);
                }
                // "throwable" is the key toJson writes, and "throwableString" is read when it is
                // missing. With null as the fallback, a record with neither key gets null.
                String throwable = jsonObject.optString("throwable", null);
                if (throwable == null) {
                    throwable = jsonObject.optString("throwableString", null);
                }
                requests.add(new OnceRequest<>(time, request, responseInfo, throwable));
            }
            return requests;
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>(0);
        }
    }

    @NonNull
    public String getTime() {
        return time;
    }

    @Nullable
    public Request getRequest() {
        return request;
    }

    @Nullable
    public RESPONSE_INFO getResponseInfo() {
        return responseInfo;
    }

    /**
     * Fills in the outcome after the record is created; the constructor used for new records
     * leaves the response and error null.
     */
    public void setResponseInfo(@NonNull RESPONSE_INFO responseInfo) {
        this.responseInfo = responseInfo;
    }

    public void setErrorInfo(@NonNull String errorInfo) {
        this.errorInfo = errorInfo;
    }

    @NonNull
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", time);
            if (request != null) {
                jsonObject.put("request", request.toJson());
            }
            if (responseInfo != null) {
                jsonObject.put("response", responseInfo.toJson());
            }
            // An empty error text is left out, so after a round trip it reads back as null.
            if (Stringx.isNotNullOrEmpty(errorInfo)) {
                jsonObject.put("throwable", errorInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
