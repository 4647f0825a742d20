/*
 * Checks the downloading limit that the downloader reads from the preference. With a limit of 1, a
 * second download waits in the queue at 110. Raising the limit and posting start-next runs it
 * alongside the first. A third download queued behind two running ones starts once either of them
 * finishes, and it is fetched exactly once.
 */
package me.panpf.download;

import org.junit.Test;

import me.panpf.download.example.SimpleNewDownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class QueueTest extends DownloaderTestBase {

    @Test
    public void downloadsWaitAtTheLimitAndStartInTurn() throws Exception {
        preference.setDownloadingLimit(1);
        for (String key : new String[]{"first", "second", "third"}) {
            server.file("/" + key, LoopbackServer.randomBytes(300000)).chunkDelayMillis = 20;
        }
        build(builder());
        fileDownloader.postNewDownload(new SimpleNewDownload("first", server.url("/first")));
        fileDownloader.postNewDownload(new SimpleNewDownload("second", server.url("/second")));
        flushWork();
        assertEquals(110, fileDownloader.getStatus("second"));
        assertTrue(fileDownloader.isReachMaxDownloadingLimit());

        // a higher limit lets the next one start while the first still runs
        preference.setDownloadingLimit(2);
        // The limit check reads the preference each time it is called, so the new value counts
        // without rebuilding the downloader.
        assertFalse(fileDownloader.isReachMaxDownloadingLimit());
        // Start-next is posted so that the queued second download is picked up under the new limit
        // of 2.
        fileDownloader.postStartNextDownload();
        flushWork();
        assertEquals(140, fileDownloader.getStatus("first"));
        assertEquals(140, fileDownloader.getStatus("second"));

        // a finished download starts the one waiting
        fileDownloader.postNewDownload(new SimpleNewDownload("third", server.url("/third")));
        flushWork();
        // Both slots are taken by first and second, so third waits at 110.
        assertEquals(110, fileDownloader.getStatus("third"));
        waitUntil(() -> fileDownloader.getStatus("first") == 190 || fileDownloader.getStatus("second") == 190);
        waitStatus("third", 190);
        // A single hit on /third means it was requested once, after a slot had freed up.
        assertEquals(1, server.hits("/third").size());
    }
}
