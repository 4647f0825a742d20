/*
 * Tests pause and resume against a loopback server and checks what a pause leaves behind: the
 * status, the partial .temp file and its length, the Range header sent on resume, and the finished
 * bytes. One case pauses a single download in the middle of its transfer. Another uses pause-all
 * and resume-all while a third download still waits in the queue. The last one injects the pause
 * through a repository whose update sets the user-control flag as the run starts. Status numbers
 * follow the converter's names: 110 means waiting in queue, 140 downloading, 170 paused and 190
 * success.
 */
package me.panpf.download;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import me.panpf.download.example.MemoryDownloadDiskRepository;
import me.panpf.download.example.SimpleDownload;
import me.panpf.download.example.SimpleNewDownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PauseResumeTest extends DownloaderTestBase {

    @Test
    public void pausedDownloadResumesWithARangeRequest() throws Exception {
        byte[] bytes = LoopbackServer.randomBytes(400000);
        // The later check that the partial file is shorter than the source needs the transfer to
        // still be running when the pause lands, so the route gets a per-chunk delay.
        server.file("/big.zip", bytes).chunkDelayMillis = 20;
        build(builder());
        fileDownloader.postNewDownload(new SimpleNewDownload("big", server.url("/big.zip")));
        // Pausing only after some bytes are recorded leaves the temp file non-empty, so the resume
        // has a start offset above zero to request.
        waitUntil(() -> download("big") != null && download("big").getCompletedLength() > 0);

        fileDownloader.postPause("big");
        waitFinished("big", 1);
        assertEquals(170, fileDownloader.getStatus("big"));
        File tempFile = new File(download("big").getFilePath());
        long partialLength = tempFile.length();
        assertTrue(tempFile.getName().endsWith(".temp"));
        // A length strictly between 0 and 400000 shows that the pause cut the transfer short and
        // kept the partial data.
        assertTrue(partialLength > 0 && partialLength < bytes.length);

        fileDownloader.postResume("big");
        waitFinished("big", 2);
        assertEquals(190, fileDownloader.getStatus("big"));
        List<LoopbackServer.Hit> hits = server.hits("/big.zip");
        // The last hit must ask for the open range that starts at the kept length. With 150000
        // bytes on disk the header is bytes=150000-, which asks for everything from the first
        // missing byte onward.
        assertEquals("bytes=" + partialLength + "-", hits.get(hits.size() - 1).range);
        assertArrayEquals(bytes, Files.readAllBytes(new File(download("big").getFilePath()).toPath()));
    }

    @Test
    public void pauseAllAndResumeAllReachTheQueueToo() throws Exception {
        String[] keys = {"a", "b", "c"};
        for (String key : keys) {
            server.file("/" + key, LoopbackServer.randomBytes(300000)).chunkDelayMillis = 20;
        }
        build(builder());
        for (String key : keys) {
            fileDownloader.postNewDownload(new SimpleNewDownload(key, server.url("/" + key)));
        }
        waitUntil(() -> download("c") != null && download("a").getCompletedLength() > 0 && download("b").getCompletedLength() > 0);
        // While a and b are transferring, c stays at 110, waiting in the queue.
        assertEquals(110, fileDownloader.getStatus("c"));

        fileDownloader.postPauseAll();
        // Only a and b are waited on, because c never ran. The loop below still expects c at 170,
        // so pause-all also moves queued entries to paused.
        waitFinished("a", 1);
        waitFinished("b", 1);
        for (String key : keys) {
            assertEquals(170, fileDownloader.getStatus(key));
        }

        fileDownloader.postResumeAll();
        flushWork();
        // Resume-all puts c back in the queue at 110 instead of running it at once.
        assertEquals(110, fileDownloader.getStatus("c"));
        for (String key : keys) {
            waitStatus(key, 190);
        }
    }

    @Test
    public void pauseThatLandsBeforeTheTaskRunsStillLetsTheDownloadGo() throws Exception {
        server.file("/early.zip", LoopbackServer.randomBytes(100000));
        diskRepository = new MemoryDownloadDiskRepository() {
            @Override
            public synchronized void update(SimpleDownload download) {
                // The user's pause lands right after the executor has started the download
                if (download.getStatus() == 140 && download.getFinishedTime() == 0) {
                    // User control 1 is the Paused value in the converter's names. The zero
                    // finished-time check limits the injected pause to the first run, and the
                    // final 190 depends on the resumed run not matching this check again.
                    download.setUserControl(1);
                }
                super.update(download);
            }
        };
        build(builder());
        fileDownloader.postNewDownload(new SimpleNewDownload("early", server.url("/early.zip")));
        waitFinished("early", 1);
        // The early pause ends in the normal paused state instead of being lost, and the resume
        // below still completes the download.
        assertEquals(170, fileDownloader.getStatus("early"));

        fileDownloader.postResume("early");
        waitFinished("early", 2);
        assertEquals(190, fileDownloader.getStatus("early"));
    }
}
