package me.panpf.download;

import androidx.annotation.NonNull;

/**
 * 将错误码和状态码转换为字符串的默认实现
 */
@SuppressWarnings("WeakerAccess")
public class DefaultDownloadCodeNameConverter implements DownloadCodeNameConverter {
    /**
     * Codes fall into groups: 400x request/response problems, 402x storage problems, 404x network
     * and length problems. Anything unlisted returns "Unknown(n)", for example "Unknown(4010)", so
     * the result is never null.
     */
    @Override
    @NonNull
    public String getErrorCodeName(int errorCode) {
        switch (errorCode) {
            case 4001:
                return "FileChanged";
            case 4002:
                return "CannotResume";
            case 4003:
                return "TooManyRedirects";
            case 4004:
                return "ContentRangeError";
            case 4005:
                return "IllegalRedirectToHtml";
            case 4099:
                return "UnknownError";

            case 4021:
                return "NO_SDCARD";
            case 4022:
                return "NoSpace";
            case 4023:
                return "FileError";
            case 4024:
                return "WriteDataError";
            case 4025:
                return "FILE_LOSE";

            case 4041:
                return "NetworkError";
            case 4042:
                return "LocalFileLengthError";
            default:
                return "Unknown" + "(" + errorCode + ")";
        }
    }

    @Override
    @NonNull
    public String getUserControlName(int userControl) {
        // 0, 1 and 2 are the user control values; the delete tasks set 2 to mark a download as
        // canceled.
        switch (userControl) {
            case 0:
                return "None";
            case 1:
                return "Paused";
            case 2:
                return "Canceled";
            default:
                return "Unknown" + "(" + userControl + ")";
        }
    }

    @Override
    @NonNull
    public String getStatusName(int status) {
        // Status values step by 10 from 110 to 190; the task classes compare against the raw
        // numbers, so they must stay in sync with these names.
        switch (status) {
            case 110:
                return "WaitingQueue";
            case 120:
                return "WaitingNetwork";
            case 130:
                return "WaitingWifi";
            case 140:
                return "Downloading";
            case 150:
                return "AutoRetrying";
            case 160:
                return "Checking";
            case 170:
                return "Paused";
            case 180:
                return "Error";
            case 190:
                return "Success";
            default:
                return "Unknown" + "(" + status + ")";
        }
    }
}
