/*
 * Describes a ranged request: URL, optional replacement host, start and end offsets, and the total
 * content length. Its JSON always carries "startIndex", which parseJson uses to tell it apart from
 * a full request. Completion and remaining length are computed from startIndex and contentLength
 * only.
 */
package me.panpf.download.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import me.panpf.download.Utils;
import me.panpf.javax.lang.Stringx;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class PartialRequest implements Request {

    @NonNull
    private String url;
    @Nullable
    private String host;
    private long startIndex;
    private long endIndex;
    private long contentLength;

    /**
     * @param url           请求地址，包含{@code host}
     * @param host          域名替换，替换{@code url}中的 scheme 和 host
     * @param startIndex    请求开始的位置
     * @param endIndex      请求结束的位置
     * @param contentLength 原页面长度
     */
    public PartialRequest(@NonNull String url, @Nullable String host, long startIndex, long endIndex, long contentLength) {
        this.url = url;
        this.host = host;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.contentLength = contentLength;
    }

    @Nullable
    public static PartialRequest parseJson(@Nullable JSONObject jsonObject) {
        // Without "startIndex" the object is not treated as partial, and null lets the caller try
        // FullRequest instead.
        if (jsonObject == null || !jsonObject.has("startIndex")) {
            return null;
        }

        try {
            String url = jsonObject.getString("url");
            // An absent host becomes an empty string, not null.
            String host = jsonObject.optString("host");
            // Any missing numeric key throws, and the exception is logged and null returned, so a
            // half-written object is never accepted.
            long startIndex = jsonObject.getLong("startIndex");
            long endIndex = jsonObject.getLong("endIndex");
            long contentLength = jsonObject.getLong("contentLength");
            return new PartialRequest(url, host, startIndex, endIndex, contentLength);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    @NonNull
    public String getUrl() {
        return url;
    }

    @Override
    @Nullable
    public String getHost() {
        return host;
    }

    /**
     * endIndex plays no part here. Example: startIndex 1000 with contentLength 1000 is complete,
     * while startIndex 999 is not.
     */
    public boolean isCompleted() {
        return startIndex == contentLength;
    }

    public long getStartIndex() {
        return startIndex;
    }

    public long getEndIndex() {
        return endIndex;
    }

    /**
     * Counts from startIndex to the end of the whole file, ignoring endIndex. Example:
     * contentLength 5000 and startIndex 1200 give 3800.
     */
    public long getSurplusLength() {
        return contentLength - startIndex;
    }

    public long getContentLength() {
        return contentLength;
    }

    @NonNull
    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", url);
            if (Stringx.isNotNullOrEmpty(host)) {
                jsonObject.put("host", host);
            }
            jsonObject.put("startIndex", startIndex);
            jsonObject.put("endIndex", endIndex);
            jsonObject.put("contentLength", contentLength);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    @NonNull
    public String toString() {
        // Prints the range as start/end/total, for example 1200/4999/5000, with the host applied
        // to the URL.
        return String.format(Locale.US, "PartialRequest{url='%s', range='%d/%d/%d'}",
                Utils.appendHost(getUrl(), getHost()), startIndex, endIndex, contentLength);
    }
}
