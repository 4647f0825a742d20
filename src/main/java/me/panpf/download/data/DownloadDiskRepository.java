package me.panpf.download.data;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * 磁盘仓库
 */
public interface DownloadDiskRepository<DOWNLOAD extends Download> {

    /**
     * 插入一个
     */
    void insert(@NonNull DOWNLOAD download);

    /**
     * 批量插入
     */
    void insert(@NonNull List<DOWNLOAD> downloads);

    /**
     * 删除
     */
    void delete(@NonNull DOWNLOAD download);

    /**
     * 批量删除
     */
    void delete(@NonNull List<DOWNLOAD> downloads);

    /**
     * 删除所有
     */
    void deleteAll();

    /**
     * 更新一个任务
     */
    void update(@NonNull DOWNLOAD download);

    /**
     * 批量更新任务
     */
    void update(@NonNull List<DOWNLOAD> downloads);

    /**
     * 查询所有任务
     */
    @NonNull
    List<DOWNLOAD> listAll();
}
