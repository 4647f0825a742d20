/*
 * Keeps download records in a LinkedHashMap keyed by each record's key, behind synchronized
 * methods. The list forms loop over the single forms, and listAll hands back a copy in insertion
 * order.
 */
package me.panpf.download.example;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.panpf.download.data.DownloadDiskRepository;

/**
 * The caller's disk repository, kept in memory by key: persisting the records is the caller's
 * choice.
 */
public class MemoryDownloadDiskRepository implements DownloadDiskRepository<SimpleDownload> {

    /**
     * Insertion order is kept; putting a key again replaces the record but not its place in the
     * order.
     */
    private final Map<String, SimpleDownload> downloads = new LinkedHashMap<>();

    @Override
    public synchronized void insert(@NonNull SimpleDownload download) {
        downloads.put(download.getKey(), download);
    }

    @Override
    public synchronized void insert(@NonNull List<SimpleDownload> downloads) {
        for (SimpleDownload download : downloads) {
            insert(download);
        }
    }

    @Override
    public synchronized void delete(@NonNull SimpleDownload download) {
        // Removal goes by key, so any record with the same key removes the stored one.
        downloads.remove(download.getKey());
    }

    @Override
    public synchronized void delete(@NonNull List<SimpleDownload> downloads) {
        for (SimpleDownload download : downloads) {
            delete(download);
        }
    }

    @Override
    public synchronized void deleteAll() {
        downloads.clear();
    }

    @Override
    public synchronized void update(@NonNull SimpleDownload download) {
        // A record whose key was never inserted is ignored rather than added.
        if (downloads.containsKey(download.getKey())) {
            downloads.put(download.getKey(), download);
        }
    }

    @Override
    public synchronized void update(@NonNull List<SimpleDownload> downloads) {
        for (SimpleDownload download : downloads) {
            update(download);
        }
    }

    @NonNull
    @Override
    public synchronized List<SimpleDownload> listAll() {
        // A fresh list, so callers can walk it without holding the lock and without seeing later
        // changes.
        return new ArrayList<>(downloads.values());
    }
}
