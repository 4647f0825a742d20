/*
 * Follows one new download from start to end. It must finish with status 190 after onNewDownload
 * and onTaskSuccess, be saved under the last segment of its URL path, hold exactly the served
 * bytes, and leave no .temp file beside it.
 */
package me.panpf.download;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import me.panpf.download.example.SimpleNewDownload;

public class NewDownloadTest extends DownloaderTestBase {

    @Test
    public void newDownloadIsFetchedIntoItsFile() throws Exception {
        byte[] bytes = LoopbackServer.randomBytes(100000);
        server.file("/files/app.apk", bytes);
        build(builder());

        fileDownloader.postNewDownload(new SimpleNewDownload("app", server.url("/files/app.apk")));
        waitFinished("app", 1);

        assertEquals(190, fileDownloader.getStatus("app"));
        assertTrue(callback.events.contains("onNewDownload app"));
        assertTrue(callback.events.contains("onTaskSuccess app"));
        File file = new File(download("app").getFilePath());
        assertEquals("app.apk", file.getName());
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
        // Once the download has finished, no file with the .temp suffix may remain next to the
        // target.
        assertFalse(new File(file.getPath() + ".temp").exists());
    }
}
