package me.panpf.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Abstraction over the HTTP client. HurlStack is used when the builder gets none.
 */
public interface HttpStack {

    /**
     * Perform the network request and return the response object.
     *
     * @param url     The request URL to use.
     * @param headers Request headers.  Consult your HttpStack implementation
     *                for support of custom headers.
     * @return an HTTP response
     * @throws IOException if there was an error connecting
     */
    @NonNull
    Response getResponse(@NonNull String url, @Nullable Map<String, String> headers) throws IOException;

    interface Response {

        /**
         * Get http response code
         *
         * @return Http response code
         * @throws IOException if there was an error connecting
         */
        int getCode() throws IOException;

        /**
         * Get http response message
         *
         * @return Http response message or null
         * @throws IOException if there was an error connecting
         */
        @Nullable
        String getMessage() throws IOException;

        /**
         * Get http response content length
         *
         * @return Content length
         */
        long getContentLength();

        /**
         * Get the value of the content-type header in this instance.
         *
         * @return Response content type or null
         */
        @Nullable
        String getContentType();

        /**
         * Does http response has transfer-encoding: chunked header
         *
         * @return true when header has property transfer-encoding: chunked, false means that there is no attribute
         */
        boolean isContentChunked();

        /**
         * Get the value of the content-encoding header in this instance.
         *
         * @return Response content encoding or null
         */
        @Nullable
        String getContentEncoding();

        /**
         * Get the value of the specified name in this instance.
         *
         * @return Response header field or null
         */
        @Nullable
        String getHeaderField(@NonNull String name);

        /**
         * Get the value of the specified name in this instance.
         *
         * @return Response header field or defValue
         */
        int getHeaderFieldInt(@NonNull String name, int defValue);

        /**
         * Get the value of the specified name in this instance.
         *
         * @return Response header field or defValue
         */
        long getHeaderFieldLong(@NonNull String name, long defValue);

        /**
         * Get headers string or null
         *
         * @return headers string or null
         */
        @Nullable
        String getHeadersString();

        /**
         * Get http response data InputStream
         *
         * @return http response data InputStream
         * @throws IOException if there was an error connecting
         */
        @NonNull
        InputStream getInputStream() throws IOException;

        /**
         * Release connection
         */
        void releaseConnection();

        /**
         * disconnect
         */
        void disconnect();
    }
}
