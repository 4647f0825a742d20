/*
 * Parses a Content-Range header value of the form "bytes start-end/total" into its three numbers
 * and keeps the raw text so it can be written back out. parse returns null instead of throwing
 * when the value does not have that shape.
 */
package me.panpf.download.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 把返回头中的Content-Range字段解析成一个对象
 */
public class ContentRange {

    @NonNull
    private String source;
    private long startIndex;
    private long endIndex;
    private long contentLength;

    public ContentRange(@NonNull String source, long startIndex, long endIndex, long contentLength) {
        this.source = source;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.contentLength = contentLength;
    }

    @Nullable
    public static ContentRange parse(@NonNull String value) {
        // Only the bytes unit is accepted; any other prefix, including "bytes" without the
        // trailing space, yields null.
        if (!value.startsWith("bytes ")) {
            return null;
        }

        String unit = "bytes ";
        String contentRangeText = value.substring(unit.length());
        String[] split = contentRangeText.split("/");
        if (split.length < 2) {
            return null;
        }

        String[] indexArray = split[0].split("-");
        if (indexArray.length < 2) {
            return null;
        }

        try {
            return new ContentRange(value, Long.valueOf(indexArray[0]), Long.valueOf(indexArray[1]), Long.valueOf(split[1]));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
    }

    @NonNull
    public String getSource() {
        return source;
    }

    /**
     * 从本次截取的起始位置
     */
    public long getStartIndex() {
        return startIndex;
    }

    /**
     * 从本次截取的结束位置
     */
    public long getEndIndex() {
        return endIndex;
    }

    /**
     * 文件总大小
     */
    public long getContentLength() {
        return contentLength;
    }

    @NonNull
    @Override
    public String toString() {
        return "ContentRange{" +
                "startIndex=" + startIndex +
                ", endIndex=" + endIndex +
                ", contentLength=" + contentLength +
                '}';
    }
}
