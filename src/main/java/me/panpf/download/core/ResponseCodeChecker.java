/*
 * Turns the HTTP status of a download response into either a normal return or a specific
 * exception. check sorts the code into the 2xx, 3xx, 4xx and 500–600 bands. Within each band it
 * picks an exception that carries the download, request and response info, and it logs a line
 * before most throws. The method returns normally only for a full request answered with 200 or a
 * partial request answered with 206. Redirects leave as RedirectException, a redirect without
 * Location as IllegalArgumentException, and every other case as a DownloadException subtype.
 */
package me.panpf.download.core;

import android.app.Application;

import androidx.annotation.NonNull;

import java.net.HttpURLConnection;
import java.util.Locale;

import me.panpf.download.FDLog;
import me.panpf.download.FileDownloader;
import me.panpf.download.NewDownload;
import me.panpf.download.data.Download;
import me.panpf.javax.lang.Stringx;

/**
 * 响应码检查器，根据响应码抛出相应的异常
 * <ul>
 * <li>点我{@link DownloadException }查看可能抛出的异常和错误码</li>
 * <li>点我{@link Request}查看Request明细<br/></li>
 * <li>点我{@link ResponseInfo}查看ResponseInfo明细</li>
 * </ul>
 */
public class ResponseCodeChecker<DOWNLOAD extends Download, NEW_DOWNLOAD extends NewDownload<DOWNLOAD>, RESPONSE_INFO extends ResponseInfo>
        implements ResponseChecker<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> {
    /**
     * Module tag passed to the FDLog.im and FDLog.em calls; the FDLog.e calls below go without it.
     */
    private static final String MODULE = "ResponseCodeChecker";

    @Override
    public void check(@NonNull Application context, @NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader, @NonNull DOWNLOAD download,
                      @NonNull Downloading<RESPONSE_INFO> downloading, @NonNull Request request, @NonNull RESPONSE_INFO responseInfo)
            throws DownloadException, RedirectException {
        // While the static FileDownloader.testStopDownload flag is set, the real code is replaced
        // by 503, which falls into the 500–600 branch and throws ServerErrorException.
        final int responseCode = FileDownloader.testStopDownload ? HttpURLConnection.HTTP_UNAVAILABLE : responseInfo.getCode();

        if (responseCode >= 200 && responseCode <= 299) {  // 根据响应码判断是否可分段下载，并给出响应的提示
            // && binds tighter than ||, so this reads (full request and 200) or (partial request
            // and 206). A full request answered with 206 fails both tests and ends as unhandled.
            if (request instanceof FullRequest && responseCode == HttpURLConnection.HTTP_OK || request instanceof PartialRequest
                    && responseCode == HttpURLConnection.HTTP_PARTIAL) {
                FDLog.im(MODULE, String.format(Locale.US, "Response code %d. %s. %s. %s",
                        responseCode, request.toString(), responseInfo.toString(), download.getLogInfo()));
            } else if (request instanceof PartialRequest && responseCode == HttpURLConnection.HTTP_OK) {
                // A 200 to a partial request means the range was not honoured. An HTML body is
                // reported as an illegal redirect to HTML, and any other type as a download that
                // cannot resume. The match ignores case, so 'TEXT/HTML' matches, but 'text/html;
                // charset=utf-8' does not.
                String contentType = responseInfo.getContentType();
                if ("text/html".equalsIgnoreCase(contentType)) {
                    FDLog.e(String.format("Illegal redirect to html. %s. %s. %s",
                            request.toString(), responseInfo.toString(), download.getLogInfo()));
                    throw new IllegalRedirectToHtmlException(download, request, responseInfo);
                } else {
                    FDLog.e(String.format(Locale.US, "Cannot resume download. %s. %s. %s",
                            request.toString(), downloading.getRequestsJsonString(), download.getLogInfo()));
                    throw new CannotResumeException(download, request, responseInfo);
                }
            } else {
                // Remaining 2xx codes, such as 204, and mismatched request/code pairs land here.
                FDLog.e(String.format(Locale.US, "Unhandled http code %d. %s. %s. %s",
                        responseInfo.getCode(), request.toString(), responseInfo.toString(), download.getLogInfo()));
                throw new UnhandledHttpCodeException(download, request, responseInfo);
            }
        } else if (responseCode >= 300 && responseCode <= 399) {  // 如果是重定向的响应码则记录重定向信息
            // Only 301, 302, 303 and 307 are followed; other 3xx codes, such as 304, go to the
            // unhandled branch.
            if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_SEE_OTHER || responseCode == 307) {
                String location = responseInfo.getLocation();
                if (Stringx.isNotNullOrEmpty(location)) {
                    // A redirect leaves as RedirectException carrying the Location value and the
                    // response host, with no log line here.
                    throw new RedirectException(location, responseInfo.getHost(), responseInfo);
                } else {
                    FDLog.em(MODULE, String.format(Locale.US, "No 'Location' unable to redirect. %d. %s. %s. %s",
                            responseCode, request.toString(), responseInfo.toString(), download.getLogInfo()));
                    // This is not a DownloadException, so callers that catch only the declared
                    // exceptions will not catch it.
                    throw new IllegalArgumentException("No 'Location' unable to redirect");
                }
            } else {
                FDLog.e(String.format(Locale.US, "Unhandled http code %d. %s. %s. %s",
                        responseInfo.getCode(), request.toString(), responseInfo.toString(), download.getLogInfo()));
                throw new UnhandledHttpCodeException(download, request, responseInfo);
            }
        } else if (responseCode >= 400 && responseCode <= 499) { // 客户端的异常
            if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) { // 使用过期的url会产生Forbidden异常
                FDLog.e(String.format(Locale.US, "Url expired. %s. %s. %s",
                        request.toString(), responseInfo.toString(), download.getLogInfo()));
                // 403 is treated as an expired URL and gets both hopeAutoRetry and redispatch; 408
                // below gets only hopeAutoRetry, and 416 gets neither.
                throw new UrlExpiredException(download, request, responseInfo, responseCode)
                        .hopeAutoRetry()
                        .redispatch();
            } else if (responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) { // 请求超时
                FDLog.e(String.format(Locale.US, "Request timeout. %s. %s. %s",
                        request.toString(), responseInfo.toString(), download.getLogInfo()));
                throw new RequestTimeoutException(download, request, responseInfo, responseCode).hopeAutoRetry();
            } else if (responseCode == 416) {
                // requested range not satisfiable
                FDLog.e(String.format(Locale.US, "Requested range error %d. %s. %s. %s",
                        responseInfo.getCode(), request.toString(), responseInfo.toString(), download.getLogInfo()));
                throw new RequestedRangeException(download, request, responseInfo, responseCode);
            } else {
                FDLog.e(String.format(Locale.US, "Unhandled http code %d. %s. %s. %s",
                        responseInfo.getCode(), request.toString(), responseInfo.toString(), download.getLogInfo()));
                throw new UnhandledHttpCodeException(download, request, responseInfo);
            }
        } else if (responseCode >= 500 && responseCode <= 600) {  // 服务器的异常
            FDLog.e(String.format(Locale.US, "Server error %d. %s. %s. %s",
                    responseInfo.getCode(), request.toString(), responseInfo.toString(), download.getLogInfo()));
            throw new ServerErrorException(download, request, responseInfo, responseCode)
                    .hopeAutoRetry()
                    .redispatch();
        } else {
            FDLog.e(String.format(Locale.US, "Unhandled http code %d. %s. %s. %s",
                    responseInfo.getCode(), request.toString(), responseInfo.toString(), download.getLogInfo()));
            throw new UnhandledHttpCodeException(download, request, responseInfo);
        }
    }
}
