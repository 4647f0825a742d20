/*
 * Wraps a caller-supplied migration step as a Runnable so it can be run on whatever executor the
 * caller chooses.
 */
package me.panpf.download.data;

import android.app.Application;

import androidx.annotation.NonNull;

public class MigrateDataTask<DOWNLOAD extends Download> implements Runnable {

    @NonNull
    private DownloadDataMigrateTask<DOWNLOAD> dataMigrateTask;
    @NonNull
    private Application application;
    @NonNull
    private DownloadDiskRepository<DOWNLOAD> diskRepository;

    public MigrateDataTask(@NonNull Application application, @NonNull DownloadDiskRepository<DOWNLOAD> diskRepository, @NonNull DownloadDataMigrateTask<DOWNLOAD> dataMigrateTask) {
        this.dataMigrateTask = dataMigrateTask;
        this.application = application;
        this.diskRepository = diskRepository;
    }

    @Override
    public void run() {
        // The migration works directly on the disk repository it is given.
        dataMigrateTask.onMigrateData(application, diskRepository);
    }
}
