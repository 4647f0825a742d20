/*
 * Takes no arguments, so listeners learn that the list changed but not how.
 */
package me.panpf.download;

@SuppressWarnings("unused")
public interface DownloadListListener {
    void onDownloadListChanged();
}
