/*
 * Checks a TLS session against the connection's Host request header when one is set, else against
 * the URL's host. The hostname argument is ignored, and the check is delegated to the platform
 * default verifier.
 */
package me.panpf.download;

import java.net.HttpURLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HostnameFixer implements HostnameVerifier {
    private HttpURLConnection urlConnection;

    public HostnameFixer(HttpURLConnection urlConnection) {
        this.urlConnection = urlConnection;
    }

    @SuppressWarnings("SpellCheckingInspection")
    @Override
    public boolean verify(String hostname, SSLSession session) {
        // getRequestProperty returns null when no Host header was set, which triggers the URL-host
        // fallback.
        String host = this.urlConnection.getRequestProperty("Host");
        if (null == host) {
            host = this.urlConnection.getURL().getHost();
        }
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
    }
}
