/*
 * Common contract for full and partial requests: a URL, an optional replacement host and a JSON
 * form. It extends Serializable, so requests can be serialized along with OnceRequest records.
 */
package me.panpf.download.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

import org.json.JSONObject;

public interface Request extends Serializable {

    @NonNull
    String getUrl();

    @Nullable
    String getHost();

    @NonNull
    JSONObject toJson();
}
