/*
 * Keeps four groups of download listeners and delivers events to them in two hops. A public post
 * method sends a message to ListenerDispatchHandler, which runs on the supplied work thread. That
 * handler locks the matching listener collection and posts one message per listener to
 * ListenerCallbackHandler, which runs on the main looper and finally calls the listener.
 * Registration and dispatch lock the same collection object, so lists can change from any thread
 * while dispatch iterates on the work thread. Status and progress listeners are stored per
 * download key, with a reserved key for listeners that watch every download; list and finished
 * listeners hear about every download.
 */
package me.panpf.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import me.panpf.javax.util.Premisex;

public class ListenerManager {

    /**
     * Map key under which the no-key register and unregister overloads store listeners; dispatch
     * reads this entry as well as the entry for the event's own key, so listeners stored here
     * receive events for every download.
     */
    private static final String KEY_WATCH_ALL_APP = "KEY_WATCH_ALL_APP";

    /**
     * Listeners told that the download list changed, guarded by synchronizing on the list itself.
     * Duplicates are allowed, so a listener added twice is called twice per event.
     */
    @NonNull
    private final List<DownloadListListener> listListeners = new LinkedList<>();
    /**
     * Maps a download key to its status listeners; each list is created on the first registration
     * for a key and stays in the map after its last listener is removed.
     */
    @NonNull
    private final ArrayMap<String, LinkedList<DownloadStatusListener>> statusListenerMap = new ArrayMap<>();
    /**
     * Same layout and lifetime as statusListenerMap, for progress listeners.
     */
    @NonNull
    private final ArrayMap<String, LinkedList<DownloadProgressListener>> progressListenerMap = new ArrayMap<>();
    /**
     * Listeners that receive every finished event whatever its key; this group has no per-key
     * filtering.
     */
    @NonNull
    private final List<DownloadFinishedListener> finishedListeners = new LinkedList<>();

    /**
     * Queried for the current status of a download each time a status event is dispatched.
     */
    @NonNull
    private FileDownloader fileDownloader;
    @NonNull
    private ListenerDispatchHandler listenerDispatchHandler;

    /**
     * The dispatch handler binds to workThread's looper here, so the thread must already be
     * started, since HandlerThread.getLooper returns null for a thread that is not alive.
     */
    ListenerManager(@NonNull FileDownloader fileDownloader, @NonNull HandlerThread workThread) {
        this.fileDownloader = fileDownloader;
        this.listenerDispatchHandler = new ListenerDispatchHandler(this, workThread);
    }


    public void registerListListener(@NonNull DownloadListListener listener) {
        synchronized (listListeners) {
            listListeners.add(listener);
        }
    }

    /**
     * LinkedList.remove drops only the first matching entry, so a listener registered twice must
     * be unregistered twice.
     */
    public void unregisterListListener(@NonNull DownloadListListener listener) {
        synchronized (listListeners) {
            listListeners.remove(listener);
        }
    }

    public void registerStatusListener(@NonNull String downloadKey, @NonNull DownloadStatusListener listener) {
        synchronized (statusListenerMap) {
            // The per-key list is created under the map lock, so two threads registering for a new
            // key end up sharing one list.
            LinkedList<DownloadStatusListener> downloadStatusListeners = statusListenerMap.get(downloadKey);
            if (downloadStatusListeners == null) {
                downloadStatusListeners = new LinkedList<>();
                statusListenerMap.put(downloadKey, downloadStatusListeners);
            }
            downloadStatusListeners.add(listener);
        }
    }

    /**
     * Stores the listener under the reserved key, so it hears status changes of every download.
     */
    public void registerStatusListener(@NonNull DownloadStatusListener listener) {
        registerStatusListener(KEY_WATCH_ALL_APP, listener);
    }

    /**
     * Unknown keys and listeners that were never registered are ignored. A listener removed here
     * can still be called once if its callback message was already queued on the main looper.
     */
    public void unregisterStatusListener(@NonNull String downloadKey, @NonNull DownloadStatusListener listener) {
        synchronized (statusListenerMap) {
            LinkedList<DownloadStatusListener> downloadStatusListeners = statusListenerMap.get(downloadKey);
            if (downloadStatusListeners != null) {
                downloadStatusListeners.remove(listener);
            }
        }
    }

    public void unregisterStatusListener(@NonNull DownloadStatusListener listener) {
        unregisterStatusListener(KEY_WATCH_ALL_APP, listener);
    }

    public void registerProgressListener(@NonNull String downloadKey, @NonNull DownloadProgressListener listener) {
        synchronized (progressListenerMap) {
            LinkedList<DownloadProgressListener> listeners = progressListenerMap.get(downloadKey);
            if (listeners == null) {
                listeners = new LinkedList<>();
                progressListenerMap.put(downloadKey, listeners);
            }
            listeners.add(listener);
        }
    }

    public void registerProgressListener(@NonNull DownloadProgressListener listener) {
        registerProgressListener(KEY_WATCH_ALL_APP, listener);
    }

    /**
     * Same effect as the status version; the emptiness checks only skip lookups.
     */
    public void unregisterProgressListener(@NonNull String downloadKey, @NonNull DownloadProgressListener listener) {
        synchronized (progressListenerMap) {
            if (!progressListenerMap.isEmpty()) {
                LinkedList<DownloadProgressListener> listeners = progressListenerMap.get(downloadKey);
                if (listeners != null && !listeners.isEmpty()) {
                    listeners.remove(listener);
                }
            }
        }
    }

    public void unregisterProgressListener(@NonNull DownloadProgressListener listener) {
        unregisterProgressListener(KEY_WATCH_ALL_APP, listener);
    }

    /**
     * Finished listeners are global; the key passed to onDownloadFinished is the only way to tell
     * downloads apart.
     */
    public void registerFinishedListener(@NonNull DownloadFinishedListener listener) {
        synchronized (finishedListeners) {
            finishedListeners.add(listener);
        }
    }

    public void unregisterFinishedListener(@NonNull DownloadFinishedListener listener) {
        synchronized (finishedListeners) {
            finishedListeners.remove(listener);
        }
    }


    /**
     * Returns at once; listeners run later on the main thread.
     */
    public void postCallbackListListeners() {
        listenerDispatchHandler.postDispatchListListeners();
    }

    /**
     * The status itself is not passed along. It is read from the downloader when the work thread
     * handles the message, so several quick changes to one download may all report the latest
     * status.
     */
    public void postCallbackStatusListeners(@NonNull String downloadKey) {
        listenerDispatchHandler.postDispatchStatusListeners(downloadKey);
    }

    /**
     * The lengths travel in the message Bundle and reach the listeners unchanged.
     */
    public void postCallbackProgressListeners(@NonNull String downloadKey, long completedLength, long totalLength) {
        listenerDispatchHandler.postDispatchProgressListeners(downloadKey, completedLength, totalLength);
    }

    public void postCallbackFinishedListeners(@NonNull String downloadKey) {
        listenerDispatchHandler.postDispatchFinishedListeners(downloadKey);
    }


    /**
     * Work-thread half of the pipeline: it turns one event into one main-thread message per
     * interested listener while holding the lock on the relevant collection.
     */
    private static class ListenerDispatchHandler extends Handler {
        private static final int WHAT_DISPATCH_LIST_LISTENERS = 9010;
        private static final int WHAT_DISPATCH_STATUS_LISTENERS = 9011;
        private static final int WHAT_DISPATCH_PROGRESS_LISTENERS = 9012;
        private static final int WHAT_DISPATCH_FINISHED_LISTENERS = 9013;

        /**
         * Held weakly so queued messages do not keep the manager alive; once the manager is
         * collected, handleMessage drops every pending event.
         */
        @NonNull
        private WeakReference<ListenerManager> managerWeakReference;

        /**
         * Created once per dispatch handler, so all callbacks go through the same main-looper
         * handler.
         */
        @NonNull
        private ListenerCallbackHandler listenerCallbackHandler;

        ListenerDispatchHandler(@NonNull ListenerManager manager, @NonNull HandlerThread workThread) {
            super(workThread.getLooper());
            this.managerWeakReference = new WeakReference<>(manager);
            this.listenerCallbackHandler = new ListenerCallbackHandler();
        }

        /**
         * Removing queued list messages first coalesces bursts: if three list changes are posted
         * before the work thread runs, listeners are notified once.
         */
        void postDispatchListListeners() {
            removeMessages(WHAT_DISPATCH_LIST_LISTENERS);
            obtainMessage(WHAT_DISPATCH_LIST_LISTENERS).sendToTarget();
        }

        /**
         * Unlike list events, status messages are not coalesced, since each carries its own key.
         */
        void postDispatchStatusListeners(@NonNull String downloadKey) {
            Message message = obtainMessage(WHAT_DISPATCH_STATUS_LISTENERS);
            Bundle data = new Bundle();
            data.putString("downloadKey", downloadKey);
            message.setData(data);
            message.sendToTarget();
        }

        void postDispatchProgressListeners(@NonNull String downloadKey, long completedLength, long totalLength) {
            Message message = obtainMessage(WHAT_DISPATCH_PROGRESS_LISTENERS);
            Bundle data = new Bundle();
            data.putString("downloadKey", downloadKey);
            data.putLong("completedLength", completedLength);
            data.putLong("totalLength", totalLength);
            message.setData(data);
            message.sendToTarget();
        }

        void postDispatchFinishedListeners(@NonNull String downloadKey) {
            Message message = obtainMessage(WHAT_DISPATCH_FINISHED_LISTENERS);
            Bundle data = new Bundle();
            data.putString("downloadKey", downloadKey);
            message.setData(data);
            message.sendToTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            ListenerManager manager = managerWeakReference.get();
            if (manager == null) {
                return;
            }

            switch (msg.what) {
                case WHAT_DISPATCH_LIST_LISTENERS: {
                    doDispatchListListeners(manager);
                    break;
                }
                case WHAT_DISPATCH_STATUS_LISTENERS: {
                    String downloadKey = msg.getData().getString("downloadKey");
                    doDispatchStatusListeners(manager, Premisex.requireNotNull(downloadKey), msg.getData());
                    break;
                }
                case WHAT_DISPATCH_PROGRESS_LISTENERS: {
                    String downloadKey = msg.getData().getString("downloadKey");
                    doDispatchProgressListeners(manager, Premisex.requireNotNull(downloadKey), msg.getData());
                    break;
                }
                case WHAT_DISPATCH_FINISHED_LISTENERS: {
                    // The key is not read here; the whole Bundle, key included, is forwarded to
                    // each finished listener's message.
                    doDispatchFinishedListeners(manager, msg.getData());
                    break;
                }
            }
        }

        void doDispatchListListeners(@NonNull ListenerManager manager) {
            // The lock is held only while messages are posted, not while listeners run; the
            // callbacks execute on the main thread after the lock is released.
            synchronized (manager.listListeners) {
                if (!manager.listListeners.isEmpty()) {
                    for (DownloadListListener listener : manager.listListeners) {
                        listenerCallbackHandler.postCallbackListListener(listener);
                    }
                }
            }
        }

        void doDispatchStatusListeners(@NonNull ListenerManager manager, @NonNull String downloadKey, @NonNull Bundle data) {
            synchronized (manager.statusListenerMap) {
                // When no status listener is registered at all, the status lookup is skipped.
                if (!manager.statusListenerMap.isEmpty()) {
                    // Read once per event and shared by both the per-key and the watch-all
                    // listeners.
                    int newStatus = manager.fileDownloader.getStatus(downloadKey);

                    // Key-specific listeners are posted before the watch-all listeners, and the
                    // main looper delivers the messages in that order.
                    LinkedList<DownloadStatusListener> downloadStatusListeners = manager.statusListenerMap.get(downloadKey);
                    if (downloadStatusListeners != null) {
                        for (DownloadStatusListener listener : downloadStatusListeners) {
                            // The same Bundle object is attached to every callback message for
                            // this event.
                            listenerCallbackHandler.postCallbackStatusListener(listener, newStatus, data);
                        }
                    }

                    LinkedList<DownloadStatusListener> allDownloadStatusListeners = manager.statusListenerMap.get(KEY_WATCH_ALL_APP);
                    if (allDownloadStatusListeners != null) {
                        for (DownloadStatusListener listener : allDownloadStatusListeners) {
                            listenerCallbackHandler.postCallbackStatusListener(listener, newStatus, data);
                        }
                    }
                }
            }
        }

        void doDispatchProgressListeners(@NonNull ListenerManager manager, @NonNull String downloadKey, @NonNull Bundle data) {
            synchronized (manager.progressListenerMap) {
                if (!manager.progressListenerMap.isEmpty()) {
                    LinkedList<DownloadProgressListener> downloadProgressListeners = manager.progressListenerMap.get(downloadKey);
                    if (downloadProgressListeners != null) {
                        for (DownloadProgressListener listener : downloadProgressListeners) {
                            listenerCallbackHandler.postCallbackProgressListener(listener, data);
                        }
                    }

                    LinkedList<DownloadProgressListener> allDownloadProgressListeners = manager.progressListenerMap.get(KEY_WATCH_ALL_APP);
                    if (allDownloadProgressListeners != null) {
                        for (DownloadProgressListener listener : allDownloadProgressListeners) {
                            listenerCallbackHandler.postCallbackProgressListener(listener, data);
                        }
                    }
                }
            }
        }

        /**
         * Every finished listener is posted regardless of the key in data.
         */
        void doDispatchFinishedListeners(@NonNull ListenerManager manager, @NonNull Bundle data) {
            synchronized (manager.finishedListeners) {
                if (!manager.finishedListeners.isEmpty()) {
                    for (DownloadFinishedListener listener : manager.finishedListeners) {
                        listenerCallbackHandler.postCallbackFinishedListener(listener, data);
                    }
                }
            }
        }
    }


    /**
     * Main-thread half: each message carries one listener in obj and the event fields in its data,
     * and handleMessage unpacks them and makes the call.
     */
    private static class ListenerCallbackHandler extends Handler {
        private static final int WHAT_CALLBACK_LIST_LISTENER = 8701;
        private static final int WHAT_CALLBACK_STATUS_LISTENER = 8702;
        private static final int WHAT_CALLBACK_PROGRESS_LISTENER = 8703;
        private static final int WHAT_CALLBACK_FINISHED_LISTENER = 8704;

        /**
         * Bound to the main looper, so every listener method invoked from this class runs on the
         * main thread.
         */
        ListenerCallbackHandler() {
            super(Looper.getMainLooper());
        }

        void postCallbackListListener(@NonNull DownloadListListener listener) {
            obtainMessage(WHAT_CALLBACK_LIST_LISTENER, listener).sendToTarget();
        }

        void postCallbackStatusListener(@NonNull DownloadStatusListener listener, int newStatus, @NonNull Bundle data) {
            // The status travels in arg1; arg2 is left at zero.
            Message message = obtainMessage(WHAT_CALLBACK_STATUS_LISTENER, newStatus, 0, listener);
            message.setData(data);
            message.sendToTarget();
        }

        void postCallbackProgressListener(@NonNull DownloadProgressListener listener, @NonNull Bundle data) {
            Message message = obtainMessage(WHAT_CALLBACK_PROGRESS_LISTENER, listener);
            message.setData(data);
            message.sendToTarget();
        }

        void postCallbackFinishedListener(@NonNull DownloadFinishedListener listener, @NonNull Bundle data) {
            Message message = obtainMessage(WHAT_CALLBACK_FINISHED_LISTENER, listener);
            message.setData(data);
            message.sendToTarget();
        }

        /**
         * Each what value fixes the listener type expected in obj, matching the post method that
         * built the message.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_CALLBACK_LIST_LISTENER: {
                    DownloadListListener listener = (DownloadListListener) msg.obj;
                    doCallbackListListener(listener);
                    break;
                }
                case WHAT_CALLBACK_STATUS_LISTENER: {
                    DownloadStatusListener listener = (DownloadStatusListener) msg.obj;
                    String downloadKey = msg.getData().getString("downloadKey");
                    doCallbackStatusListener(listener, Premisex.requireNotNull(downloadKey), msg.arg1);
                    break;
                }
                case WHAT_CALLBACK_PROGRESS_LISTENER: {
                    DownloadProgressListener listener = (DownloadProgressListener) msg.obj;
                    String downloadKey = msg.getData().getString("downloadKey");
                    long completedLength = msg.getData().getLong("completedLength");
                    long totalLength = msg.getData().getLong("totalLength");
                    doCallbackProgressListener(listener, Premisex.requireNotNull(downloadKey), completedLength, totalLength);
                    break;
                }
                case WHAT_CALLBACK_FINISHED_LISTENER: {
                    DownloadFinishedListener listener = (DownloadFinishedListener) msg.obj;
                    String downloadKey = msg.getData().getString("downloadKey");
                    doCallbackFinishedListener(listener, Premisex.requireNotNull(downloadKey));
                    break;
                }
            }
        }

        void doCallbackListListener(@NonNull DownloadListListener listener) {
            listener.onDownloadListChanged();
        }

        void doCallbackStatusListener(@NonNull DownloadStatusListener listener, @NonNull String downloadKey, int newStatus) {
            listener.onDownloadStatusChanged(downloadKey, newStatus);
        }

        void doCallbackProgressListener(@NonNull DownloadProgressListener listener, @NonNull String downloadKey, long completedLength, long totalLength) {
            listener.onDownloadProgressChanged(downloadKey, totalLength, completedLength);
        }

        void doCallbackFinishedListener(@NonNull DownloadFinishedListener listener, @NonNull String downloadKey) {
            listener.onDownloadFinished(downloadKey);
        }
    }
}
