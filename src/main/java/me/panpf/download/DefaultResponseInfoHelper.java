/*
 * Builds a DefaultResponseInfo either from a live HttpStack.Response or from a JSONObject holding
 * the same fields. parseResponse reads the status code and nine headers: text headers become
 * trimmed strings that are empty when absent, Content-Length becomes a long with -1 for missing,
 * and Content-Range is parsed into a ContentRange. It also guesses a file name, but only for 2xx
 * responses. parseJson rebuilds the same eleven values from JSON keys and uses -1 as the length
 * default, so both paths give the same shape.
 */
package me.panpf.download;

import androidx.annotation.NonNull;

import java.io.IOException;

import me.panpf.download.core.ContentRange;
import me.panpf.download.core.DefaultResponseInfo;
import me.panpf.javax.lang.Numberx;
import me.panpf.javax.lang.Stringx;

import org.json.JSONObject;

/**
 * 负责从 {@link HttpStack.Response} 或者 {@link JSONObject} 中创建 {@link DefaultResponseInfo} 对象
 */
@SuppressWarnings("WeakerAccess")
public class DefaultResponseInfoHelper implements ResponseInfoHelper<DefaultResponseInfo> {

    @Override
    @NonNull
    public DefaultResponseInfo parseResponse(@NonNull HttpStack.Response response,
                                             @NonNull String originUrl) throws IOException {
        final int code = response.getCode();
        // A missing or non-numeric Content-Length yields -1 and not 0, so an unknown length stays
        // distinct from an empty body.
        final long contentLength = Numberx.toLongOrDefault(response.getHeaderField("Content-Length"), -1);
        // Each absent header becomes an empty string before trimming, so none of these text fields
        // is null.
        final String contentType = Stringx.orEmpty(response.getHeaderField("Content-Type")).trim();
        final String etag = Stringx.orEmpty(response.getHeaderField("ETag")).trim();
        final String lastModified = Stringx.orEmpty(response.getHeaderField("Last-Modified")).trim();
        final String contentDisposition = Stringx.orEmpty(response.getHeaderField("Content-Disposition")).trim();
        final String contentLocation = Stringx.orEmpty(response.getHeaderField("Content-Location")).trim();
        final String redirectLocation = Stringx.orEmpty(response.getHeaderField("Location")).trim();
        final String host = Stringx.orEmpty(response.getHeaderField("Host")).trim();
        // ContentRange.parse receives an empty string when the header is absent and gets the raw,
        // untrimmed value otherwise.
        final ContentRange contentRange = ContentRange.parse(Stringx.orEmpty(response.getHeaderField("Content-Range")));

        // 根据响应结果猜测文件名称，仅在成功响应时猜测
        String fileName;
        // Only success codes guess a name; e.g. a 302 redirect or a 404 gets an empty name, so an
        // error page or redirect cannot supply one.
        if (code >= 200 && code <= 299) {
            fileName = Stringx.orEmpty(
                    Utils.guessFileName(contentDisposition, contentLocation, originUrl));
        } else {
            fileName = "";
        }

        return new DefaultResponseInfo(code, contentType, contentLength,
                etag, lastModified, contentDisposition, contentLocation, redirectLocation, host, contentRange, fileName);
    }

    @Override
    @NonNull
    public DefaultResponseInfo parseJson(@NonNull JSONObject jsonObject) {
        // A missing code reads as 0, and missing text keys read as empty strings through
        // optString.
        final int code = jsonObject.optInt("code");
        final String contentType = jsonObject.optString("contentType");
        final long contentLength = jsonObject.optLong("contentLength", -1);
        final String etag = jsonObject.optString("etag");
        final String lastModified = jsonObject.optString("lastModified");
        final String contentDisposition = jsonObject.optString("contentDisposition");
        final String contentLocation = jsonObject.optString("contentLocation");
        // The JSON key is location while the field is redirectLocation; the writer of this JSON
        // must use the same key names.
        final String redirectLocation = jsonObject.optString("location");
        final String host = jsonObject.optString("host");
        final ContentRange contentRange = ContentRange.parse(jsonObject.optString("contentRange"));
        // The stored name is taken as is; nothing is guessed again when reading from JSON.
        final String fileName = jsonObject.optString("fileName");
        return new DefaultResponseInfo(code, contentType, contentLength,
                etag, lastModified, contentDisposition, contentLocation, redirectLocation, host, contentRange, fileName);
    }
}
