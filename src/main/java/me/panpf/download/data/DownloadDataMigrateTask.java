package me.panpf.download.data;

import android.app.Application;

import androidx.annotation.NonNull;

/**
 * 数据迁移任务
 */
public interface DownloadDataMigrateTask<DOWNLOAD extends Download> {

    /**
     * 迁移数据，例如补充某字段值为自定义值
     */
    void onMigrateData(@NonNull Application context, @NonNull DownloadDiskRepository<DOWNLOAD> diskRepository);
}
