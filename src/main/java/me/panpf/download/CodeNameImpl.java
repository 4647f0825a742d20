/*
 * Translates download codes into fixed English names with one switch per code family. Any value
 * not listed yields "Unknown(n)" with the raw number, so every method returns a non-null string
 * and none throws.
 */
package me.panpf.download;

import androidx.annotation.NonNull;

import org.jetbrains.annotations.NotNull;

/**
 * 用于将状态码翻译为名称
 */
public class CodeNameImpl implements CodeName {

    @Override
    @NotNull
    public String getErrorCodeName(int errorCode) {
        // Error codes are matched exactly. For example, 495 gives "NetworkError", while 413 is not
        // listed and falls to the default.
        switch (errorCode) {
            case 412:
                return "FileChanged";
            case 416:
                return "RequestedRangeNotSatisfiable";
            case 450:
                return "PackageNotFound";
            case 454:
                return "IllegalRedirectToHtml";
            case 471:
                return "LOCAL_FILE_LENGTH_ERROR";
            case 476:
                return "ContentRangeError";
            case 489:
                return "CannotResume";
            case 491:
                return "UnknownError";
            case 492:
                return "FileError";
            case 494:
                return "UnhandledHttpCode";
            case 495:
                return "NetworkError";
            case 497:
                return "TooManyRedirects";
            case 498:
                return "NoSpace";
            case 499:
                return "DeviceNotFoundError";
            default:
                // The default keeps the raw code visible, e.g. 400 becomes "Unknown(400)", so
                // unmapped codes can still be told apart in logs.
                return "Unknown(" + errorCode + ")";
        }
    }

    @NonNull
    @Override
    public String getNetworkTypeName(int networkType) {
        // Only 0 and 1 are named; negative or larger values reach the default.
        switch (networkType) {
            case 0:
                return "None";
            case 1:
                return "OnlyUseWifi";
            default:
                return "Unknown(" + networkType + ")";
        }
    }

    @NonNull
    @Override
    public String getHiddenName(int hidden) {
        switch (hidden) {
            case 0:
                return "None";
            case 1:
                return "All";
            default:
                return "Unknown(" + hidden + ")";
        }
    }

    @NonNull
    @Override
    public String getControlName(int control) {
        // Control values 0, 1 and 2 map to running, paused and canceled. A new control value must
        // be added here or it prints as Unknown.
        switch (control) {
            case 0:
                return "Running";
            case 1:
                return "Paused";
            case 2:
                return "Canceled";
            default:
                return "Unknown(" + control + ")";
        }
    }

    @NonNull
    @Override
    public String getStatusName(int status) {
        // Status codes step by 10 from 110 to 190. A value between steps, such as 155, is not
        // rounded and yields "Unknown(155)".
        switch (status) {
            case 110:
                return "WaitingQueue";
            case 120:
                return "WaitingNetwork";
            case 130:
                return "WaitingWifi";
            case 140:
                return "WaitingRetry";
            case 150:
                return "Downloading";
            case 160:
                return "Checking";
            case 170:
                return "Paused";
            case 180:
                return "Error";
            case 190:
                return "Success";
            default:
                return "Unknown(" + status + ")";
        }
    }
}
