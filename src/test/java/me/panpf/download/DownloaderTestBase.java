/*
 * Gives each downloader test the same fixture. Before each test it starts a loopback file server
 * and a work HandlerThread, and creates a preference that allows mobile data, an in-memory disk
 * repository and a recording callback. After each test it stops the server and quits the thread. A
 * subclass sets up routes and preference, then calls build(builder()), which stores the downloader
 * in fileDownloader and hooks finishedKeys to it; download(), waitStatus() and waitFinished() rely
 * on that field. The wait helpers poll in real time while driving Robolectric's main looper, so
 * work posted there runs while the work thread runs on its own.
 */
package me.panpf.download;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import me.panpf.download.core.DownloadException;
import me.panpf.download.core.Downloading;
import me.panpf.download.core.NewDownloadException;
import me.panpf.download.core.Request;
import me.panpf.download.core.ResponseInfo;
import me.panpf.download.example.MemoryDownloadDiskRepository;
import me.panpf.download.example.SimpleDownload;
import me.panpf.download.example.SimpleNewDownload;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Builds a FileDownloader as an app does, with the example's caller classes, against a loopback
 * server; the callback and a finished listener record what they hear.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DownloaderTestBase {

    /**
     * Keeps one "name key" string per callback it hears, so tests can check with events.contains.
     * Only these six callbacks are overridden; the rest keep DefaultDownloadCallback's behaviour.
     */
    static class RecordingCallback extends DefaultDownloadCallback<SimpleDownload, SimpleNewDownload, ResponseInfo> {
        /**
         * Synchronized because the test thread reads this list while other threads may add to it.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onNewDownloadIntercept(FileDownloader<SimpleDownload, SimpleNewDownload, ResponseInfo> downloader, SimpleNewDownload newDownload, NewDownloadException e) {
            events.add("onNewDownloadIntercept " + newDownload.getKey());
        }

        @Override
        public void onNewDownload(FileDownloader<SimpleDownload, SimpleNewDownload, ResponseInfo> downloader, SimpleDownload download) {
            events.add("onNewDownload " + download.getKey());
        }

        @Override
        public void onTaskAutoRetry(FileDownloader<SimpleDownload, SimpleNewDownload, ResponseInfo> downloader, SimpleDownload download,
                                    Downloading<ResponseInfo> downloading, Request request, DownloadException e) {
            events.add("onTaskAutoRetry " + download.getKey());
        }

        @Override
        public void onTaskAutoRedirect(FileDownloader<SimpleDownload, SimpleNewDownload, ResponseInfo> downloader, SimpleDownload download,
                                       Downloading<ResponseInfo> downloading, Request request, ResponseInfo responseInfo) {
            events.add("onTaskAutoRedirect " + download.getKey());
        }

        @Override
        public void onTaskCancel(FileDownloader<SimpleDownload, SimpleNewDownload, ResponseInfo> downloader, SimpleDownload download,
                                 Downloading<ResponseInfo> downloading) {
            events.add("onTaskCancel " + download.getKey());
        }

        @Override
        public void onTaskSuccess(FileDownloader<SimpleDownload, SimpleNewDownload, ResponseInfo> downloader, SimpleDownload download,
                                  Downloading<ResponseInfo> downloading) {
            events.add("onTaskSuccess " + download.getKey());
        }
    }

    protected Application application;
    protected LoopbackServer server;
    protected HandlerThread workThread;
    protected DefaultDownloadPreference preference;
    protected MemoryDownloadDiskRepository diskRepository;
    protected RecordingCallback callback;
    protected FileDownloader<SimpleDownload, SimpleNewDownload, ResponseInfo> fileDownloader;
    /**
     * Gets a download's key each time it finishes its task. The same key appears again when it is
     * downloaded a second time, which is what waitFinished counts.
     */
    protected final List<String> finishedKeys = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUpDownloader() throws IOException {
        application = RuntimeEnvironment.getApplication();
        server = new LoopbackServer();
        // Started here because the Builder takes the running thread.
        workThread = new HandlerThread("FileDownloader");
        workThread.start();
        preference = new DefaultDownloadPreference(application);
        // Robolectric's network is mobile data: the app allows downloads on it, as its setting would
        preference.setMobileDataRemind(false);
        diskRepository = new MemoryDownloadDiskRepository();
        callback = new RecordingCallback();
    }

    @After
    public void tearDownDownloader() {
        server.stop();
        workThread.quit();
    }

    /**
     * Returns a new Builder on each call so a test can add its own extensions before passing it to
     * build. Preference changes made before build reach the downloader, since the preference
     * object itself is handed over.
     */
    protected FileDownloader.Builder<SimpleDownload, SimpleNewDownload, ResponseInfo> builder() {
        return new FileDownloader.Builder<SimpleDownload, SimpleNewDownload, ResponseInfo>(application, diskRepository, workThread)
                .setPreference(preference)
                .setCallback(callback);
    }

    protected FileDownloader<SimpleDownload, SimpleNewDownload, ResponseInfo> build(
            FileDownloader.Builder<SimpleDownload, SimpleNewDownload, ResponseInfo> builder) {
        fileDownloader = builder.build();
        // Registered right after build so no finish is missed; the listener's key goes straight
        // into the list.
        fileDownloader.registerFinishedListener(finishedKeys::add);
        return fileDownloader;
    }

    protected SimpleDownload download(String key) {
        // Returns null while the repository has no download for the key, for example before a
        // posted new download has been handled.
        return fileDownloader.getRepository().getByKey(key);
    }

    /**
     * Waits in real time while moving Robolectric's clock, so main-looper callbacks and the work
     * thread's delayed messages run.
     */
    protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // A 30 s budget; once it passes, the loop fails the test with "timed out" instead of
        // hanging.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
            // Each pass sleeps 5 ms of real time but moves the fake clock 20 ms, so a message
            // posted 1000 ms ahead runs after about 50 passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // A last idle runs main-looper work queued by the final step, so the test sees what was
        // posted just before the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the download has finished its task count times (its thread has let it go).
     */
    protected void waitFinished(String key, int count) throws InterruptedException {
        // frequency counts duplicates, so a count of 2 waits for the second finish of the same
        // key.
        waitUntil(() -> Collections.frequency(finishedKeys, key) >= count);
    }

    protected void waitStatus(String key, int status) throws InterruptedException {
        // Polls for this exact status, so a status held only briefly between two polls can be
        // missed; wait only on one that stays.
        waitUntil(() -> fileDownloader.getStatus(key) == status);
    }

    /**
     * Waits until the work thread has run what was posted so far.
     */
    protected void flushWork() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // A looper runs messages in order, so when this marker runs, everything posted to the work
        // thread before it has run too.
        new Handler(workThread.getLooper()).post(latch::countDown);
        // Fails the test if the work thread does not reach the marker within 10 s.
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
