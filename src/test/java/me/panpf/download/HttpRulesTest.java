/*
 * Checks how the downloader handles HTTP answers from the loopback server. The tests cover
 * following redirects up to a limit, automatic retries through a URL refactor, and refusing a
 * resume whose response no longer fits the partial file. They also cover the Host override, the
 * interceptor, file checker and notification extension points, and the status, progress and speed
 * queries. Each test sets routes and preference, builds the downloader, posts new downloads and
 * waits for their finish counts. It then reads status, error code, stored request history and
 * server hits.
 */
package me.panpf.download;

import org.junit.Test;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import me.panpf.download.core.Downloading;
import me.panpf.download.core.OnceRequest;
import me.panpf.download.core.PartialRequest;
import me.panpf.download.core.ResponseInfo;
import me.panpf.download.example.SimpleNewDownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HttpRulesTest extends DownloaderTestBase {

    @Test
    public void redirectsAreFollowedUpToTheMaximumAndKeptInTheHistory() throws Exception {
        // With a limit of 3, /loop is requested 4 times: the first request plus 3 followed
        // redirects, as the hit count below shows.
        preference.setMaxRedirectCount(3);
        server.file("/file.bin", LoopbackServer.randomBytes(10000));
        server.redirect("/moved", server.url("/file.bin"));
        // Redirects to itself, so it never reaches a file and stops only at the limit.
        server.redirect("/loop", server.url("/loop"));
        build(builder());
        fileDownloader.postNewDownload(new SimpleNewDownload("moved", server.url("/moved")));
        fileDownloader.postNewDownload(new SimpleNewDownload("loop", server.url("/loop")));
        // No route is registered for this path, so the server answers 404.
        fileDownloader.postNewDownload(new SimpleNewDownload("missing", server.url("/missing")));
        // The three run side by side; waiting on each in turn works in any finish order because
        // finishedKeys keeps every finish.
        for (String key : new String[]{"moved", "loop", "missing"}) {
            waitFinished(key, 1);
        }

        assertEquals(190, fileDownloader.getStatus("moved"));
        assertTrue(callback.events.contains("onTaskAutoRedirect moved"));
        // The history is stored on the download and parsed back. For moved it holds two entries:
        // the 302 answer, then the 200 from /file.bin.
        List<OnceRequest<ResponseInfo>> requests = OnceRequest.parseArray(fileDownloader, download("moved").getRequests());
        assertEquals(2, requests.size());
        assertEquals(server.url("/moved"), requests.get(0).getRequest().getUrl());
        assertEquals(302, requests.get(0).getResponseInfo().getCode());
        assertEquals(200, requests.get(1).getResponseInfo().getCode());
        // Redirect URLs are joined with ';' in request order.
        assertEquals(server.url("/moved") + ";" + server.url("/file.bin"), new Downloading<>(requests).getRedirectUrls());

        assertEquals(180, fileDownloader.getStatus("loop"));
        assertEquals(4003, download("loop").getErrorCode());
        assertEquals("TooManyRedirects", fileDownloader.getCodeNameConverter().getErrorCodeName(4003));
        assertEquals(4, server.hits("/loop").size());
        assertEquals(180, fileDownloader.getStatus("missing"));
        // The HTTP status itself is stored as the error code.
        assertEquals(404, download("missing").getErrorCode());
    }

    @Test
    public void retryableErrorsRetryUpToTheMaximum() throws Exception {
        // One retry is allowed, so a retryable failure leads to at most two requests, as the
        // /timeout hit count shows.
        preference.setMaxAutoRetryCount(1);
        // Lets all three downloads run at once rather than waiting for a slot.
        preference.setDownloadingLimit(3);
        // A non-zero status makes the route answer that code with no body on every request.
        server.file("/expired", LoopbackServer.randomBytes(1000)).status = 403;
        server.file("/fresh", LoopbackServer.randomBytes(1000));
        server.file("/timeout", LoopbackServer.randomBytes(1000)).status = 408;
        int closedPort;
        // Binding port 0 gets a free port; the socket is closed again, so nothing listens there
        // when "offline" connects.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        AtomicInteger refactors = new AtomicInteger();
        // Other keys keep their own URL. For expired, the first call returns /expired (403) and
        // later calls return /fresh, so the retry succeeds and the counter ends at 2.
        build(builder().setUrlRefactor((context, download, downloading, lastUrlIsAvailable) ->
                !download.getKey().equals("expired") ? download.getFileUrl()
                        : server.url(refactors.getAndIncrement() == 0 ? "/expired" : "/fresh")));
        // This URL has no port; the refactor supplies the server URL in its place.
        fileDownloader.postNewDownload(new SimpleNewDownload("expired", "http://127.0.0.1/expired"));
        fileDownloader.postNewDownload(new SimpleNewDownload("timeout", server.url("/timeout")));
        fileDownloader.postNewDownload(new SimpleNewDownload("offline", "http://127.0.0.1:" + closedPort + "/file"));
        for (String key : new String[]{"expired", "timeout", "offline"}) {
            waitFinished(key, 1);
        }

        assertEquals(190, fileDownloader.getStatus("expired"));
        assertEquals(2, refactors.get());
        assertTrue(callback.events.contains("onTaskAutoRetry expired"));
        assertEquals(180, fileDownloader.getStatus("timeout"));
        assertEquals(408, download("timeout").getErrorCode());
        // The 408 is retried once, giving two hits, and the error stays 408.
        assertEquals(2, server.hits("/timeout").size());
        assertEquals(180, fileDownloader.getStatus("offline"));
        assertEquals(4041, download("offline").getErrorCode());
        assertEquals("NetworkError", fileDownloader.getCodeNameConverter().getErrorCodeName(4041));
    }

    @Test
    public void resumeIsRefusedWhenTheServerMisbehaves() throws Exception {
        // keys and codes are parallel arrays: each key's route is broken in its own way before the
        // resume, and codes holds the error code expected for that key.
        String[] keys = {"etag", "ignored", "html", "range", "unsatisfiable"};
        int[] codes = {4001, 4002, 4005, 4004, 416};
        preference.setDownloadingLimit(keys.length);
        LoopbackServer.FileRoute[] routes = new LoopbackServer.FileRoute[keys.length];
        for (int index = 0; index < keys.length; index++) {
            // 300000 bytes in 8192-byte chunks is 37 chunks; at 20 ms each that takes about 0.74
            // s, long enough to pause every download midway.
            routes[index] = server.file("/" + keys[index], LoopbackServer.randomBytes(300000));
            routes[index].chunkDelayMillis = 20;
        }
        build(builder());
        for (String key : keys) {
            fileDownloader.postNewDownload(new SimpleNewDownload(key, server.url("/" + key)));
        }
        // Waits until every download has written some bytes, so each pause leaves a partial file
        // that the resume continues with a PartialRequest.
        waitUntil(() -> {
            for (String key : keys) {
                if (download(key) == null || download(key).getCompletedLength() == 0) {
                    return false;
                }
            }
            return true;
        });
        // Pausing ends each task, which counts as its first finish.
        fileDownloader.postPauseAll();
        for (String key : keys) {
            waitFinished(key, 1);
        }

        // Each change breaks one route for the resumed request: a new ETag, a whole-file 200
        // instead of 206, the same with text/html, a Content-Range that does not start where the
        // file stopped, and a bare 416.
        routes[0].etag = "\"v2\"";
        routes[1].ignoreRange = true;
        routes[2].ignoreRange = true;
        routes[2].contentType = "text/html";
        routes[3].contentRange = "bytes 0-10/20";
        routes[4].status = 416;
        fileDownloader.postResumeAll();
        for (int index = 0; index < keys.length; index++) {
            waitFinished(keys[index], 2);
            assertEquals(keys[index], 180, fileDownloader.getStatus(keys[index]));
            assertEquals(keys[index], codes[index], download(keys[index]).getErrorCode());
            List<OnceRequest<ResponseInfo>> requests = OnceRequest.parseArray(fileDownloader, download(keys[index]).getRequests());
            // The last request in the history is the partial one that was turned down.
            assertTrue(requests.get(requests.size() - 1).getRequest() instanceof PartialRequest);
        }
    }

    @Test
    public void aHostOverrideGoesOutAsTheHostHeader() throws Exception {
        server.file("/hosted.bin", LoopbackServer.randomBytes(1000));
        build(builder());
        fileDownloader.postNewDownload(new SimpleNewDownload("hosted", server.url("/hosted.bin"), "files.example.com"));
        waitFinished("hosted", 1);
        assertEquals(190, fileDownloader.getStatus("hosted"));
        assertEquals("files.example.com", server.hits("/hosted.bin").get(0).host);
    }

    @Test
    public void extensionPointsTakePart() throws Exception {
        LoopbackServer.FileRoute route = server.file("/dl", LoopbackServer.randomBytes(300000));
        route.contentDisposition = "attachment; filename=\"report.pdf\"";
        route.chunkDelayMillis = 20;
        // Counts calls to show, updateProgress and dismiss; arrays let the lambdas change them.
        int[] notification = new int[3];
        int[] checkedStatus = new int[1];
        String[] checkedName = new String[1];
        build(builder()
                .addNewDownloadInterceptor(1, (downloader, newDownload) -> {
                    // Throwing here rejects the key before any request is made, so blocked stays
                    // unknown (-1) and never hits the server.
                    if (newDownload.getKey().equals("blocked")) {
                        throw new me.panpf.download.core.NewDownloadException("blocked") {
                        };
                    }
                })
                .addFileChecker(1, new me.panpf.download.core.FileChecker<me.panpf.download.example.SimpleDownload, SimpleNewDownload, ResponseInfo>() {
                    @Override
                    public boolean match(android.app.Application context, FileDownloader<me.panpf.download.example.SimpleDownload, SimpleNewDownload, ResponseInfo> downloader,
                                         me.panpf.download.example.SimpleDownload download, Downloading<ResponseInfo> downloading,
                                         me.panpf.download.core.Request request, File file) {
                        // Only files ending in .pdf are checked; report matches because
                        // Content-Disposition names it report.pdf.
                        return file.getName().endsWith(".pdf");
                    }

                    @Override
                    public void onCheck(android.app.Application context, FileDownloader<me.panpf.download.example.SimpleDownload, SimpleNewDownload, ResponseInfo> downloader,
                                        me.panpf.download.example.SimpleDownload download, Downloading<ResponseInfo> downloading,
                                        me.panpf.download.core.Request request, File file) {
                        // Records the status at check time; the test expects 160, so the check
                        // runs before the download reports 190.
                        checkedStatus[0] = download.getStatus();
                        checkedName[0] = file.getName();
                    }
                })
                .setNotificationFactory(holder -> new ProgressNotification() {
                    @Override
                    public void show() {
                        notification[0]++;
                    }

                    @Override
                    public void updateProgress() {
                        notification[1]++;
                    }

                    @Override
                    public void dismiss() {
                        notification[2]++;
                    }
                }));
        fileDownloader.postNewDownload(new SimpleNewDownload("blocked", server.url("/dl")));
        // The server matches on the path alone, so the query string still reaches /dl; the file
        // name comes from Content-Disposition, not the URL.
        fileDownloader.postNewDownload(new SimpleNewDownload("report", server.url("/dl?id=7")));
        waitFinished("report", 1);

        assertTrue(callback.events.contains("onNewDownloadIntercept blocked"));
        assertEquals(-1, fileDownloader.getStatus("blocked"));
        // Only report made a request, because blocked was stopped by the interceptor.
        assertEquals(1, server.hits("/dl").size());
        assertEquals(190, fileDownloader.getStatus("report"));
        assertEquals("report.pdf", new File(download("report").getFilePath()).getName());
        assertEquals(160, checkedStatus[0]);
        assertEquals("report.pdf", checkedName[0]);
        // One show and one dismiss for the whole download, with at least one progress update
        // between them.
        assertEquals(1, notification[0]);
        assertTrue(notification[1] > 0);
        assertEquals(1, notification[2]);
    }

    @Test
    public void queriesReportStatusProgressAndSpeed() throws Exception {
        byte[] bytes = LoopbackServer.randomBytes(600000);
        // 600000 bytes is 74 chunks; at 30 ms each that takes about 2.2 s, so speed can be read
        // while bytes are still flowing.
        server.file("/video.mp4", bytes).chunkDelayMillis = 30;
        build(builder());
        // Before any download exists, status is -1 and progress is null.
        assertEquals(-1, fileDownloader.getStatus("video"));
        assertEquals(null, fileDownloader.getProgress("video"));

        fileDownloader.postNewDownload(new SimpleNewDownload("video", server.url("/video.mp4")));
        waitUntil(() -> fileDownloader.getSpeed("video") > 0);
        waitFinished("video", 1);

        // Speed is back to 0 once the download has finished.
        assertEquals(0, fileDownloader.getSpeed("video"));
        assertEquals(bytes.length, fileDownloader.getProgress("video").getCompletedLength());
        assertEquals(bytes.length, fileDownloader.getProgress("video").getTotalLength());
        assertEquals(1, fileDownloader.getRepository().countSuccessed());
        assertEquals(0, fileDownloader.getRepository().listNotSuccess().size());
    }
}
