/*
 * Checked exception holding a new URL, its host and the response that led to it. It does not
 * extend DownloadException, so ResponseChecker.check declares it separately. Its constructor is
 * package-private and passes no message to the superclass, so getMessage returns null.
 */
package me.panpf.download.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RedirectException extends Exception {

    @NonNull
    private String url;
    @Nullable
    private String urlHost;
    @NonNull
    private ResponseInfo responseInfo;

    /**
     * @param url          新请求地址，包含{@code host}
     * @param urlHost      新请求地址中的{@code host}
     * @param responseInfo 引发重定向请求的响应信息
     */
    RedirectException(@NonNull String url, @Nullable String urlHost, @NonNull ResponseInfo responseInfo) {
        this.url = url;
        this.urlHost = urlHost;
        this.responseInfo = responseInfo;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    @Nullable
    public String getUrlHost() {
        return urlHost;
    }

    @NonNull
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
