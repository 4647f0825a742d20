package me.panpf.download.example;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import me.panpf.download.NewDownload;

/**
 * The caller's request for a new download of one url, optionally with a host that replaces the
 * url's own.
 */
public class SimpleNewDownload implements NewDownload<SimpleDownload> {

    public static final Creator<SimpleNewDownload> CREATOR = new Creator<SimpleNewDownload>() {
        @Override
        public SimpleNewDownload createFromParcel(Parcel in) {
            // Reads in writeToParcel's order: key, url, host, then hidden and requiredWifiNetwork,
            // with any non-zero int meaning true; changing one side without the other shifts every
            // later value.
            SimpleNewDownload newDownload = new SimpleNewDownload(in.readString(), in.readString(), in.readString());
            newDownload.hidden = in.readInt() != 0;
            newDownload.requiredWifiNetwork = in.readInt() != 0;
            return newDownload;
        }

        @Override
        public SimpleNewDownload[] newArray(int size) {
            return new SimpleNewDownload[size];
        }
    };

    @NonNull
    private final String key;
    @NonNull
    private final String fileUrl;
    @Nullable
    private final String fileUrlHost;
    private boolean hidden;
    private boolean requiredWifiNetwork;

    /**
     * The host may be null, which is what the two-argument constructor passes.
     */
    public SimpleNewDownload(@NonNull String key, @NonNull String fileUrl, @Nullable String fileUrlHost) {
        this.key = key;
        this.fileUrl = fileUrl;
        this.fileUrlHost = fileUrlHost;
    }

    public SimpleNewDownload(@NonNull String key, @NonNull String fileUrl) {
        this(key, fileUrl, null);
    }

    @NonNull
    @Override
    public String getKey() {
        return key;
    }

    @NonNull
    @Override
    public String getFileUrl() {
        return fileUrl;
    }

    @Nullable
    @Override
    public String getFileUrlHost() {
        return fileUrlHost;
    }

    /**
     * A request carries no expected MD5 or length: these always return null and 0.
     */
    @Nullable
    @Override
    public String getFileMD5() {
        return null;
    }

    @Override
    public long getFileLength() {
        return 0;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @NonNull
    @Override
    public SimpleNewDownload setHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    @Override
    public boolean isRequiredWifiNetwork() {
        return requiredWifiNetwork;
    }

    @NonNull
    @Override
    public SimpleNewDownload setRequiredWifiNetwork(boolean requiredWifiNetwork) {
        this.requiredWifiNetwork = requiredWifiNetwork;
        return this;
    }

    @NonNull
    @Override
    public SimpleDownload toDownload() {
        // Copies key, url, host and both flags; every other field of the new record starts at its
        // default, such as status 0 and completedLength 0.
        SimpleDownload download = new SimpleDownload(key, fileUrl);
        download.setFileUrlHost(fileUrlHost);
        download.setHidden(hidden);
        download.setRequiredWifiNetwork(requiredWifiNetwork);
        return download;
    }

    @NonNull
    @Override
    public String getLogInfo() {
        return "SimpleNewDownload{key=" + key + ", url=" + fileUrl + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(fileUrl);
        dest.writeString(fileUrlHost);
        // The booleans travel as 1 or 0 because they are written with writeInt.
        dest.writeInt(hidden ? 1 : 0);
        dest.writeInt(requiredWifiNetwork ? 1 : 0);
    }
}
