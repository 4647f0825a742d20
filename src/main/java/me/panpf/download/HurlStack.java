/*
 * Opens one HttpURLConnection per getResponse call, copies the given headers onto it, connects,
 * and wraps it in HurlResponse, which reads status, length, type and headers straight from the
 * connection. HurlResponse opens the body stream on first use and keeps it. releaseConnection
 * closes that same stream, while disconnect closes the connection itself.
 */
package me.panpf.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import me.panpf.javax.io.Streamx;

/**
 * The default {@link HttpStack}, on {@link HttpURLConnection}. Redirects are not followed here,
 * ResponseCodeChecker handles them.
 */
public class HurlStack implements HttpStack {

    @NonNull
    @Override
    public Response getResponse(@NonNull String url, @Nullable Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // setRequestProperty replaces any earlier value for the same name, so each header
                // from the map is sent with that single value.
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // The certificate is checked against the Host header when the url names another host
            if (connection instanceof HttpsURLConnection && headers.containsKey("Host")) {
                ((HttpsURLConnection) connection).setHostnameVerifier(new HostnameFixer(connection));
            }
        }
        // The request is made here, before the wrapper exists, so a connection failure throws
        // IOException from getResponse itself.
        connection.connect();
        return new HurlResponse(connection);
    }

    private static class HurlResponse implements Response {
        @NonNull
        private final HttpURLConnection connection;
        @Nullable
        private InputStream inputStream;

        HurlResponse(@NonNull HttpURLConnection connection) {
            this.connection = connection;
        }

        @Override
        public int getCode() throws IOException {
            return connection.getResponseCode();
        }

        @Nullable
        @Override
        public String getMessage() throws IOException {
            return connection.getResponseMessage();
        }

        @Override
        public long getContentLength() {
            // Returns -1 when the response gives no length, as URLConnection reports it.
            return connection.getContentLengthLong();
        }

        @Nullable
        @Override
        public String getContentType() {
            return connection.getContentType();
        }

        @Override
        public boolean isContentChunked() {
            // The comparison ignores case, and a missing header gives false because
            // equalsIgnoreCase(null) is false.
            return "chunked".equalsIgnoreCase(connection.getHeaderField("Transfer-Encoding"));
        }

        @Nullable
        @Override
        public String getContentEncoding() {
            return connection.getContentEncoding();
        }

        @Nullable
        @Override
        public String getHeaderField(@NonNull String name) {
            return connection.getHeaderField(name);
        }

        @Override
        public int getHeaderFieldInt(@NonNull String name, int defValue) {
            return connection.getHeaderFieldInt(name, defValue);
        }

        @Override
        public long getHeaderFieldLong(@NonNull String name, long defValue) {
            return connection.getHeaderFieldLong(name, defValue);
        }

        @Nullable
        @Override
        public String getHeadersString() {
            Map<String, List<String>> fields = connection.getHeaderFields();
            // A response with no headers gives null rather than an empty string.
            if (fields == null || fields.isEmpty()) {
                return null;
            }
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, List<String>> field : fields.entrySet()) {
                if (builder.length() > 0) {
                    builder.append("; ");
                }
                // The status line has a null key in HttpURLConnection's map and is written bare,
                // and each value list prints with brackets, giving for example "[HTTP/1.1 200 OK];
                // Content-Length: [5]" in the map's order.
                builder.append(field.getKey() != null ? field.getKey() + ": " : "").append(field.getValue());
            }
            return builder.toString();
        }

        @NonNull
        @Override
        public InputStream getInputStream() throws IOException {
            // Opened once and cached, so repeated calls share one stream and releaseConnection can
            // close it.
            if (inputStream == null) {
                inputStream = connection.getInputStream();
            }
            return inputStream;
        }

        @Override
        public void releaseConnection() {
            // Closes only the body stream, if one was opened; the connection itself is left to
            // disconnect.
            Streamx.closeQuietly(inputStream);
        }

        @Override
        public void disconnect() {
            connection.disconnect();
        }
    }
}
