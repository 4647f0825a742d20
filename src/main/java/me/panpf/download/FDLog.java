/*
 * Static helpers that send messages to Android's Log under one tag, at error, warning and debug
 * level, plus info level for the module forms. The module forms join module and message with ". ",
 * so dm("Task", "start") logs "Task. start".
 */
package me.panpf.download;

import android.util.Log;

import androidx.annotation.NonNull;

/**
 * Writes the library's log through {@link Log} under {@link FileDownloader#TAG}; the m variants put
 * the module in front of the message.
 */
public class FDLog {

    public static void e(@NonNull String msg) {
        Log.e(FileDownloader.TAG, msg);
    }

    public static void e(@NonNull String msg, @NonNull Throwable throwable) {
        // Passes the throwable on, so Log prints its stack trace after the message.
        Log.e(FileDownloader.TAG, msg, throwable);
    }

    public static void w(@NonNull String msg) {
        Log.w(FileDownloader.TAG, msg);
    }

    public static void d(@NonNull String msg) {
        Log.d(FileDownloader.TAG, msg);
    }

    public static void em(@NonNull String module, @NonNull String msg) {
        Log.e(FileDownloader.TAG, module + ". " + msg);
    }

    public static void im(@NonNull String module, @NonNull String msg) {
        Log.i(FileDownloader.TAG, module + ". " + msg);
    }

    public static void wm(@NonNull String module, @NonNull String msg) {
        Log.w(FileDownloader.TAG, module + ". " + msg);
    }

    public static void dm(@NonNull String module, @NonNull String msg) {
        Log.d(FileDownloader.TAG, module + ". " + msg);
    }
}
