/*
 * Checks that downloads posted with no network wait, then start once a suitable network appears:
 * any network suits one download, and only Wi-Fi suits the other. The network is changed by
 * setting Robolectric's active network and broadcasting the connectivity action.
 */
package me.panpf.download;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import me.panpf.download.example.SimpleNewDownload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NetworkTest extends DownloaderTestBase {

    /**
     * null means no active network; flushWork then lets the work thread and main looper catch up
     * before the test checks statuses.
     */
    private void setNetwork(Integer type) throws InterruptedException {
        ConnectivityManager manager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        flushWork();
    }

    @Test
    public void waitingDownloadsResumeWhenTheirNetworkComesBack() throws Exception {
        server.file("/any.bin", LoopbackServer.randomBytes(20000));
        server.file("/wifi.bin", LoopbackServer.randomBytes(20000));
        build(builder());

        setNetwork(null);
        fileDownloader.postNewDownload(new SimpleNewDownload("any", server.url("/any.bin")));
        fileDownloader.postNewDownload(new SimpleNewDownload("wifi", server.url("/wifi.bin")).setRequiredWifiNetwork(true));
        flushWork();
        // With no network, the two downloads get different statuses depending on whether they
        // require Wi-Fi.
        assertEquals(120, fileDownloader.getStatus("any"));
        assertEquals(130, fileDownloader.getStatus("wifi"));

        setNetwork(ConnectivityManager.TYPE_MOBILE);
        waitStatus("any", 190);
        assertEquals(130, fileDownloader.getStatus("wifi"));
        // Mobile data is not enough for the Wi-Fi download: it keeps 130 and has made no request.
        assertEquals(0, server.hits("/wifi.bin").size());

        setNetwork(ConnectivityManager.TYPE_WIFI);
        waitStatus("wifi", 190);
    }
}
