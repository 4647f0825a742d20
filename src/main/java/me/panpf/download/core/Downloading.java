/*
 * Serializable record of one download: an ordered list of OnceRequest entries, one for each
 * request made, plus counters of automatic redirects and retries. The newest entry is the last
 * element of the list, and the getLast accessors read the request and the response from it. The
 * list can be rendered as a JSON array, or reduced to the first URL plus every redirect Location
 * as a semicolon-separated string.
 */
package me.panpf.download.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import me.panpf.download.Utils;
import me.panpf.javax.collections.Collectionx;
import me.panpf.javax.lang.Stringx;

import org.json.JSONArray;

/**
 * 代表一次下载，对一个下载的整个下载过程的描述与记录
 */
public class Downloading<RESPONSE_INFO extends ResponseInfo> implements Serializable {

    /**
     * The caller's list is used directly and is appended to by addRequest and
     * getOrMakeLastOnceRequest, so it must be modifiable.
     */
    @NonNull
    private List<OnceRequest<RESPONSE_INFO>> requests;
    private int autoRedirectCount;
    private int autoRetryCount;

    public Downloading(@NonNull List<OnceRequest<RESPONSE_INFO>> requests) {
        this.requests = requests;
    }

    public int getAutoRedirectCount() {
        return autoRedirectCount;
    }

    /**
     * 设置自动重定向次数
     */
    public void setAutoRedirectCount(int autoRedirectCount) {
        this.autoRedirectCount = autoRedirectCount;
    }

    public int getAutoRetryCount() {
        return autoRetryCount;
    }

    /**
     * 设置自动重试次数
     */
    public void setAutoRetryCount(int autoRetryCount) {
        this.autoRetryCount = autoRetryCount;
    }

    /**
     * 添加同一下载过程中一次请求的描述与记录
     */
    public void addRequest(@NonNull OnceRequest<RESPONSE_INFO> onceRequest) {
        requests.add(onceRequest);
    }

    /**
     * 获取同一下载过程中所有请求的描述与记录
     */
    @NonNull
    public List<OnceRequest<RESPONSE_INFO>> getRequests() {
        return requests;
    }

    /**
     * 获取最新的{@link OnceRequest}，如果没有时会创建一个并返回
     */
    @NonNull
    public OnceRequest<RESPONSE_INFO> getOrMakeLastOnceRequest() {
        if (requests.isEmpty()) {
            // On an empty list a placeholder with a null request is appended, so later calls
            // return that same entry.
            requests.add(new OnceRequest<RESPONSE_INFO>(null));
        }
        return requests.get(requests.size() - 1);
    }

    /**
     * 获取最新的{@link OnceRequest}
     */
    @Nullable
    public OnceRequest<RESPONSE_INFO> getLastOnceRequest() {
        // Unlike getOrMakeLastOnceRequest, this never adds an entry and returns null on an empty
        // list.
        return !requests.isEmpty() ? requests.get(requests.size() - 1) : null;
    }

    /**
     * 获取最新的{@link Request}
     */
    @Nullable
    public Request getLastRequest() {
        OnceRequest<RESPONSE_INFO> onceRequest = getLastOnceRequest();
        return onceRequest != null ? onceRequest.getRequest() : null;
    }

    /**
     * 获取最新的{@link ResponseInfo}
     */
    @Nullable
    public RESPONSE_INFO getLastResponseInfo() {
        OnceRequest<RESPONSE_INFO> onceRequest = getLastOnceRequest();
        return onceRequest != null ? onceRequest.getResponseInfo() : null;
    }

    /**
     * 获取所有请求的json数据，没有请求时返回空字符串
     */
    @NonNull
    public String getRequestsJsonString() {
        if (requests.isEmpty()) {
            // Returns an empty string rather than "[]" when there are no requests.
            return "";
        }
        JSONArray jsonArray = new JSONArray();
        for (OnceRequest onceRequest : requests) {
            jsonArray.put(onceRequest.toJson());
        }
        return jsonArray.toString();
    }

    /**
     * 获取所有重定向URL，包括第一次的URL，以;分割
     */
    @NonNull
    public String getRedirectUrls() {
        if (requests.isEmpty()) {
            return "";
        }
        List<String> urls = new LinkedList<>();
        Collectionx.forEachIndexed(requests, (index, onceRequest) -> {
            // Only the first entry adds its request URL. Every entry, the first included, adds its
            // response's Location when it is not blank, with that response's host applied.
            if (index == 0) {
                Request request = onceRequest.getRequest();
                if (request != null) {
                    urls.add(Utils.appendHost(request.getUrl(), request.getHost()));
                }
            }
            RESPONSE_INFO responseInfo = onceRequest.getResponseInfo();
            if (responseInfo != null) {
                String redirectUrl = responseInfo.getLocation();
                if (Stringx.isNotNullOrBlank(redirectUrl)) {
                    urls.add(Utils.appendHost(redirectUrl, responseInfo.getHost()));
                }
            }
        });
        // Joined with ";" and no prefix or suffix; for example, a first URL and one redirect give
        // "u1;u2".
        return Collectionx.joinToString(urls, ";", null, null, -1, null, null);
    }
}
