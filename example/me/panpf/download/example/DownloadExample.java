/*
 * Downloads one url with the library inside a Robolectric test and prints what its listeners
 * report. It starts a HandlerThread for the FileDownloader, turns off the mobile data reminder,
 * registers status, progress and finished listeners, and posts the download. It then polls
 * getStatus while idling the main looper, until the download leaves the active statuses or ten
 * minutes pass. It ends by printing the final status and either the file's path and length or the
 * error code's name, then quits the thread.
 */
package me.panpf.download.example;

import android.app.Application;
import android.os.HandlerThread;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import me.panpf.download.DefaultDownloadPreference;
import me.panpf.download.FileDownloader;
import me.panpf.download.core.ResponseInfo;
import me.panpf.download.data.DownloadStatusJudge;

import static org.robolectric.Shadows.shadowOf;

/**
 * The library used as an app would, under Robolectric: downloads the url given as -Durl=... and
 * prints what the listeners hear and how it ended.
 * Run: mvn -B test -Dtest=DownloadExample -Durl=http://127.0.0.1:8000/some.file
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadExample {

    @Test
    public void download() throws InterruptedException {
        // Without -Durl=... the test fails at once instead of posting a download with no address.
        String url = System.getProperty("url");
        if (url == null) {
            throw new IllegalArgumentException("Give the file's address as -Durl=...");
        }
        Application application = RuntimeEnvironment.getApplication();
        HandlerThread handlerThread = new HandlerThread("FileDownloader");
        handlerThread.start();

        // Robolectric's network is mobile data; this app allows downloads on it
        DefaultDownloadPreference preference = new DefaultDownloadPreference(application);
        preference.setMobileDataRemind(false);
        FileDownloader<SimpleDownload, SimpleNewDownload, ResponseInfo> fileDownloader =
                new FileDownloader.Builder<SimpleDownload, SimpleNewDownload, ResponseInfo>(
                        application, new MemoryDownloadDiskRepository(), handlerThread)
                        .setPreference(preference)
                        .build();

        String key = "example";
        // The listeners are registered before postNewDownload, so the download's first status
        // change already has someone to print it.
        fileDownloader.registerStatusListener(key, (downloadKey, status) -> System.out.println(
                "Status: " + fileDownloader.getCodeNameConverter().getStatusName(status)));
        fileDownloader.registerProgressListener(key, (downloadKey, totalLength, completedLength) ->
                System.out.println("Progress: " + completedLength + "/" + totalLength));
        fileDownloader.registerFinishedListener(downloadKey -> System.out.println("Finished: " + downloadKey));
        fileDownloader.postNewDownload(new SimpleNewDownload(key, url));

        // 10 * 60 * 1000 = 600000 ms, so the wait gives up after ten minutes even if the download
        // is still active.
        long deadline = System.currentTimeMillis() + 10 * 60 * 1000;
        int status = fileDownloader.getStatus(key);
        // A status of -1 keeps the loop going just like an active status, so a key the downloader
        // does not yet report on does not end the wait early.
        while ((status == -1 || DownloadStatusJudge.isActive(status)) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            // idleFor runs what is queued on Robolectric's main looper and moves its clock 20 ms
            // on; the sleep gives the handler thread time to work in between.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            status = fileDownloader.getStatus(key);
        }
        // One last idle runs anything posted after the final poll, so late callbacks still print
        // before the result.
        shadowOf(Looper.getMainLooper()).idle();

        // The record may be null, hence the null checks in both branches below.
        SimpleDownload download = fileDownloader.getRepository().getByKey(key);
        System.out.println("Final status: " + fileDownloader.getCodeNameConverter().getStatusName(status));
        if (download != null && DownloadStatusJudge.isSuccess(status)) {
            File file = new File(download.getFilePath());
            System.out.println("File: " + file.getPath() + ", length: " + file.length());
        } else if (download != null && DownloadStatusJudge.isError(status)) {
            System.out.println("Error: " + fileDownloader.getCodeNameConverter().getErrorCodeName(download.getErrorCode()));
        }
        handlerThread.quit();
    }
}
