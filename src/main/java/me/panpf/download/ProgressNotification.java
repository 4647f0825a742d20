/*
 * Contract for a progress notification that can be shown, have its progress refreshed, and be
 * dismissed.
 */
package me.panpf.download;

public interface ProgressNotification {

    void show();

    void updateProgress();

    void dismiss();
}
