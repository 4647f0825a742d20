package me.panpf.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.panpf.javax.lang.Stringx;

public class Utils {

    /**
     * Quotes around the name are optional, and the capture stops at a quote or a semicolon. So
     * `attachment; filename="report.pdf"` yields report.pdf, and FILENAME= matches as well.
     */
    private static final Pattern CONTENT_DISPOSITION_FILE_NAME = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

    /**
     * The url with the host that replaces its own one, for logs and the redirect list; the url
     * alone when there is no host.
     */
    @NonNull
    public static String appendHost(@NonNull String url, @Nullable String host) {
        return Stringx.isNotNullOrEmpty(host) ? url + "(" + host + ")" : url;
    }

    /**
     * The filename of Content-Disposition, else the last path segment of Content-Location, else
     * that of the url without its query.
     */
    @Nullable
    public static String guessFileName(@Nullable String contentDisposition, @Nullable String contentLocation, @NonNull String url) {
        if (Stringx.isNotNullOrEmpty(contentDisposition)) {
            Matcher matcher = CONTENT_DISPOSITION_FILE_NAME.matcher(contentDisposition);
            if (matcher.find()) {
                // The capture can end in spaces that stood before a semicolon, as in `filename=
                // a.pdf ;`.
                return matcher.group(1).trim();
            }
        }
        String lastSegment = lastPathSegment(contentLocation);
        // A Content-Location that ends in '/' gives an empty segment, so the url is used instead.
        return Stringx.isNotNullOrEmpty(lastSegment) ? lastSegment : lastPathSegment(url);
    }

    @Nullable
    private static String lastPathSegment(@Nullable String url) {
        if (url == null) {
            return null;
        }
        int end = url.length();
        for (char stop : new char[]{'#', '?'}) {
            int index = url.indexOf(stop);
            if (index >= 0 && index < end) {
                end = index;
            }
        }
        String path = url.substring(0, end);
        // With no '/', lastIndexOf gives -1, so the whole path is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The path without the given ending, or null when it does not end so.
     */
    @Nullable
    public static String removeFileNameExtension(@NonNull String path, @NonNull String extension) {
        // For example, ("a.pdf.temp", ".temp") gives "a.pdf".
        return path.endsWith(extension) ? path.substring(0, path.length() - extension.length()) : null;
    }
}
