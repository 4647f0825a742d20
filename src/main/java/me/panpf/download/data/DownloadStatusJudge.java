/*
 * Classifies an int download status against the Download.Status constants using plain equality and
 * no state. The single-state checks each compare with one constant. The group checks combine them:
 * isActive covers exactly the waiting and running states together, and isNotActive covers paused,
 * error and success.
 */
package me.panpf.download.data;

public class DownloadStatusJudge {

    /**
     * 等待队列中
     */
    public static boolean isWaitingQueue(int status) {
        return Download.Status.WAITING_QUEUE == status;
    }

    /**
     * 等待网络重试中
     */
    public static boolean isWaitingNetwork(int status) {
        return Download.Status.WAITING_NETWORK == status;
    }

    /**
     * 等待切换为Wifi网络
     */
    public static boolean isWaitingWifi(int status) {
        return Download.Status.WAITING_WIFI == status;
    }

    /**
     * 下载中
     */
    public static boolean isDownloading(int status) {
        return Download.Status.DOWNLOADING == status;
    }

    /**
     * 自动重试中
     */
    public static boolean isAutoRetrying(int status) {
        return Download.Status.AUTO_RETRYING == status;
    }

    /**
     * 核对中
     */
    public static boolean isChecking(int status) {
        return Download.Status.CHECKING == status;
    }

    /**
     * 下载暂停了
     */
    public static boolean isPaused(int status) {
        return Download.Status.PAUSED == status;
    }

    /**
     * 下载失败
     */
    public static boolean isError(int status) {
        return Download.Status.ERROR == status;
    }

    /**
     * 下载成功
     */
    public static boolean isSuccess(int status) {
        return Download.Status.SUCCESS == status;
    }

    /**
     * 不是下载成功
     */
    public static boolean isNotSuccess(int status) {
        // Plain inequality, so any int other than SUCCESS counts as not successful, including a
        // value that matches no Status constant.
        return Download.Status.SUCCESS != status;
    }

    /**
     * 活动中：{@link #isWaitingQueue(int)} || {@link #isWaitingNetwork(int)} ||
     * {@link #isWaitingWifi(int)} || {@link #isDownloading(int)} ||
     * {@link #isAutoRetrying(int)} || {@link #isChecking(int)}
     */
    public static boolean isActive(int status) {
        // These six states are the union of isWaiting's three and isRunning's three.
        return status == Download.Status.WAITING_QUEUE
                || status == Download.Status.WAITING_NETWORK
                || status == Download.Status.WAITING_WIFI
                || status == Download.Status.DOWNLOADING
                || status == Download.Status.AUTO_RETRYING
                || status == Download.Status.CHECKING;
    }

    /**
     * 不活动：{@link #isPaused(int)} || {@link #isError(int)} ||
     * {@link #isSuccess(int)}
     */
    public static boolean isNotActive(int status) {
        // Not the negation of isActive: a value matching none of the nine constants listed in
        // these two methods returns false from both.
        return status == Download.Status.PAUSED
                || status == Download.Status.ERROR
                || status == Download.Status.SUCCESS;
    }


    /**
     * 运行中：{@link #isAutoRetrying(int)} || {@link #isChecking(int)} ||
     * {@link #isDownloading(int)}
     */
    public static boolean isRunning(int status) {
        // Every status accepted here is also accepted by isActive.
        return status == Download.Status.DOWNLOADING
                || status == Download.Status.AUTO_RETRYING
                || status == Download.Status.CHECKING;
    }

    /**
     * 等待Wifi或网络：{@link #isWaitingWifi(int)} || {@link #isWaitingNetwork(int)}
     */
    public static boolean isWaitingWifiOrNetwork(int status) {
        // A subset of isWaiting that leaves out WAITING_QUEUE.
        return Download.Status.WAITING_WIFI == status
                || Download.Status.WAITING_NETWORK == status;
    }

    /**
     * 等待：{@link #isWaitingWifi(int)} || {@link #isWaitingNetwork(int)} ||
     * {@link #isWaitingQueue(int)}
     */
    public static boolean isWaiting(int status) {
        // Together with isRunning, this accepts exactly the values that isActive accepts.
        return Download.Status.WAITING_QUEUE == status
                || Download.Status.WAITING_NETWORK == status
                || Download.Status.WAITING_WIFI == status;
    }
}
