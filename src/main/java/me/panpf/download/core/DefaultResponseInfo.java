/*
 * Holder of the response fields a download needs: status code, content type and length, etag,
 * last-modified, disposition, locations, host, parsed range and file name. All values are set in
 * the constructor and exposed through getters. toJson always writes the code and writes every
 * other field only when it has a value, so absent headers leave no keys behind. toString lists
 * every field, empty ones included, for log and exception messages.
 */
package me.panpf.download.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import me.panpf.javax.lang.Stringx;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内置的响应信息
 */
public class DefaultResponseInfo implements ResponseInfo {

    private final int code;
    @NonNull
    private final String contentType;
    /**
     * toJson leaves this out when it is zero or negative.
     */
    private final long contentLength;
    @NonNull
    private final String etag;
    @NonNull
    private final String lastModified;
    @NonNull
    private final String contentDisposition;
    @NonNull
    private final String contentLocation;
    @NonNull
    private final String location;
    @NonNull
    private final String host;
    /**
     * May be null; toJson then writes no contentRange key.
     */
    @Nullable
    private final ContentRange contentRange;
    /**
     * Not final, but assigned only in the constructor, and no setter is shown.
     */
    @NonNull
    private String fileName;

    public DefaultResponseInfo(int code, @NonNull String contentType, long contentLength, @NonNull String etag,
                               @NonNull String lastModified, @NonNull String contentDisposition,
                               @NonNull String contentLocation, @NonNull String location,
                               @NonNull String host, @Nullable ContentRange contentRange, @NonNull String fileName) {
        this.code = code;
        this.contentType = contentType;
        this.contentLength = contentLength;
        this.etag = etag;
        this.lastModified = lastModified;
        this.contentDisposition = contentDisposition;
        this.contentLocation = contentLocation;
        this.location = location;
        this.host = host;
        this.contentRange = contentRange;
        this.fileName = fileName;
    }

    @Override
    public int getCode() {
        return code;
    }

    @NonNull
    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public long getContentLength() {
        return contentLength;
    }

    @NonNull
    @Override
    public String getEtag() {
        return etag;
    }

    @NonNull
    @Override
    public String getLastModified() {
        return lastModified;
    }

    @NonNull
    @Override
    public String getContentDisposition() {
        return contentDisposition;
    }

    @NonNull
    @Override
    public String getContentLocation() {
        return contentLocation;
    }

    @NonNull
    @Override
    public String getLocation() {
        return location;
    }

    @NonNull
    @Override
    public String getHost() {
        return host;
    }

    @NonNull
    @Override
    public String getFileName() {
        return fileName;
    }

    @Nullable
    @Override
    public ContentRange getContentRange() {
        return contentRange;
    }

    @NonNull
    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The code is the only key written without a condition, even when it is 0.
            jsonObject.put("code", code);
            if (Stringx.isNotNullOrEmpty(contentType)) {
                jsonObject.put("contentType", contentType);
            }
            if (contentLength > 0) {
                jsonObject.put("contentLength", contentLength);
            }
            if (Stringx.isNotNullOrEmpty(etag)) {
                // Double quotes in the etag are passed to Stringx.replaceNoRepeat with a
                // backslash-quote replacement before the value is stored. contentDisposition gets
                // the same treatment below; the other strings are stored as they are.
                jsonObject.put("etag", Stringx.replaceNoRepeat(etag, "\"", "\\\""));
            }
            if (Stringx.isNotNullOrEmpty(lastModified)) {
                jsonObject.put("lastModified", lastModified);
            }
            if (Stringx.isNotNullOrEmpty(contentDisposition)) {
                jsonObject.put("contentDisposition", Stringx.replaceNoRepeat(contentDisposition, "\"", "\\\""));
            }
            if (Stringx.isNotNullOrEmpty(contentLocation)) {
                jsonObject.put("contentLocation", contentLocation);
            }
            if (Stringx.isNotNullOrEmpty(location)) {
                jsonObject.put("location", location);
            }
            if (Stringx.isNotNullOrEmpty(host)) {
                jsonObject.put("host", host);
            }
            if (contentRange != null) {
                // The raw header text is stored rather than the three parsed numbers, so the value
                // can be read back with ContentRange.parse.
                jsonObject.put("contentRange", contentRange.getSource());
            }
            if (Stringx.isNotNullOrEmpty(fileName)) {
                jsonObject.put("fileName", fileName);
            }
        } catch (JSONException e) {
            // On a JSONException the trace is printed, and the keys added before it are still
            // returned.
            e.printStackTrace();
        }
        return jsonObject;
    }

    @NonNull
    @Override
    public String toString() {
        // The prefix is "ResponseInfo{", not the class name, and empty strings are printed as ''.
        return "ResponseInfo{" +
                "code=" + code +
                ", contentType='" + contentType + '\'' +
                ", contentLength=" + contentLength +
                ", etag='" + etag + '\'' +
                ", lastModified='" + lastModified + '\'' +
                ", contentDisposition='" + contentDisposition + '\'' +
                ", contentLocation='" + contentLocation + '\'' +
                ", location='" + location + '\'' +
                ", host='" + host + '\'' +
                ", contentRange='" + contentRange + '\'' +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
