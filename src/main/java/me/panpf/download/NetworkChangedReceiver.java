/*
 * Receives connectivity broadcasts and hands each one to a NetworkChangedTask on the download work
 * thread, so the network check and any resuming run off the thread that delivers broadcasts.
 * createIntentFilter supplies the filter this receiver is registered with.
 */
package me.panpf.download;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

/**
 * 监听网络变化，网络变化后恢复因网络断开而暂停的下载
 */
public class NetworkChangedReceiver extends BroadcastReceiver {

    @NonNull
    private FileDownloader fileDownloader;
    @NonNull
    private Handler workHandler;

    public NetworkChangedReceiver(@NonNull FileDownloader fileDownloader, @NonNull HandlerThread workThread) {
        this.fileDownloader = fileDownloader;
        this.workHandler = new Handler(workThread.getLooper());
    }

    IntentFilter createIntentFilter() {
        //网络变化监听，恢复所有因网络断开而暂停的下载
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        // Other actions are ignored; the application context is cast to Application because the
        // task requires one.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            workHandler.post(new NetworkChangedTask((Application) context.getApplicationContext(), fileDownloader));
        }
    }
}
