/*
 * Describes a request for the whole remote file: a URL plus an optional replacement host. It
 * converts to JSON and back, so it can be stored and restored. parseJson reads what toJson writes,
 * and toJson leaves out an empty host.
 */
package me.panpf.download.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import me.panpf.download.Utils;
import me.panpf.javax.lang.Stringx;

import org.json.JSONException;
import org.json.JSONObject;

public class FullRequest implements Request {

    @NonNull
    private String url;
    @Nullable
    private String host;

    public FullRequest(@NonNull String url, @Nullable String host) {
        this.url = url;
        this.host = host;
    }

    @Nullable
    public static FullRequest parseJson(@Nullable JSONObject jsonObject) {
        // A null object yields null, the same result as a failed parse.
        if (jsonObject == null) {
            return null;
        }

        // A missing "url" makes getString throw JSONException, which is logged and turned into a
        // null result instead of being propagated.
        try {
            String url = jsonObject.getString("url");
            // optString returns an empty string when "host" is absent, so a parsed request holds
            // "" rather than null. toJson then omits it again.
            String host = jsonObject.optString("host");
            return new FullRequest(url, host);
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

    @Nullable
    @Override
    public String getHost() {
        return host;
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
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the URL with the host applied through appendHost, not the two stored parts
        // separately.
        return String.format("FullRequest{url='%s'}", Utils.appendHost(url, host));
    }
}
