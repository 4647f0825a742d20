/*
 * Checks start-up handling of a stored record that was left in the downloading state. The record
 * points at an old address and at a 1000-byte temp file. The downloader is built with a migration
 * task that rewrites each stored URL to the loopback server. After start-up the record must be
 * paused with 1000 bytes counted, and resuming it must send bytes=1000- and produce the full file.
 */
package me.panpf.download;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import me.panpf.download.example.SimpleDownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class StartUpTest extends DownloaderTestBase {

    @Test
    public void recordsLeftRunningAreRestoredAfterTheMigration() throws Exception {
        byte[] bytes = LoopbackServer.randomBytes(40000);
        server.file("/saved.bin", bytes);
        File tempFile = new File(application.getCacheDir(), "saved.bin.temp");
        // The temp file holds exactly the first 1000 bytes of the source, so the expected
        // completed length and the resume offset are both 1000.
        Files.write(tempFile.toPath(), Arrays.copyOf(bytes, 1000));
        SimpleDownload saved = new SimpleDownload("saved", "http://old.address/saved.bin");
        saved.setStatus(140);
        saved.setDownloaderVersion(124);
        saved.setFilePath(tempFile.getPath());
        saved.setContentLength(bytes.length);
        saved.setEtag("\"v1\"");
        diskRepository.insert(saved);

        // The migration task gets the repository and rewrites every record's URL. The resume can
        // only reach the server if this rewrite took effect.
        build(builder().setDataMigrateTask((context, repository) -> {
            for (SimpleDownload download : repository.listAll()) {
                download.setFileUrl(server.url("/saved.bin"));
            }
        }));
        flushWork();
        // The record left at 140 is set to 170 on start-up, and its completed length is taken as
        // 1000, the size of the temp file.
        assertEquals(170, fileDownloader.getStatus("saved"));
        assertEquals(1000, download("saved").getCompletedLength());

        fileDownloader.postResume("saved");
        waitStatus("saved", 190);
        // Using the first hit shows that no request reached the server before the resume, and that
        // the resume asked for the range starting at byte 1000.
        assertEquals("bytes=1000-", server.hits("/saved.bin").get(0).range);
        assertArrayEquals(bytes, Files.readAllBytes(new File(download("saved").getFilePath()).toPath()));
    }
}
