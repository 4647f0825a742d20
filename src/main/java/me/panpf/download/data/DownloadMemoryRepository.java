/*
 * Keeps downloads in memory in two views that are always edited together: an ArrayList ordered by
 * the create-time comparator, used for scans, filters and counts, and an ArrayMap keyed by
 * getKey(), used for direct lookups. Every edit, and every read that touches either view, holds
 * the same lock, so readers never see the two views out of step. The list and count helpers each
 * wrap a DownloadStatusJudge test in a Predicate and pass it to listBy or countBy, so their
 * results follow the stored list order.
 */
package me.panpf.download.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import me.panpf.javax.collections.Collectionx;
import me.panpf.javax.util.Predicate;

@SuppressWarnings("unused")
public class DownloadMemoryRepository<DOWNLOAD extends Download> {

    /**
     * The lock is static, so one monitor guards every instance of this class, not just this one.
     * Because it is reentrant, update can call getByKey while it already holds it.
     */
    private static final Object EDIT_LOCK = new Object();

    @NonNull
    private final ArrayList<DOWNLOAD> downloadList;
    @NonNull
    private final ArrayMap<String, DOWNLOAD> downloadMap;

    {
        downloadList = new ArrayList<>();
        downloadMap = new ArrayMap<>();
    }

    /**
     * Replaces the whole contents at once. It is package-private, so only code in this package can
     * call it.
     */
    void setDownloadList(@Nullable List<DOWNLOAD> newDownloadList) {
        synchronized (EDIT_LOCK) {
            // Both views are cleared before the null check, so a null or empty argument leaves the
            // repository empty rather than unchanged.
            downloadList.clear();
            downloadMap.clear();
            if (newDownloadList != null && !newDownloadList.isEmpty()) {
                // If the input holds duplicate keys, the list keeps every entry but the map keeps
                // only the last one for each key. For example, two downloads keyed "a" give a list
                // of size 2 and a map of size 1.
                for (DOWNLOAD download : newDownloadList) {
                    downloadList.add(download);
                    downloadMap.put(download.getKey(), download);
                }
                // The list is sorted once after all the adds, not after each add.
                Collectionx.sortWith(downloadList, new DownloadCreateTimeComparator<DOWNLOAD>(false));
            }
        }
    }

    /**
     * Works as insert-or-replace: any stored download with the same key is first dropped from both
     * views, so each key is held once. Example: with "a" and "b" stored, inserting a new "a"
     * removes the old "a", adds the new one and re-sorts, which leaves two entries.
     */
    public void insert(@NonNull DOWNLOAD download) {
        synchronized (EDIT_LOCK) {
            final DOWNLOAD oldDownload = downloadMap.remove(download.getKey());
            if (oldDownload != null) {
                // ArrayList.remove(Object) matches by equals and removes only the first equal
                // element.
                downloadList.remove(oldDownload);
            }
            downloadList.add(download);
            downloadMap.put(download.getKey(), download);
            // The whole list is re-sorted on every insert, so the new entry ends up in its
            // comparator position rather than at the end.
            Collectionx.sortWith(downloadList, new DownloadCreateTimeComparator<DOWNLOAD>(false));
        }
    }

    /**
     * Removal goes by key, so the argument need not be the stored instance. Only the instance
     * found in the map is taken out of the list, and a key that is not stored changes nothing.
     */
    public void delete(@NonNull DOWNLOAD download) {
        synchronized (EDIT_LOCK) {
            final DOWNLOAD oldDownload = downloadMap.remove(download.getKey());
            if (oldDownload != null) {
                downloadList.remove(oldDownload);
            }
        }
    }

    /**
     * Same steps as the instance form, starting from the key itself.
     */
    public void delete(@NonNull String downloadKey) {
        synchronized (EDIT_LOCK) {
            final DOWNLOAD download = downloadMap.remove(downloadKey);
            if (download != null) {
                downloadList.remove(download);
            }
        }
    }

    /**
     * Null or empty input deletes nothing.
     */
    public void delete(@Nullable List<DOWNLOAD> downloadList) {
        synchronized (EDIT_LOCK) {
            // Each item is handled like delete(DOWNLOAD), and keys that are not stored are
            // skipped. The parameter shadows the field, which is why the stored list is reached
            // through this.downloadList.
            Collectionx.forEach(downloadList, download -> {
                DOWNLOAD oldDownload = downloadMap.remove(download.getKey());
                if (oldDownload != null) {
                    this.downloadList.remove(oldDownload);
                }
            });
        }
    }

    public void deleteAll() {
        // Both views are cleared inside one locked block, so no reader sees one emptied without
        // the other.
        synchronized (EDIT_LOCK) {
            downloadList.clear();
            downloadMap.clear();
        }
    }

    /**
     * The stored object is not swapped out. The method finds the stored instance by key and calls
     * onResetFrom on it with the new one, so the object held in the list and map keeps its
     * identity. Nothing happens when the key is not stored, or when the caller passes the stored
     * instance itself. The list is not re-sorted afterwards.
     */
    public void update(@NonNull DOWNLOAD newDownload) {
        synchronized (EDIT_LOCK) {
            DOWNLOAD download = getByKey(newDownload.getKey());
            if (download != null && download != newDownload) {
                download.onResetFrom(newDownload);
            }
        }
    }

    @Nullable
    public DOWNLOAD getBy(@NonNull Predicate<DOWNLOAD> predicate) {
        // Returns the first match in stored list order, found by scanning the list.
        synchronized (EDIT_LOCK) {
            return Collectionx.find(downloadList, predicate);
        }
    }

    @Nullable
    public DOWNLOAD getByKey(@NonNull String downloadKey) {
        // Looks the key up in the map instead of scanning the list.
        synchronized (EDIT_LOCK) {
            return downloadMap.get(downloadKey);
        }
    }

    @Nullable
    public DOWNLOAD getByFilePath(@NonNull final String filePath) {
        return getBy(new Predicate<DOWNLOAD>() {
            @Override
            public boolean test(@NonNull DOWNLOAD download) {
                // The caller's path is on the left of equals, so a download whose getFilePath() is
                // null simply does not match.
                return filePath.equals(download.getFilePath());
            }
        });
    }

    @Nullable
    public DOWNLOAD getLastCompleted() {
        // Takes index 0 of listSuccess through getOrNull, so the result is the first successful
        // download in stored list order.
        return Collectionx.getOrNull(listSuccess(), 0);
    }


    @NonNull
    public List<DOWNLOAD> listAll() {
        synchronized (EDIT_LOCK) {
            return Collectionx.toList(downloadList);
        }
    }

    @NonNull
    public List<DOWNLOAD> listByAndSort(@NonNull Predicate<DOWNLOAD> predicate, @NonNull Comparator<DOWNLOAD> comparator) {
        List<DOWNLOAD> downloadList;
        synchronized (EDIT_LOCK) {
            downloadList = Collectionx.filter(this.downloadList, predicate);
        }
        Collectionx.sortWith(downloadList, comparator);
        return downloadList;
    }

    @NonNull
    public List<DOWNLOAD> listBy(@NonNull Predicate<DOWNLOAD> predicate) {
        synchronized (EDIT_LOCK) {
            return Collectionx.filter(downloadList, predicate);
        }
    }

    @NonNull
    public List<DOWNLOAD> listSuccess() {
        // The listX helpers differ only in which DownloadStatusJudge test they apply to
        // getStatus().
        return listBy(new Predicate<DOWNLOAD>() {
            @Override
            public boolean test(@NonNull DOWNLOAD download) {
                return DownloadStatusJudge.isSuccess(download.getStatus());
            }
        });
    }

    @NonNull
    public List<DOWNLOAD> listNotSuccess() {
        return listBy(new Predicate<DOWNLOAD>() {
            @Override
            public boolean test(@NonNull DOWNLOAD download) {
                return DownloadStatusJudge.isNotSuccess(download.getStatus());
            }
        });
    }

    @NonNull
    public List<DOWNLOAD> listActive() {
        // Active statuses are the waiting ones plus the running ones, so this list covers both
        // listWaiting and listRunning.
        return listBy(new Predicate<DOWNLOAD>() {
            @Override
            public boolean test(@NonNull DOWNLOAD download) {
                return DownloadStatusJudge.isActive(download.getStatus());
            }
        });
    }

    @NonNull
    public List<DOWNLOAD> listNotActive() {
        return listBy(new Predicate<DOWNLOAD>() {
            @Override
            public boolean test(@NonNull DOWNLOAD download) {
                return DownloadStatusJudge.isNotActive(download.getStatus());
            }
        });
    }

    @NonNull
    public List<DOWNLOAD> listRunning() {
        return listBy(new Predicate<DOWNLOAD>() {
            @Override
            public boolean test(@NonNull DOWNLOAD download) {
                return DownloadStatusJudge.isRunning(download.getStatus());
            }
        });
    }

    @NonNull
    public List<DOWNLOAD> listWaitingWifiOrNetwork() {
        return listBy(new Predicate<DOWNLOAD>() {
            @Override
            public boolean test(@NonNull DOWNLOAD download) {
                return DownloadStatusJudge.isWaitingWifiOrNetwork(download.getStatus());
            }
        });
    }

    @NonNull
    public List<DOWNLOAD> listWaitingNetwork() {
        return listBy(new Predicate<DOWNLOAD>() {
            @Override
            public boolean test(@NonNull DOWNLOAD download) {
                return DownloadStatusJudge.isWaitingNetwork(download.getStatus());
            }
        });
    }

    @NonNull
    public List<DOWNLOAD> listWaitingWifi() {
        return listBy(new Predicate<DOWNLOAD>() {
            @Override
            public boolean test(@NonNull DOWNLOAD download) {
                return DownloadStatusJudge.isWaitingWifi(download.getStatus());
            }
        });
    }

    @NonNull
    public List<DOWNLOAD> listWaitingQueue() {
        return listBy(new Predicate<DOWNLOAD>() {
            @Override
            public boolean test(@NonNull DOWNLOAD download) {
                return DownloadStatusJudge.isWaitingQueue(download.getStatus());
            }
        });
    }

    @NonNull
    public List<DOWNLOAD> listWaiting() {
        // Covers the queue, network and Wi-Fi waiting states. listWaitingWifiOrNetwork is the same
        // minus the queue state.
        return listBy(new Predicate<DOWNLOAD>() {
            @Override
            public boolean test(@NonNull DOWNLOAD download) {
                return DownloadStatusJudge.isWaiting(download.getStatus());
            }
        });
    }

    @NonNull
    public List<DOWNLOAD> listError() {
        return listBy(new Predicate<DOWNLOAD>() {
            @Override
            public boolean test(@NonNull DOWNLOAD download) {
                return DownloadStatusJudge.isError(download.getStatus());
            }
        });
    }

    @NonNull
    public List<DOWNLOAD> listPaused() {
        return listBy(new Predicate<DOWNLOAD>() {
            @Override
            public boolean test(@NonNull DOWNLOAD download) {
                return DownloadStatusJudge.isPaused(download.getStatus());
            }
        });
    }

    @NonNull
    public List<DOWNLOAD> listDownloading() {
        return listBy(new Predicate<DOWNLOAD>() {
            @Override
            public boolean test(@NonNull DOWNLOAD download) {
                return DownloadStatusJudge.isDownloading(download.getStatus());
            }
        });
    }

    @NonNull
    public List<DOWNLOAD> listAutoRetrying() {
        return listBy(new Predicate<DOWNLOAD>() {
            @Override
            public boolean test(@NonNull DOWNLOAD download) {
                return DownloadStatusJudge.isAutoRetrying(download.getStatus());
            }
        });
    }

    @NonNull
    public List<DOWNLOAD> listChecking() {
        return listBy(new Predicate<DOWNLOAD>() {
            @Override
            public boolean test(@NonNull DOWNLOAD download) {
                return DownloadStatusJudge.isChecking(download.getStatus());
            }
        });
    }

    public int countAll() {
        // Counts under the lock, so the size matches one consistent state of the list.
        synchronized (EDIT_LOCK) {
            return Collectionx.count(downloadList);
        }
    }

    /**
     * Base for every countX helper. Each one uses the same test as its listX counterpart, so with
     * no edits in between, countX() equals the size of listX().
     */
    public int countBy(@NonNull Predicate<DOWNLOAD> predicate) {
        synchronized (EDIT_LOCK) {
            return Collectionx.count(downloadList, predicate);
        }
    }

    public int countSuccess() {
        return countBy(new Predicate<DOWNLOAD>() {
            @Override
            public boolean test(@NonNull DOWNLOAD download) {
                return DownloadStatusJudge.isSuccess(download.getStatus());
            }
        });
    }

    public int countNotSuccess() {
        // Counts every status other than SUCCESS, including values that match no known state.
        // Because of that, it need not equal countNotActive.
        return countBy(new Predicate<DOWNLOAD>() {
            @Override
            public boolean test(@NonNull DOWNLOAD download) {
                return DownloadStatusJudge.isNotSuccess(download.getStatus());
            }
        });
    }

    public int countActive() {
        // Any download counted here is also counted by countWaiting or by countRunning, since the
        // judge's active set is exactly those states combined.
        return countBy(new Predicate<DOWNLOAD>() {
            @Override
            public boolean test(@NonNull DOWNLOAD download) {
                return DownloadStatusJudge.isActive(download.getStatus());
            }
        });
    }

    public int countNotActive() {
        return countBy(new Predicate<DOWNLOAD>() {
            @Override
            public boolean test(@NonNull DOWNLOAD download) {
                return DownloadStatusJudge.isNotActive(download.getStatus());
            }
        });
    }

    public int countRunning() {
        return countBy(new Predicate<DOWNLOAD>() {
            @Override
            public boolean test(@NonNull DOWNLOAD download) {
                return DownloadStatusJudge.isRunning(download.getStatus());
            }
        });
    }

    public int countWaitingWifiOrNetwork() {
        return countBy(new Predicate<DOWNLOAD>() {
            @Override
            public boolean test(@NonNull DOWNLOAD download) {
                return DownloadStatusJudge.isWaitingWifiOrNetwork(download.getStatus());
            }
        });
    }

    public int countWaitingNetwork() {
        return countBy(new Predicate<DOWNLOAD>() {
            @Override
            public boolean test(@NonNull DOWNLOAD download) {
                return DownloadStatusJudge.isWaitingNetwork(download.getStatus());
            }
        });
    }

    public int countWaitingWifi() {
        return countBy(new Predicate<DOWNLOAD>() {
            @Override
            public boolean test(@NonNull DOWNLOAD download) {
                return DownloadStatusJudge.isWaitingWifi(download.getStatus());
            }
        });
    }

    public int countWaitingQueue() {
        return countBy(new Predicate<DOWNLOAD>() {
            @Override
            public boolean test(@NonNull DOWNLOAD download) {
                return DownloadStatusJudge.isWaitingQueue(download.getStatus());
            }
        });
    }

    public int countWaiting() {
        return countBy(new Predicate<DOWNLOAD>() {
            @Override
            public boolean test(@NonNull DOWNLOAD download) {
                return DownloadStatusJudge.isWaiting(download.getStatus());
            }
        });
    }

    public int countError() {
        return countBy(new Predicate<DOWNLOAD>() {
            @Override
            public boolean test(@NonNull DOWNLOAD download) {
                return DownloadStatusJudge.isError(download.getStatus());
            }
        });
    }

    public int countPaused() {
        return countBy(new Predicate<DOWNLOAD>() {
            @Override
            public boolean test(@NonNull DOWNLOAD download) {
                return DownloadStatusJudge.isPaused(download.getStatus());
            }
        });
    }

    public int countDownloading() {
        return countBy(new Predicate<DOWNLOAD>() {
            @Override
            public boolean test(@NonNull DOWNLOAD download) {
                return DownloadStatusJudge.isDownloading(download.getStatus());
            }
        });
    }

    public int countAutoRetrying() {
        return countBy(new Predicate<DOWNLOAD>() {
            @Override
            public boolean test(@NonNull DOWNLOAD download) {
                return DownloadStatusJudge.isAutoRetrying(download.getStatus());
            }
        });
    }

    public int countChecking() {
        // The last status counter. Like the others, it scans the whole list under the lock on
        // every call.
        return countBy(new Predicate<DOWNLOAD>() {
            @Override
            public boolean test(@NonNull DOWNLOAD download) {
                return DownloadStatusJudge.isChecking(download.getStatus());
            }
        });
    }
}
