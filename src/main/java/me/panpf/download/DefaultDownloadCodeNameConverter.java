/*
 * Turns the integer error codes, user-control flags and statuses of Download into readable labels
 * for logs. Each of the three methods is a single switch on constants from Download, with no
 * shared state. A value that matches no case gets the label Unknown followed by the number in
 * parentheses, so the methods always return a non-null string.
 */
package me.panpf.download;

import androidx.annotation.NonNull;

import me.panpf.download.data.Download;

/**
 * 将错误码和状态码转换为字符串的默认实现
 */
@SuppressWarnings("WeakerAccess")
public class DefaultDownloadCodeNameConverter implements DownloadCodeNameConverter {
    @Override
    @NonNull
    public String getErrorCodeName(int errorCode) {
        // Case labels must be compile-time constants, so the ErrorCode fields have to stay static
        // final ints; two constants with the same value would stop this switch from compiling.
        switch (errorCode) {
            case Download.ErrorCode.FILE_CHANGED:
                return "FileChanged";
            case Download.ErrorCode.CANNOT_RESUME:
                return "CannotResume";
            case Download.ErrorCode.TOO_MANY_REDIRECTS:
                return "TooManyRedirects";
            case Download.ErrorCode.CONTENT_RANGE_ERROR:
                return "ContentRangeError";
            case Download.ErrorCode.ILLEGAL_REDIRECT_TO_HTML:
                return "IllegalRedirectToHtml";
            case Download.ErrorCode.UNKNOWN_ERROR:
                return "UnknownError";

            // The storage-related labels are returned verbatim, so any log filter matching them
            // needs the exact spelling, including the upper-case NO_SDCARD and FILE_LOSE.
            case Download.ErrorCode.NO_SDCARD:
                return "NO_SDCARD";
            case Download.ErrorCode.NO_SPACE:
                return "NoSpace";
            case Download.ErrorCode.FILE_ERROR:
                return "FileError";
            case Download.ErrorCode.WRITE_DATA_ERROR:
                return "WriteDataError";
            case Download.ErrorCode.FILE_LOSE:
                return "FILE_LOSE";

            case Download.ErrorCode.NETWORK_ERROR:
                return "NetworkError";
            case Download.ErrorCode.LOCAL_FILE_LENGTH_ERROR:
                return "LocalFileLengthError";
            // A code with no case, such as a constant added to Download.ErrorCode but not here,
            // prints as Unknown(code) and does not fail.
            default:
                return "Unknown" + "(" + errorCode + ")";
        }
    }

    @Override
    @NonNull
    public String getUserControlName(int userControl) {
        // Only the three known user-control values get names; anything else is reported with its
        // number.
        switch (userControl) {
            case Download.UserControl.NONE:
                return "None";
            case Download.UserControl.PAUSED:
                return "Paused";
            case Download.UserControl.CANCELED:
                return "Canceled";
            default:
                return "Unknown" + "(" + userControl + ")";
        }
    }

    @Override
    @NonNull
    public String getStatusName(int status) {
        // Status values step by 10 from 110 to 190, as named in Download.Status.
        switch (status) {
            // A status missing from this list, or one sharing a value with another, would show as
            // Unknown or break compilation respectively, so this switch must track
            // Download.Status.
            case Download.Status.WAITING_QUEUE:
                return "WaitingQueue";
            case Download.Status.WAITING_NETWORK:
                return "WaitingNetwork";
            case Download.Status.WAITING_WIFI:
                return "WaitingWifi";
            case Download.Status.DOWNLOADING:
                return "Downloading";
            case Download.Status.AUTO_RETRYING:
                return "AutoRetrying";
            case Download.Status.CHECKING:
                return "Checking";
            case Download.Status.PAUSED:
                return "Paused";
            case Download.Status.ERROR:
                return "Error";
            case Download.Status.SUCCESS:
                return "Success";
            default:
                return "Unknown" + "(" + status + ")";
        }
    }
}
