/*
 * Tests that download again restarts a finished download from scratch at the url carried in its
 * bundle. It also tests that retry restarts a download only while it is in error, and counts each
 * such retry.
 */
package me.panpf.download;

import android.os.Bundle;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import me.panpf.download.example.SimpleNewDownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AgainRetryTest extends DownloaderTestBase {

    @Test
    public void downloadAgainStartsOverWithTheBundle() throws Exception {
        server.file("/v1/doc.pdf", LoopbackServer.randomBytes(50000));
        byte[] newBytes = LoopbackServer.randomBytes(60000);
        server.file("/v2/doc.pdf", newBytes);
        build(builder());
        fileDownloader.postNewDownload(new SimpleNewDownload("doc", server.url("/v1/doc.pdf")));
        waitFinished("doc", 1);

        Bundle bundle = new Bundle();
        bundle.putString("fileUrl", server.url("/v2/doc.pdf"));
        fileDownloader.postAgainDownload("doc", bundle);
        waitFinished("doc", 2);

        assertEquals(190, fileDownloader.getStatus("doc"));
        assertEquals(1, server.hits("/v2/doc.pdf").size());
        // The one request to /v2 carries no Range header, which shows the download started over
        // rather than resuming.
        assertNull(server.hits("/v2/doc.pdf").get(0).range);
        assertArrayEquals(newBytes, Files.readAllBytes(new File(download("doc").getFilePath()).toPath()));
    }

    @Test
    public void retryRestartsOnlyADownloadInError() throws Exception {
        LoopbackServer.FileRoute route = server.file("/busy.bin", LoopbackServer.randomBytes(30000));
        route.status = 503;
        build(builder());
        fileDownloader.postNewDownload(new SimpleNewDownload("busy", server.url("/busy.bin")));
        waitFinished("busy", 1);
        assertEquals(180, fileDownloader.getStatus("busy"));
        assertEquals(503, download("busy").getErrorCode());
        // Three requests for one post, with the auto retry callback recorded, show the 503 made
        // the task retry by itself before it ended at 180.
        assertEquals(3, server.hits("/busy.bin").size());
        assertTrue(callback.events.contains("onTaskAutoRetry busy"));

        // Setting 0 removes the forced 503, so the retry that follows can succeed.
        route.status = 0;
        fileDownloader.postRetry("busy");
        waitFinished("busy", 2);
        assertEquals(190, fileDownloader.getStatus("busy"));
        assertEquals(1, download("busy").getRetryCount());

        // A second retry of the download, now at 190, does nothing: retryCount stays 1 and
        // requests stay at 4, the 3 earlier ones plus the 1 from the retry.
        fileDownloader.postRetry("busy");
        flushWork();
        assertEquals(190, fileDownloader.getStatus("busy"));
        assertEquals(1, download("busy").getRetryCount());
        assertEquals(4, server.hits("/busy.bin").size());
    }
}
