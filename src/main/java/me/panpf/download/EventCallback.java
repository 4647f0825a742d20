package me.panpf.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import me.panpf.download.core.Downloading;
import me.panpf.download.core.PartialRequest;
import me.panpf.download.core.Request;
import me.panpf.download.core.ResponseInfo;
import me.panpf.download.data.Download;

public interface EventCallback {

    /**
     * 创建下载后立即回调
     */
    void onNewDownload(@NonNull Download download);

    /**
     * 暂停下载时回调
     */
    void onPauseDownload(@NonNull Download download);

    /**
     * 恢复下载时回调
     */
    void onResumeDownload(@NonNull Download download);

    /**
     * 该次下载取消时回调
     */
    void onCancelDownload(@NonNull Download download);

    /**
     * 重新开始下载时回调
     */
    void onReDownload(@NonNull Download oldDownload);

    /**
     * 重试下载时回调
     */
    void onReTry(@NonNull Download oldDownload);

    /**
     * 下载任务成功完成后回调，不成功不会回调
     */
    void onDownloadSuccess(@NonNull Download download, @NonNull Downloading downloading);


    /**
     * 开始下载
     */
    void onDownloadTaskStart(@NonNull Downloading downloading);

    /**
     * 成功完成下载
     *
     * @param request 请求信息，有可能为null
     */
    void onDownloadTaskSuccess(@NonNull Downloading downloading, @Nullable Request request);

    /**
     * 下载出错时回调
     */
    void onDownloadTaskError(@NonNull Downloading downloading, @Nullable Request request);

    /**
     * 暂停下载
     */
    void onDownloadTaskPause(@NonNull Downloading downloading, @Nullable Request request);

    /**
     * 取消下载
     */
    void onDownloadTaskCancel(@NonNull Downloading downloading, @Nullable Request request);

    /**
     * SDCard不可用时回调
     *
     * @param downloading 当前下载任务
     * @param request     请求信息
     */
    void onNoSdcardError(@NonNull Downloading downloading, @NonNull Request request);

    /**
     * 磁盘空间不足时回调
     *
     * @param downloading 当前下载任务
     * @param request     请求信息
     */
    void onNoSpace(@NonNull Downloading downloading, @NonNull Request request, @NonNull StorageManager.NoSpaceException e);

    /**
     * 重定向次数太多时回调
     *
     * @param downloading 当前下载任务
     * @param request     请求信息
     */
    void onTooManyRedirectsError(@NonNull Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo);

    /**
     * 断点续传时文件已经被修改或删除时回调
     *
     * @param downloading    当前下载任务
     * @param partialRequest 请求信息
     */
    void onFileChangedError(@NonNull Downloading downloading, @NonNull PartialRequest partialRequest, @NonNull ResponseInfo responseInfo);

    /**
     * 续传时要求的范围无法满足时回调
     *
     * @param downloading 当前下载任务
     * @param request     请求信息
     */
    void onRequestedRangeNotSatisfiableError(@NonNull Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo);

    /**
     * 无法续传时回调
     *
     * @param downloading 当前下载任务
     */
    void onCannotResumeError(@NonNull Downloading downloading);

    /**
     * 未知的HTTP错误码时回调
     *
     * @param downloading 当前下载任务
     * @param request     请求信息
     * @param showAlert   是否显示提示
     */
    void onUnknownHttpCode(@NonNull Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo, boolean showAlert);

    /**
     * 无效的ContentLength时回调
     *
     * @param downloading 当前下载任务
     * @param request     请求信息
     */
    void onContentLengthError(@NonNull Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo);

    /**
     * 续传时ContentRange不对时回调
     *
     * @param downloading    当前下载任务
     * @param partialRequest 请求信息
     */
    void onContentRangeError(@NonNull Downloading downloading, @NonNull PartialRequest partialRequest, @NonNull ResponseInfo responseInfo);

    /**
     * 无MimeType时回调
     *
     * @param downloading 当前下载任务
     * @param request     请求信息
     */
    void onNoMimeType(@NonNull final Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo);

    /**
     * 非法的重定向到html网页时回调
     *
     * @param downloading 当前下载任务
     * @param request     请求信息
     */
    void onIllegalRedirectToHtml(@NonNull Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo);

    /**
     * 文件类型不匹配时回调
     *
     * @param downloading 当前下载任务
     * @param request     请求信息
     * @param showAlert   是否显示提示
     */
    void onNoMatchedFileType(@NonNull Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo, boolean showAlert);

    /**
     * 打开文件流、写入文件流时出错时回调
     *
     * @param downloading 当前下载任务
     * @param request     请求信息
     */
    void onFileError(@NonNull Downloading downloading, @NonNull Request request, @NonNull String message);

    /**
     * 磁盘空间不够，目标文件创建失败或写入数据失败时回调
     *
     * @param downloading 当前下载任务
     * @param request     请求信息
     */
    void onNoSpaceWritingData(@NonNull Downloading downloading, @NonNull Request request);

    /**
     * 网络异常时回调
     *
     * @param downloading  当前下载任务
     * @param request      请求信息
     * @param responseInfo 响应信息，有可能为null
     * @param finalStatus  最终状态
     * @param message      错误信息
     * @param showAlert    是否显示提示
     */
    void onNetworkError(@NonNull Downloading downloading, @NonNull Request request, @Nullable ResponseInfo responseInfo, int finalStatus, @NonNull String message, boolean showAlert);

    /**
     * 下载出现未知异常异常时回调
     *
     * @param downloading 当前下载任务
     * @param request     请求信息
     */
    void onUnknownError(@NonNull Downloading downloading, @Nullable Request request, @NonNull Throwable e);

    /**
     * 更新下载速度时回调
     *
     * @param downloading 当前下载任务
     * @param request     最新的请求信息
     * @param speed       实时速度
     */
    void onUpdateSpeed(@NonNull Downloading downloading, @NonNull Request request, long speed);

    /**
     * 下载中本地文件丢失
     *
     * @param downloading 当前下载任务
     * @param request     请求信息
     */
    void onFileLost(@NonNull Downloading downloading, @NonNull Request request);

    /**
     * 本地文件长度和contentLength不一致
     *
     * @param downloading     当前下载任务
     * @param request         请求信息
     * @param responseInfo    响应信息，有可能为null
     * @param localFileLength 本地已下载的文件长度
     * @param contentLength   应该下载的文件长度
     */
    void onLocalFileLengthError(@NonNull Downloading downloading, @NonNull Request request, @Nullable ResponseInfo responseInfo, long localFileLength, long contentLength);
}
