/*
 * Tests the delete operations against downloads in several states. It covers single deletes with
 * and without the file, deleting a running download, and the two delete-all posts. It also covers
 * DeleteCompletedDownloadTask and DeleteAllCompletedDownloadTask run directly on the work thread.
 * Each test builds the downloader, creates its downloads, then checks getStatus, which returns -1
 * for removed keys, and whether each file is still on disk.
 */
package me.panpf.download;

import android.os.Handler;

import org.junit.Test;

import java.io.File;

import me.panpf.download.example.SimpleNewDownload;
import me.panpf.download.operate.DeleteAllCompletedDownloadTask;
import me.panpf.download.operate.DeleteCompletedDownloadTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DeleteTest extends DownloaderTestBase {

    /**
     * Serves 20000 random bytes under the key's name, downloads them, waits for status 190 and
     * returns the file the record points to.
     */
    private File finishedFile(String key) throws InterruptedException {
        server.file("/" + key + ".txt", LoopbackServer.randomBytes(20000));
        fileDownloader.postNewDownload(new SimpleNewDownload(key, server.url("/" + key + ".txt")));
        waitStatus(key, 190);
        return new File(download(key).getFilePath());
    }

    @Test
    public void deleteOneWithOrWithoutItsFileAndCancelARunningOne() throws Exception {
        build(builder());
        File keptFile = finishedFile("kept");
        File goneFile = finishedFile("gone");
        // 400000 bytes sent with a 20 ms chunk delay keep this download running while the deletes
        // are posted.
        server.file("/running.bin", LoopbackServer.randomBytes(400000)).chunkDelayMillis = 20;
        fileDownloader.postNewDownload(new SimpleNewDownload("running", server.url("/running.bin")));
        // Waiting for some bytes makes sure the record has a file path, whose file can be checked
        // after the delete.
        waitUntil(() -> download("running") != null && download("running").getCompletedLength() > 0);
        File tempFile = new File(download("running").getFilePath());

        fileDownloader.postDelete("kept", false);
        fileDownloader.postDelete("gone", true);
        fileDownloader.postDelete("running", true);
        // Deleting the running download ends it with onTaskCancel, which is the signal to check
        // all three.
        waitUntil(() -> callback.events.contains("onTaskCancel running"));

        assertEquals(-1, fileDownloader.getStatus("kept"));
        assertTrue(keptFile.exists());
        assertEquals(-1, fileDownloader.getStatus("gone"));
        assertFalse(goneFile.exists());
        assertEquals(-1, fileDownloader.getStatus("running"));
        assertFalse(tempFile.exists());
    }

    @Test
    public void deleteAllUnfinishedThenAllFinished() throws Exception {
        build(builder());
        File doneFile = finishedFile("done");
        server.file("/part.bin", LoopbackServer.randomBytes(400000)).chunkDelayMillis = 20;
        fileDownloader.postNewDownload(new SimpleNewDownload("part", server.url("/part.bin")));
        waitUntil(() -> download("part") != null && download("part").getCompletedLength() > 0);
        fileDownloader.postPause("part");
        // Pausing first puts the partial download among those postDeleteAllNoSuccess removes,
        // while done at 190 survives it.
        waitFinished("part", 1);
        File partFile = new File(download("part").getFilePath());

        fileDownloader.postDeleteAllNoSuccess();
        flushWork();
        assertEquals(-1, fileDownloader.getStatus("part"));
        assertFalse(partFile.exists());
        assertEquals(190, fileDownloader.getStatus("done"));

        // Passing false keeps the file on disk while the record goes, which leaves the repository
        // empty.
        fileDownloader.postDeleteAllSuccess(false);
        flushWork();
        assertEquals(-1, fileDownloader.getStatus("done"));
        assertTrue(doneFile.exists());
        assertEquals(0, diskRepository.listAll().size());
    }

    @Test
    public void olderVersionsDeleteTasksRemoveOnlyFinishedOnes() throws Exception {
        build(builder());
        File oneFile = finishedFile("one");
        File twoFile = finishedFile("two");
        fileDownloader.postNewDownload(new SimpleNewDownload("missing", server.url("/missing")));
        waitStatus("missing", 180);

        // These tasks are posted straight onto the work looper, not through any post method of the
        // downloader.
        Handler workHandler = new Handler(workThread.getLooper());
        workHandler.post(new DeleteCompletedDownloadTask(fileDownloader, "missing", true));
        workHandler.post(new DeleteCompletedDownloadTask(fileDownloader, "one", true));
        flushWork();
        // The task leaves the download at 180 alone and removes only the one that reached 190,
        // together with its file.
        assertEquals(180, fileDownloader.getStatus("missing"));
        assertEquals(-1, fileDownloader.getStatus("one"));
        assertFalse(oneFile.exists());

        workHandler.post(new DeleteAllCompletedDownloadTask(fileDownloader, false));
        flushWork();
        assertEquals(-1, fileDownloader.getStatus("two"));
        assertTrue(twoFile.exists());
        assertEquals(180, fileDownloader.getStatus("missing"));
    }
}
