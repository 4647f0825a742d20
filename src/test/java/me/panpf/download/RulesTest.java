/*
 * Unit-level checks on the rules the downloader applies, mostly without running a download. The
 * cases cover status groupings, Content-Range parsing, response info read from live loopback
 * responses and restored from JSON, and the outcome of the response-code checker for each kind of
 * request. They also cover preference defaults and persistence, code-to-name conversion, choice of
 * storage location with its free-space check, and storage scans run from two threads at once.
 * Several tests build the downloader first because the checker and the storage manager come from
 * it.
 */
package me.panpf.download;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntPredicate;

import me.panpf.download.core.ContentRange;
import me.panpf.download.core.DefaultResponseInfo;
import me.panpf.download.core.DownloadException;
import me.panpf.download.core.Downloading;
import me.panpf.download.core.FullRequest;
import me.panpf.download.core.PartialRequest;
import me.panpf.download.core.RedirectException;
import me.panpf.download.core.Request;
import me.panpf.download.core.ResponseCodeChecker;
import me.panpf.download.core.ResponseInfo;
import me.panpf.download.data.DownloadStatusJudge;
import me.panpf.download.example.SimpleDownload;
import me.panpf.download.example.SimpleNewDownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class RulesTest extends DownloaderTestBase {

    /**
     * Samples codes from 100 to 200 in steps of 5, which is 21 values, so each predicate is probed
     * at the decade codes and at in-between codes such as 115.
     */
    private static List<Integer> codesWhere(IntPredicate predicate) {
        List<Integer> codes = new ArrayList<>();
        for (int code = 100; code <= 200; code += 5) {
            if (predicate.test(code)) {
                codes.add(code);
            }
        }
        return codes;
    }

    @Test
    public void statusGroups() {
        assertEquals(Arrays.asList(110, 120, 130, 140, 150, 160), codesWhere(DownloadStatusJudge::isActive));
        assertEquals(Arrays.asList(170, 180, 190), codesWhere(DownloadStatusJudge::isNotActive));
        assertEquals(Arrays.asList(140, 150, 160), codesWhere(DownloadStatusJudge::isRunning));
        assertEquals(Arrays.asList(110, 120, 130), codesWhere(DownloadStatusJudge::isWaiting));
        assertEquals(Arrays.asList(120, 130), codesWhere(DownloadStatusJudge::isWaitingWifiOrNetwork));
        List<Integer> notSuccess = codesWhere(DownloadStatusJudge::isNotSuccess);
        // 20 of the 21 sampled codes count as not-success. Only 190 is left out, and an unnamed
        // code like 115 is included.
        assertEquals(20, notSuccess.size());
        assertFalse(notSuccess.contains(190));
        assertTrue(notSuccess.contains(115));
    }

    @Test
    public void contentRangeParsing() {
        // For "bytes 400-999/1000" the start is 400, the end 999 and the total 1000, and the
        // original text is kept as the source.
        ContentRange range = ContentRange.parse("bytes 400-999/1000");
        assertEquals(400, range.getStartIndex());
        assertEquals(999, range.getEndIndex());
        assertEquals(1000, range.getContentLength());
        assertEquals("bytes 400-999/1000", range.getSource());
        // Parsing yields null for a unit other than bytes, a missing total, a missing end index,
        // or a total given as *.
        assertNull(ContentRange.parse("items 400-999/1000"));
        assertNull(ContentRange.parse("bytes 400-999"));
        assertNull(ContentRange.parse("bytes 400/1000"));
        assertNull(ContentRange.parse("bytes 0-999/*"));
    }

    @Test
    public void responseInfoFromALiveResponseAndBackFromItsJson() throws Exception {
        LoopbackServer.FileRoute route = server.file("/docs/guide", LoopbackServer.randomBytes(500));
        route.etag = "\"abc\"";
        route.contentType = "application/pdf";
        server.redirect("/old", server.url("/docs/guide"));
        server.route("/stream", exchange -> {
            // A response length of 0 here announces no fixed length, which is why this route later
            // parses to a content length of -1.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(1);
        });
        DefaultResponseInfoHelper helper = new DefaultResponseInfoHelper();
        HurlStack stack = new HurlStack();

        // The query string is not part of the derived file name: /docs/guide?v=2 gives "guide".
        DefaultResponseInfo info = helper.parseResponse(stack.getResponse(server.url("/docs/guide?v=2"), null), server.url("/docs/guide?v=2"));
        assertEquals(200, info.getCode());
        assertEquals(500, info.getContentLength());
        assertEquals("application/pdf", info.getContentType());
        assertEquals("\"abc\"", info.getEtag());
        assertEquals("guide", info.getFileName());
        assertNull(info.getContentRange());

        // The redirect is not followed. The 302 itself is parsed, and its Location is kept while
        // absent headers and the file name come back as empty strings, not null.
        DefaultResponseInfo redirect = helper.parseResponse(stack.getResponse(server.url("/old"), null), server.url("/old"));
        assertEquals(302, redirect.getCode());
        assertEquals(server.url("/docs/guide"), redirect.getLocation());
        assertEquals("", redirect.getFileName());
        assertEquals("", redirect.getEtag());
        assertEquals("", redirect.getContentType());
        DefaultResponseInfo stream = helper.parseResponse(stack.getResponse(server.url("/stream"), null), server.url("/stream"));
        assertEquals(-1, stream.getContentLength());

        DefaultResponseInfo restored = helper.parseJson(info.toJson());
        assertEquals(200, restored.getCode());
        assertEquals(500, restored.getContentLength());
        assertEquals("application/pdf", restored.getContentType());
        assertEquals("guide", restored.getFileName());
        // Only containment is checked, because the restored ETag may carry escaping around the
        // quotes.
        assertTrue(restored.getEtag().contains("abc"));
        // a quoted ETag is escaped once and stays so however often the history is saved again
        assertEquals(restored.getEtag(), helper.parseJson(restored.toJson()).getEtag());
        // The unknown length of -1 survives the JSON round trip, and so does a content range, as
        // the next check shows with its end index of 999.
        assertEquals(-1, helper.parseJson(stream.toJson()).getContentLength());
        assertEquals(999, helper.parseJson(new DefaultResponseInfo(206, "", 600, "", "", "", "", "", "",
                ContentRange.parse("bytes 400-999/1000"), "").toJson()).getContentRange().getEndIndex());
    }

    /**
     * Runs the response-code checker on a synthetic response with length 100 and the given code,
     * type and location. It returns null when the response passes, otherwise the caught exception.
     * IllegalArgumentException is caught so that a redirect without a location can be observed.
     * The caller must have built the downloader first.
     */
    private Exception check(Request request, int code, String contentType, String location) throws Exception {
        ResponseInfo info = new DefaultResponseInfo(code, contentType, 100, "", "", "", "", location, "", null, "");
        try {
            new ResponseCodeChecker<SimpleDownload, SimpleNewDownload, ResponseInfo>().check(application, fileDownloader,
                    new SimpleDownload("key", "http://host/file"), new Downloading<ResponseInfo>(new ArrayList<>()), request, info);
            return null;
        } catch (DownloadException | RedirectException | IllegalArgumentException e) {
            return e;
        }
    }

    private void assertError(Exception e, int code, boolean retry, boolean redispatch) {
        // The cast makes the test fail with a ClassCastException if the checker threw a redirect
        // or argument exception instead of a download error.
        DownloadException exception = (DownloadException) e;
        assertEquals(code, exception.getErrorCode());
        assertEquals(retry, exception.isHopeAutoRetry());
        assertEquals(redispatch, exception.isRedispatch());
    }

    @Test
    public void responseCodeRules() throws Exception {
        build(builder());
        Request full = new FullRequest("http://host/file", null);
        Request partial = new PartialRequest("http://host/file", null, 400, 999, 1000);
        // A full request expects 200 and a partial request expects 206.
        assertNull(check(full, 200, "", ""));
        assertNull(check(partial, 206, "", ""));
        // A 200 answer to a ranged request is an error, and the code depends on the content type:
        // 4002 for a zip, 4005 for text/html.
        assertError(check(partial, 200, "application/zip", ""), 4002, false, false);
        assertError(check(partial, 200, "text/html", ""), 4005, false, false);
        // A 206 answer to a full request is reported under its own HTTP code, with no retry.
        assertError(check(full, 206, "", ""), 206, false, false);
        // 301, 302, 303 and 307 become a RedirectException that carries the Location.
        for (int code : new int[]{301, 302, 303, 307}) {
            assertEquals("http://other/file", ((RedirectException) check(full, code, "", "http://other/file")).getUrl());
        }
        // A 302 without a location throws IllegalArgumentException instead of redirecting.
        assertTrue(check(full, 302, "", "") instanceof IllegalArgumentException);
        // 308 is not handled as a redirect. It is reported as an error with no retry.
        assertError(check(full, 308, "", "http://other/file"), 308, false, false);
        // 403 and 503 ask both for an automatic retry and for redispatch, while 408 asks only for
        // a retry.
        assertError(check(full, 403, "", ""), 403, true, true);
        assertError(check(full, 408, "", ""), 408, true, false);
        // 416, 404 and an informational 100 are final errors with neither a retry nor redispatch.
        assertError(check(partial, 416, "", ""), 416, false, false);
        assertError(check(full, 404, "", ""), 404, false, false);
        assertError(check(full, 503, "", ""), 503, true, true);
        assertError(check(full, 100, "", ""), 100, false, false);
    }

    @Test
    public void preferenceDefaultsKeptValuesAndIgnoredOnes() {
        // Clearing the shared preferences file makes the first instance read the defaults: limit
        // 2, mobile-data reminder on, 2 retries, 10 redirects, no chosen location.
        application.getSharedPreferences("me.panpf.download", Context.MODE_PRIVATE).edit().clear().commit();
        DefaultDownloadPreference first = new DefaultDownloadPreference(application);
        assertEquals(2, first.getDownloadingLimit());
        assertTrue(first.isMobileDataRemind());
        assertEquals(2, first.getMaxAutoRetryCount());
        assertEquals(10, first.getMaxRedirectCount());
        assertNull(first.getFirstDownloadLocation());

        first.setDownloadingLimit(3);
        first.setMobileDataRemind(false);
        first.setMaxAutoRetryCount(5);
        first.setMaxRedirectCount(7);
        first.setFirstDownloadLocation("/storage/x");
        // The values 0, -1 and 0 are ignored, as the second instance still reads 3, 5 and 7.
        first.setDownloadingLimit(0);
        first.setMaxAutoRetryCount(-1);
        first.setMaxRedirectCount(0);
        // A new instance reads from shared preferences, which proves the setters store their
        // values and do not just change fields.
        DefaultDownloadPreference second = new DefaultDownloadPreference(application);
        assertEquals(3, second.getDownloadingLimit());
        assertFalse(second.isMobileDataRemind());
        assertEquals(5, second.getMaxAutoRetryCount());
        assertEquals(7, second.getMaxRedirectCount());
        assertEquals("/storage/x", second.getFirstDownloadLocation());
    }

    @Test
    public void codeNames() {
        DefaultDownloadCodeNameConverter converter = new DefaultDownloadCodeNameConverter();
        List<String> statuses = new ArrayList<>();
        // Statuses 110 through 190 in steps of 10 give nine names.
        for (int status = 110; status <= 190; status += 10) {
            statuses.add(converter.getStatusName(status));
        }
        assertEquals(Arrays.asList("WaitingQueue", "WaitingNetwork", "WaitingWifi", "Downloading", "AutoRetrying",
                "Checking", "Paused", "Error", "Success"), statuses);
        // A code with no name is shown as Unknown(code), and this holds for statuses, error codes
        // and user-control values alike.
        assertEquals("Unknown(115)", converter.getStatusName(115));
        assertEquals("FileChanged", converter.getErrorCodeName(4001));
        assertEquals("NoSpace", converter.getErrorCodeName(4022));
        assertEquals("LocalFileLengthError", converter.getErrorCodeName(4042));
        assertEquals("UnknownError", converter.getErrorCodeName(4099));
        assertEquals("Unknown(503)", converter.getErrorCodeName(503));
        assertEquals("None", converter.getUserControlName(0));
        assertEquals("Paused", converter.getUserControlName(1));
        assertEquals("Canceled", converter.getUserControlName(2));
        assertEquals("Unknown(3)", converter.getUserControlName(3));
    }

    /**
     * A device with a second external volume.
     */
    public static class TwoVolumesApplication extends Application {
        @Override
        public File[] getExternalFilesDirs(String type) {
            // The made-up second directory ends in /Android/data/<package>/files under the cache
            // dir, so it looks like an app files directory on another volume. mkdirs makes it
            // exist on disk.
            File second = new File(getCacheDir(), "volume2/Android/data/" + getPackageName() + "/files");
            second.mkdirs();
            return new File[]{super.getExternalFilesDirs(type)[0], second};
        }
    }

    @Test
    @Config(application = TwoVolumesApplication.class)
    public void storageLocationAndSpace() throws Exception {
        build(builder());
        StorageManager storageManager = fileDownloader.getStorageManager();
        List<StorageManager.DownloadLocation> locations = storageManager.listDiskInfo(application, true);
        assertEquals(2, locations.size());
        // With no chosen location, the preferred one is the first listed volume.
        assertEquals(locations.get(0).getDir(), storageManager.getPreferredDiskInfo(application, true).getDir());
        preference.setFirstDownloadLocation(locations.get(1).getDir().getPath());
        assertEquals(locations.get(1).getDir(), storageManager.getPreferredDiskInfo(application, true).getDir());
        // A stored location that matches no listed volume falls back to the first volume.
        preference.setFirstDownloadLocation("/no/such/location");
        assertEquals(locations.get(0).getDir(), storageManager.getPreferredDiskInfo(application, true).getDir());

        File dir = locations.get(0).getDir();
        // A one-byte request must pass on the first volume.
        StorageManager.checkSpace(dir, 1);
        // The request is 1 MiB more than the usable space minus the reserve, so it must fail the
        // check.
        long tooMuch = dir.getUsableSpace() - StorageManager.getReservedSpace() + 1024 * 1024;
        try {
            StorageManager.checkSpace(dir, tooMuch);
            fail();
        } catch (StorageManager.NoSpaceException e) {
            // The reported need is the requested size plus 100 MiB. For a request of 50 MiB it
            // would be 150 MiB.
            assertEquals(tooMuch + 100 * 1024 * 1024, e.getNeedSize());
            assertTrue(e.getAvailableBytes() < e.getNeedSize());
            assertEquals(dir, e.getDir());
        }
    }

    @Test
    public void storageScansFromTwoThreadsKeepEveryLocation() throws Exception {
        build(builder());
        StorageManager storageManager = fileDownloader.getStorageManager();
        int size = storageManager.listDiskInfo(application, true).size();
        assertTrue(size > 0);
        // The size is captured before the threads start. A fault is any false result or exception
        // while preparing a location and listing volumes run at the same time, which would show up
        // as a listing that drops a location.
        assertEquals(0, faultsWhenRunTogether(() -> storageManager.prepareDownloadLocation(1) != null,
                () -> storageManager.listDiskInfo(application, true).size() == size));
        DownloadDiskManager diskManager = new DownloadDiskManager(application, fileDownloader);
        assertEquals(0, faultsWhenRunTogether(() -> diskManager.prepareDownloadLocation(1) != null,
                () -> diskManager.listDiskInfo(application, true).size() == size));
    }

    /**
     * Starts both threads before joining either so that their 300 iterations overlap. Joining both
     * before reading the AtomicInteger ensures every increment from both threads is counted.
     */
    private static int faultsWhenRunTogether(Callable<Boolean> first, Callable<Boolean> second) throws InterruptedException {
        AtomicInteger faults = new AtomicInteger();
        List<Thread> threads = new ArrayList<>();
        for (Callable<Boolean> call : Arrays.asList(first, second)) {
            threads.add(new Thread(() -> {
                for (int i = 0; i < 300; i++) {
                    try {
                        if (!call.call()) {
                            faults.incrementAndGet();
                        }
                    } catch (Exception e) {
                        faults.incrementAndGet();
                    }
                }
            }));
        }
        for (Thread thread : threads) {
            thread.start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        return faults.get();
    }
}
