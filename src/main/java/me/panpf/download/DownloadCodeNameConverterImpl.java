/*
 * Turns the integer codes used for errors, network type, hidden mode, control state and download
 * status into readable names for logs or display. Each getter is an independent switch over fixed
 * constants with no shared state, so the getters can be called in any order. Any value without a
 * case comes back as "Unknown(n)" rather than null or an exception, which keeps the non-null
 * return contract.
 */
package me.panpf.download;

import androidx.annotation.NonNull;

import org.jetbrains.annotations.NotNull;

/**
 * Download code name converter implementation
 */
public class DownloadCodeNameConverterImpl implements CodeName {

    @NotNull
    @Override
    public String getErrorCodeName(int errorCode) {
        // Lookup only, with no range check: for example, 495 returns "NetworkError" and 416
        // returns "RequestedRangeNotSatisfiable". The case order carries no meaning.
        switch (errorCode) {
            case 450:
                return "PackageNotFound";
            case 499:
                return "DeviceNotFoundError";
            case 489:
                return "CannotResume";
            case 471:
                return "LOCAL_FILE_LENGTH_ERROR";
            case 492:
                return "FileError";
            case 498:
                return "NoSpace";
            case 495:
                return "NetworkError";
            case 412:
                return "FileChanged";
            case 491:
                return "UnknownError";
            case 454:
                return "IllegalRedirectToHtml";
            case 476:
                return "ContentRangeError";
            case 416:
                return "RequestedRangeNotSatisfiable";
            case 497:
                return "TooManyRedirects";
            case 494:
                return "UnhandledHttpCode";
            default:
                // An unmatched code keeps its number in the text, so getErrorCodeName(600) gives
                // "Unknown(600)" and a new code shows up readable instead of failing.
                return "Unknown(" + errorCode + ")";
        }
    }

    @NonNull
    @Override
    public String getNetworkTypeName(int networkType) {
        // Only 0 and 1 are named, so getNetworkTypeName(2) returns "Unknown(2)".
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
        // Same two-value scheme as the network type: 0 is "None", 1 is "All", and anything else
        // falls to the default.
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
        // Three named values, 0 to 2. A negative or larger value such as 3 yields "Unknown(3)".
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
        // Status codes run from 110 to 190 in steps of ten. A value between two steps, such as
        // 115, matches no case and returns "Unknown(115)".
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
