/*
 * Checks that every kind of listener, whether registered for one key or for all keys, hears a real
 * download on the main thread. It also checks that after unregistering, none of them hears a
 * second download of the same key. The status lists must contain 140 before 190 and end on 190.
 * Progress must report the file length as total and never go backwards, and the finished listener
 * must hear the key exactly once.
 */
package me.panpf.download;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.panpf.download.example.SimpleNewDownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ListenersTest extends DownloaderTestBase {

    @Test
    public void listenersHearTheDownloadOnTheMainThread() throws Exception {
        byte[] bytes = LoopbackServer.randomBytes(200000);
        // 200000 bytes is 25 chunks at 20 ms each, so progress is reported while the file is still
        // being written.
        server.file("/movie.mp4", bytes).chunkDelayMillis = 20;
        build(builder());
        List<Integer> keyStatuses = Collections.synchronizedList(new ArrayList<Integer>());
        List<Integer> allStatuses = Collections.synchronizedList(new ArrayList<Integer>());
        List<long[]> progresses = Collections.synchronizedList(new ArrayList<long[]>());
        List<String> finished = Collections.synchronizedList(new ArrayList<String>());
        // Holds the thread of every key-status and progress call; each one is later compared with
        // the main looper's thread.
        List<Thread> threads = Collections.synchronizedList(new ArrayList<Thread>());
        int[] listChanges = new int[1];
        DownloadStatusListener keyListener = (key, status) -> {
            keyStatuses.add(status);
            threads.add(Thread.currentThread());
        };
        DownloadStatusListener allListener = (key, status) -> allStatuses.add(status);
        DownloadProgressListener progressListener = (key, totalLength, completedLength) -> {
            progresses.add(new long[]{totalLength, completedLength});
            threads.add(Thread.currentThread());
        };
        DownloadFinishedListener finishedListener = finished::add;
        DownloadListListener listListener = () -> listChanges[0]++;
        fileDownloader.registerStatusListener("movie", keyListener);
        fileDownloader.registerStatusListener(allListener);
        fileDownloader.registerProgressListener("movie", progressListener);
        fileDownloader.registerFinishedListener(finishedListener);
        fileDownloader.registerListListener(listListener);

        fileDownloader.postNewDownload(new SimpleNewDownload("movie", server.url("/movie.mp4")));
        waitFinished("movie", 1);

        // A raw List array so both status lists go through the same ordering checks.
        for (List<Integer> statuses : new List[]{keyStatuses, allStatuses}) {
            assertTrue(statuses.indexOf(140) >= 0);
            assertTrue(statuses.indexOf(140) < statuses.indexOf(190));
            assertEquals(190, (int) statuses.get(statuses.size() - 1));
        }
        assertTrue(!progresses.isEmpty());
        long lastCompleted = 0;
        for (long[] progress : progresses) {
            assertEquals(bytes.length, progress[0]);
            // Completed length may stay the same between reports but must never go down or pass
            // the total.
            assertTrue(progress[1] >= lastCompleted && progress[1] <= bytes.length);
            lastCompleted = progress[1];
        }
        assertTrue(lastCompleted > 0);
        assertEquals(Collections.singletonList("movie"), finished);
        assertTrue(listChanges[0] > 0);
        for (Thread thread : threads) {
            assertEquals(android.os.Looper.getMainLooper().getThread(), thread);
        }

        fileDownloader.unregisterStatusListener("movie", keyListener);
        fileDownloader.unregisterStatusListener(allListener);
        fileDownloader.unregisterProgressListener("movie", progressListener);
        fileDownloader.unregisterFinishedListener(finishedListener);
        fileDownloader.unregisterListListener(listListener);
        // A snapshot of everything heard so far; the second download of movie must leave this sum
        // unchanged.
        int heard = keyStatuses.size() + allStatuses.size() + progresses.size() + finished.size() + listChanges[0];
        fileDownloader.postNewDownload(new SimpleNewDownload("movie", server.url("/movie.mp4")));
        // Waits for a count of 2 because the base class's finishedKeys is still registered and
        // gets movie once per finish.
        waitFinished("movie", 2);
        assertEquals(heard, keyStatuses.size() + allStatuses.size() + progresses.size() + finished.size() + listChanges[0]);
    }
}
