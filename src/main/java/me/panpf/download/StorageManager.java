/*
 * Finds usable download directories on each external storage volume, caches them as a sorted list
 * of DownloadLocation, and checks free space against a fixed reserve before a download is written.
 * refreshDiskInfo rebuilds the shared list. listDiskInfo and getPreferredDiskInfo rebuild it on
 * demand under the instance lock and then read it; getPreferredDiskInfo prefers the path stored in
 * the FileDownloader preferences. prepareDownloadLocation chains the steps a new download needs: a
 * fresh lookup, an accessibility check, directory creation and a space check. The directory path
 * on each volume comes from a replaceable DownloadDirGetter.
 */
package me.panpf.download;

import android.app.Application;
import android.os.Environment;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.panpf.androidx.os.storage.Storagex;
import me.panpf.javax.collections.Arrayx;
import me.panpf.javax.util.Transformer;

import org.jetbrains.annotations.NotNull;

/**
 * 磁盘管理器，用于管理磁盘空间和SD卡信息，提供剩余空间检测功能，检测并记录各个插入的SDCard以及用户选择的磁盘路径；
 */
public final class StorageManager {

    // 保证SDCard中有100M根据存储空间，不然无法创建任何文件
    private static final long RESERVED_SPACE_SDCARD = 100 * 1024 * 1024;// 保留100M


    //所有可用的下载目录
    @NonNull
    private List<DownloadLocation> downloadLocationList = new ArrayList<DownloadLocation>();

    /**
     * prepareDownloadLocation passes this to getPreferredDiskInfo and always forces a refresh.
     */
    @NonNull
    private Application application;
    /**
     * Supplies the preferences that store and return the preferred download path.
     */
    @NonNull
    private FileDownloader fileDownloader;

    @NonNull
    private DownloadDirGetter downloadDirGetter;

    /**
     * Starts with the default getter, which puts downloads in the app's private files directory on
     * each volume; setDownloadDirGetter can replace it before the next refresh.
     */
    StorageManager(@NonNull Application application, @NonNull FileDownloader fileDownloader) {
        this.application = application;
        this.fileDownloader = fileDownloader;
        this.downloadDirGetter = new DownloadDirGetterImpl(application);
    }

    /**
     * 检测给定目录是否可用，可读可写
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean testDir(File dir) {
        // Uses a fixed probe name inside dir; the check creates and removes this entry instead of
        // relying on permission flags.
        File file = new File(dir, ".test.app.china.temp");
        // A leftover probe that cannot be removed means dir cannot be modified, so the test fails
        // early.
        if (file.exists() && !file.delete()) {
            return false;
        }

        //noinspection ResultOfMethodCallIgnored
        file.mkdirs();

        // A failed create is only logged; the outcome is judged below by whether the entry exists.
        try {
            //noinspection ResultOfMethodCallIgnored
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The probe is deleted afterwards, so a passing test leaves dir as it was.
        boolean pass = file.exists();

        //noinspection ResultOfMethodCallIgnored
        file.delete();

        return pass;
    }

    /**
     * 确保给定目录有足够的剩余空间，不然无法保存
     */
    public static void checkSpace(@NonNull File dir, long contentLength) throws NoSpaceException {
        // Example: 150 MB free with 60 MB wanted and the 100 MB reserve gives 150 < 160, so
        // NoSpaceException is thrown; a 40 MB file would pass, since 150 >= 140.
        long freeSize = Storagex.getAvailableBytes(dir);
        long reservedSpace = getReservedSpace();
        if (freeSize < (reservedSpace + contentLength)) {
            throw new StorageManager.NoSpaceException(dir, freeSize, contentLength, reservedSpace);
        }
    }

    /**
     * 检测磁盘剩余空间至少保留多少空间不能使用，这些空间是用来保存系统文件用的
     */
    public static long getReservedSpace() {
        return RESERVED_SPACE_SDCARD;
    }

    /**
     * A null argument is ignored and the current getter kept; a new getter takes effect at the
     * next refresh of the location list.
     */
    public void setDownloadDirGetter(@NonNull DownloadDirGetter downloadDirGetter) {
        if (downloadDirGetter != null) {
            this.downloadDirGetter = downloadDirGetter;
        }
    }

    /**
     * 罗列出可用的磁盘信息
     *
     * @param refresh true 重新检测磁盘信息，false 优先从缓存信息获取
     */
    public synchronized List<DownloadLocation> listDiskInfo(@NonNull Application context, boolean refresh) {
        // The cache is rebuilt when asked or when it is empty, so an empty result brings a rescan
        // on every call. Failures are only printed, which leaves whatever entries refreshDiskInfo
        // had added before the error.
        if (refresh || downloadLocationList.isEmpty()) {
            try {
                refreshDiskInfo(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns a copy, so callers cannot change the cached list.
        return new ArrayList<DownloadLocation>(downloadLocationList);
    }

    /**
     * 优先返回首选目录，如果首选目录不在可用列表中则返回第一个可用目录，没有可用目录时返回null
     *
     * @param refresh true 重新检测磁盘信息，false 优先从缓存信息获取
     */
    public synchronized DownloadLocation getPreferredDiskInfo(@NonNull Application context, boolean refresh) {
        // Synchronized like listDiskInfo, since both clear and rebuild the same shared list.
        if (refresh || downloadLocationList.isEmpty()) {
            // Uses the same refresh rule as listDiskInfo.
            try {
                refreshDiskInfo(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached when no volume yielded a directory that existed or could be created.
        if (downloadLocationList.isEmpty()) {
            return null;
        }

        // 优先选择首选目录
        String preferredDiskPath = fileDownloader.getPreference().getFirstDownloadLocation();
        // The stored path is compared case-insensitively with each location's directory path. A
        // stored path that is no longer in the list falls through to the first entry, which is an
        // internal volume if one exists, given the sort order.
        if (preferredDiskPath != null) {
            for (DownloadLocation downloadLocation : downloadLocationList) {
                if (preferredDiskPath.equalsIgnoreCase(downloadLocation.getDir().getPath())) {
                    return downloadLocation;
                }
            }
        }

        // 这里确保至少会有一个可用的磁盘，因此不检测空间是否满足
        return downloadLocationList.get(0);
    }

    /**
     * 设置首选目录
     */
    public void setPreferredDiskInfo(DownloadLocation downloadLocation) {
        // Only the path is stored, so getPreferredDiskInfo can match it again after the list is
        // rebuilt.
        fileDownloader.getPreference().setFirstDownloadLocation(downloadLocation.getDir().getPath());
    }

    /**
     * Always rescans storage, then checks in order that a location exists and is readable and
     * writable, that its directory exists or can be created, and that its volume has contentLength
     * plus the reserve free. Each failure throws its own exception.
     */
    public DownloadLocation prepareDownloadLocation(long contentLength) throws NoDownloadLocationException, UnableCreateDownloadDirException, NoSpaceException {
        DownloadLocation downloadLocation = getPreferredDiskInfo(application, true);
        if (downloadLocation == null || !downloadLocation.accessible()) {
            throw new NoDownloadLocationException();
        }
        downloadLocation.prepareDir();
        downloadLocation.checkSpace(contentLength);
        return downloadLocation;
    }

    /**
     * 刷新磁盘信息，包括清除之前的缓存，重新检测SD卡和剩余空间
     */
    private void refreshDiskInfo(@NonNull Application context) {
        // The list is cleared first, so a failure part-way leaves a partial list rather than the
        // old one.
        downloadLocationList.clear();

        // 获取默认路径，用于标记出默认存储位置
        final String defaultSDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Used with the default path to mark the primary emulated volume as internal.
        boolean defaultSDCardEmulated = Environment.isExternalStorageEmulated();

        // 获取所有外部存储目录的路径
        List<String> sdcardPathList = new ArrayList<>();
        // Collects the path of every external storage directory reported for the app context.
        String[] sdcardPathArr = Arrayx.map(Storagex.getExternalStorageDirectorys(context), new Transformer<File, String>() {
            @Override
            @NotNull
            public String transform(@NotNull File s) {
                return s.getPath();
            }
        }).toArray(new String[0]);
        Collections.addAll(sdcardPathList, sdcardPathArr);

        // 循环所有的sdcard获取空闲空间，下载目录由DownloadDirGetter决定
        for (String sdcardPath : sdcardPathList) {
            File sdcardPathFile = new File(sdcardPath);
            // Volumes whose root is missing are logged and skipped.
            if (!sdcardPathFile.exists()) {
                FDLog.e("sdcard dir not exists. " + sdcardPath);
                continue;
            }

            DiskType diskType;
            // A volume counts as internal when it is the primary path and that path is emulated,
            // or when its path contains an emulated segment; every other volume counts as
            // external.
            if (sdcardPath.equals(defaultSDCardPath) && defaultSDCardEmulated) {
                diskType = DiskType.INTERNAL_SDCARD;
            } else if (sdcardPath.contains(File.separator + "emulated" + File.separator)) {
                /* emulated 路径下的SDCard也视为内置SDCard */
                diskType = DiskType.INTERNAL_SDCARD;
            } else {
                diskType = DiskType.EXTERNAL_SDCARD;
            }

            String downloadPath = downloadDirGetter.getDownloadDirPath(diskType, sdcardPathFile.getAbsolutePath());
            String finalDownloadPath = null;
            // 最多尝试10个目录，如果都无法创建就放弃这个sdcard
            for (int num = 0; num < 10; num++) {
                // Example: if the getter returns .../app_download and it cannot be created,
                // .../app_download1 through .../app_download9 are tried in turn. An existing
                // directory is accepted without a write test.
                String currentDownloadPath = num > 0 ? downloadPath + String.valueOf(num) : downloadPath;
                File currentDownloadDir = new File(currentDownloadPath);
                //noinspection ResultOfMethodCallIgnored
                if (currentDownloadDir.exists() || currentDownloadDir.mkdirs()) {
                    finalDownloadPath = currentDownloadDir.getPath();
                    break;
                }
            }

            // A volume where none of the ten paths exists or could be created is left out of the
            // list.
            if (finalDownloadPath != null) {
                downloadLocationList.add(new DownloadLocation(new File(finalDownloadPath), diskType));
            }
        }

        Collections.sort(downloadLocationList, new Comparator<DownloadLocation>() {
            @Override
            public int compare(DownloadLocation lhs, DownloadLocation rhs) {
                // Internal volumes (seq 100) sort before external ones (seq 200), and volumes of
                // the same type are ordered by directory path, so the first entry is the fallback
                // used by getPreferredDiskInfo.
                int re = lhs.type.seq - rhs.type.seq;
                if (re == 0) {
                    re = lhs.dir.compareTo(rhs.dir);
                }
                return re;
            }
        });
    }

    public enum DiskType {
        /**
         * seq sets the sort order of locations; name is the label returned by
         * DownloadLocation.getLabel.
         */
        INTERNAL_SDCARD("手 机", 100), EXTERNAL_SDCARD("SD卡", 200);

        private final String name;
        private final int seq;

        DiskType(String name, int seq) {
            this.name = name;
            this.seq = seq;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Thrown by prepareDownloadLocation when no location is found or the chosen one is not
     * readable and writable.
     */
    public static class NoDownloadLocationException extends Exception {
    }

    /**
     * Carries the directory that neither existed nor could be created.
     */
    public static class UnableCreateDownloadDirException extends Exception {
        @NonNull
        public File dir;

        UnableCreateDownloadDirException(@NonNull File dir) {
            this.dir = dir;
        }
    }

    /**
     * Records the figures behind a failed space check so callers can report them.
     */
    public static class NoSpaceException extends Exception {
        @NonNull
        private File dir;
        private long freeSize;
        private long contentLength;
        private long reservedSpace;

        public NoSpaceException(@NonNull File dir, long freeSize, long contentLength, long reservedSpace) {
            this.dir = dir;
            this.freeSize = freeSize;
            this.contentLength = contentLength;
            this.reservedSpace = reservedSpace;
        }

        @NonNull
        public File getDir() {
            return dir;
        }

        public long getAvailableBytes() {
            return freeSize;
        }

        public long getContentLength() {
            return contentLength;
        }

        public long getReservedSpace() {
            return reservedSpace;
        }

        /**
         * Gives the total bytes the check required; for example, 60 MB of content plus the 100 MB
         * reserve gives 160 MB.
         */
        public long getNeedSize() {
            return contentLength + reservedSpace;
        }
    }

    public static class DownloadLocation {
        @NonNull
        private File dir;
        @NonNull
        private DiskType type;

        /**
         * Both values are snapshots taken at construction, and only getAvailableBytes(true)
         * refreshes them; getTotalBytes never does.
         */
        private long availableBytes;
        private long totalBytes;

        DownloadLocation(@NonNull File dir, @NonNull DiskType type) {
            this.dir = dir;
            this.type = type;

            this.refreshSpace();
        }

        @NonNull
        public final File getDir() {
            return dir;
        }

        public File prepareDir() throws UnableCreateDownloadDirException {
            // Succeeds if the directory already exists or mkdirs creates it.
            if (!dir.exists() && !dir.mkdirs()) {
                throw new UnableCreateDownloadDirException(dir);
            }
            return dir;
        }

        public void checkSpace(long contentLength) throws NoSpaceException {
            StorageManager.checkSpace(dir, contentLength);
        }

        public final long getTotalBytes() {
            return totalBytes;
        }

        @NonNull
        public final DiskType getType() {
            return type;
        }

        @NonNull
        public String getLabel() {
            return type.getName();
        }

        /**
         * This check has a side effect: a missing directory is created before the read and write
         * flags are checked.
         */
        public boolean accessible() {
            File dir = getDir();
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }

            return dir.exists() && dir.canRead() && dir.canWrite();
        }

        public long getAvailableBytes(boolean refresh) {
            if (refresh) {
                refreshSpace();
            }
            return availableBytes;
        }

        public long getReservedSpace() {
            return StorageManager.getReservedSpace();
        }

        private void refreshSpace() {
            // Creates the directory if needed so the volume can be measured; if that fails, both
            // figures are set to 0.
            if (dir.exists() || dir.mkdirs()) {
                totalBytes = Storagex.getTotalBytes(dir);
                availableBytes = Storagex.getAvailableBytes(dir);
            } else {
                totalBytes = 0;
                availableBytes = 0;
            }
        }
    }

    /**
     * Maps a volume root and its type to a download directory path; refreshDiskInfo appends a
     * digit to this path when it cannot be created.
     */
    public interface DownloadDirGetter {
        @NonNull
        String getDownloadDirPath(DiskType sdcardType, String rootPath);
    }

    private static class DownloadDirGetterImpl implements DownloadDirGetter {
        @NonNull
        private Application application;

        DownloadDirGetterImpl(@NonNull Application application) {
            this.application = application;
        }

        // 下载目录位于应用在该磁盘上的私有files目录中
        @NonNull
        @Override
        public String getDownloadDirPath(DiskType sdcardType, String diskPath) {
            // Example: a root of /storage/emulated/0 gives /storage/emulated/0/Android/data/
            // followed by the package name and /files/app_download. The disk type is not used.
            return diskPath + "/Android/data/" + application.getPackageName() + "/files/app_download";
        }
    }
}
