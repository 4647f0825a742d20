/*
 * Finds the storage volumes a download can be written to, builds a download directory on each, and
 * picks one for a new download. refreshDiskInfo fills the cached location list, sorted so internal
 * storage comes before external. listDiskInfo and getPreferredDiskInfo refill that list under the
 * instance lock when forced or when it is empty. prepareDownloadLocation ties these together: it
 * forces a refresh, takes the preferred or first location, ensures its directory exists and checks
 * free space against the file size plus a fixed reserve.
 */
package me.panpf.download;

import android.content.Context;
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
 * 下载磁盘管理器
 */
public final class DownloadDiskManager {

    /**
     * Space kept free beyond every download: 100 * 1024 * 1024 = 104,857,600 bytes.
     */
    private static final long RESERVED_SPACE_SDCARD = 100 * 1024 * 1024;       // 100MB
    @NonNull
    private Context appContext;
    /**
     * Cache of usable locations, cleared and rebuilt by refreshDiskInfo. It is only touched inside
     * the synchronized methods, which hand out copies or single entries.
     */
    private List<DownloadLocation> downloadLocationList;
    @NonNull
    private FileDownloader fileDownloader;
    @NonNull
    private DownloadDirGetter downloadDirGetter;

    /**
     * Keeps the application context rather than the caller's. Starts with the default directory
     * getter until setDownloadDirGetter replaces it.
     */
    DownloadDiskManager(@NonNull Context context, @NonNull FileDownloader fileDownloader) {
        this.downloadLocationList = new ArrayList<>();
        this.appContext = context.getApplicationContext();
        this.fileDownloader = fileDownloader;
        this.downloadDirGetter = new DownloadDirGetterImpl(context);
    }

    /**
     * Probes whether dir accepts new entries by creating an entry with a fixed hidden name,
     * checking that it exists and deleting it again. A leftover entry that cannot be deleted makes
     * the probe fail at once.
     */
    public static boolean testDir(File dir) {
        File file = new File(dir, ".test.app.china.temp");
        if (file.exists() && !file.delete()) {
            return false;
        }

        //noinspection ResultOfMethodCallIgnored
        file.mkdirs();
        // An IOException is only printed. The result is decided by the existence check that
        // follows, not by the exception.
        try {
            //noinspection ResultOfMethodCallIgnored
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        boolean pass = file.exists();
        //noinspection ResultOfMethodCallIgnored
        file.delete();
        return pass;
    }

    /**
     * Throws when free bytes fall below the reserve plus contentLength. For example, 150 MB free
     * and a 60 MB file need 160 MB, so it throws; with 200 MB free it passes.
     */
    public static void checkSpace(@NonNull File dir, long contentLength) throws NoSpaceException {
        long freeSize = Storagex.getAvailableBytes(dir);
        long reservedSpace = DownloadDiskManager.getReservedSpace();
        if (freeSize < reservedSpace + contentLength) {
            throw new NoSpaceException(dir, freeSize, contentLength, reservedSpace);
        }
    }

    public static long getReservedSpace() {
        return DownloadDiskManager.RESERVED_SPACE_SDCARD;
    }

    /**
     * A null argument is ignored and the current getter is kept. The new getter only affects later
     * refreshes; cached locations keep their old paths until a refresh runs.
     */
    public void setDownloadDirGetter(@NonNull DownloadDirGetter downloadDirGetter) {
        if (downloadDirGetter != null) {
            this.downloadDirGetter = downloadDirGetter;
        }
    }

    /**
     * Refreshes when forced or when nothing is cached yet. Any exception from the refresh is
     * printed and swallowed, leaving whatever entries were added before it failed. Returns a copy,
     * so callers cannot change the cache.
     */
    public synchronized List<DownloadLocation> listDiskInfo(Context context, boolean force) {
        if (force || this.downloadLocationList.isEmpty()) {
            try {
                this.refreshDiskInfo(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>(this.downloadLocationList);
    }

    /**
     * Synchronized like listDiskInfo, since both refresh and read the same list.
     */
    public synchronized DownloadLocation getPreferredDiskInfo(Context context, boolean force) {
        // Same refresh rule as listDiskInfo.
        if (force || this.downloadLocationList.isEmpty()) {
            try {
                this.refreshDiskInfo(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Null when no volume produced a usable directory.
        if (this.downloadLocationList.isEmpty()) {
            return null;
        }

        // The stored preference is a path string. It selects a location only if it equals that
        // location's directory path ignoring case; a preference for a volume that is no longer
        // listed matches nothing.
        String preferredDiskPath = this.fileDownloader.getPreference().getFirstDownloadLocation();
        if (preferredDiskPath != null) {
            for (DownloadLocation downloadLocation : this.downloadLocationList) {
                if (preferredDiskPath.equalsIgnoreCase(downloadLocation.getDir().getPath())) {
                    return downloadLocation;
                }
            }
        }

        // The fallback is the first entry, which after sorting is an internal-storage location
        // whenever one exists.
        return this.downloadLocationList.get(0);
    }

    /**
     * Stores only the directory path, which getPreferredDiskInfo later compares; downloadLocation
     * must not be null.
     */
    public void setPreferredDiskInfo(DownloadLocation downloadLocation) {
        this.fileDownloader.getPreference().setFirstDownloadLocation(downloadLocation.getDir().getPath());
    }

    /**
     * Always forces a refresh, so volumes mounted or removed since the last call are seen. The
     * steps run in order: pick a location, reject it if missing or inaccessible, ensure its
     * directory, then check space. Each failure surfaces as its own exception.
     */
    public DownloadLocation prepareDownloadLocation(long contentLength) throws NoDownloadLocationException, UnableCreateDownloadDirException, NoSpaceException {
        DownloadLocation downloadLocation = getPreferredDiskInfo(appContext, true);
        // accessible() may itself create the directory. A null location and an inaccessible one
        // are reported the same way.
        if (downloadLocation == null || !downloadLocation.accessible()) {
            throw new NoDownloadLocationException();
        }

        downloadLocation.prepareDir();
        downloadLocation.checkSpace(contentLength);
        return downloadLocation;
    }

    /**
     * Clears first, so an exception partway through leaves only the volumes processed so far.
     */
    private void refreshDiskInfo(Context context) {
        this.downloadLocationList.clear();

        // The primary external storage path, and whether it is emulated, decide which volume
        // counts as internal.
        String defaultSDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        boolean defaultSDCardEmulated = Environment.isExternalStorageEmulated();

        List<String> sdcardList = new ArrayList<>();

        String[] volumePaths = Arrayx.map(Storagex.getExternalStorageDirectorys(context), new Transformer<File, String>() {
            @NotNull
            @Override
            public String transform(@NotNull File file) {
                return file.getPath();
            }
        }).toArray(new String[0]);
        Collections.addAll(sdcardList, volumePaths);

        for (String sdcardPath : sdcardList) {
            File sdcardDir = new File(sdcardPath);
            // Listed volumes whose root does not exist are logged and skipped.
            if (!sdcardDir.exists()) {
                FDLog.e("sdcard dir not exists. " + sdcardPath);
                continue;
            }

            DiskType diskType;
            // A volume is internal if it is the emulated primary storage or its path contains an
            // /emulated/ segment, e.g. /storage/emulated/0. Any other volume is external.
            if (sdcardPath.equals(defaultSDCardPath) && defaultSDCardEmulated) {
                diskType = DiskType.INTERNAL_SDCARD;
            } else if (sdcardPath.contains(File.separator + "emulated" + File.separator)) {
                diskType = DiskType.INTERNAL_SDCARD;
            } else {
                diskType = DiskType.EXTERNAL_SDCARD;
            }

            String downloadPath = this.downloadDirGetter.getDownloadDirPath(diskType, sdcardDir.getAbsolutePath());

            String finalDownloadPath = null;
            // Tries up to 10 names: the base path, then base1 to base9, keeping the first that
            // exists or can be created. For example, if .../app_download cannot be made but
            // .../app_download1 can, the latter is used.
            for (int count = 0; count < 10; count++) {
                String currentDownloadPath = count > 0 ? downloadPath + String.valueOf(count) : downloadPath;
                File currentDownloadDir = new File(currentDownloadPath);
                if (currentDownloadDir.exists() || currentDownloadDir.mkdirs()) {
                    finalDownloadPath = currentDownloadDir.getPath();
                    break;
                }
            }

            // A volume where all 10 names fail is left out of the list.
            if (finalDownloadPath != null) {
                this.downloadLocationList.add(new DownloadLocation(new File(finalDownloadPath), diskType));
            }
        }

        // Orders by DiskType.seq (internal 100 before external 200), then by File.compareTo on the
        // path for volumes of the same type.
        Collections.sort(this.downloadLocationList, new Comparator<DownloadLocation>() {
            @Override
            public int compare(DownloadLocation lhs, DownloadLocation rhs) {
                int re = lhs.type.seq - rhs.type.seq;
                if (re == 0) {
                    re = lhs.dir.compareTo(rhs.dir);
                }
                return re;
            }
        });
    }

    /**
     * Maps a disk type and volume root to the absolute download directory to use on that volume.
     */
    public interface DownloadDirGetter {
        @NonNull
        String getDownloadDirPath(DiskType diskType, String diskPath);
    }

    /**
     * name is the label a location reports; seq only sets sort order, lowest first.
     */
    public enum DiskType {
        INTERNAL_SDCARD("手 机", 100),
        EXTERNAL_SDCARD("SD卡", 200);

        private final String name;
        private final int seq;

        DiskType(@NotNull String name, int seq) {
            this.name = name;
            this.seq = seq;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Thrown by prepareDownloadLocation when no location is found or the chosen one is not
     * accessible.
     */
    public static class NoDownloadLocationException extends Exception {
    }

    /**
     * Carries the directory that neither existed nor could be created.
     */
    public static class UnableCreateDownloadDirException extends Exception {
        @NonNull
        public File dir;

        @SuppressWarnings("WeakerAccess")
        UnableCreateDownloadDirException(@NonNull File dir) {
            this.dir = dir;
        }
    }

    /**
     * Carries the numbers behind a failed space check, so callers can report free versus needed
     * bytes.
     */
    public static class NoSpaceException extends Exception {
        @NonNull
        private File dir;
        private long freeSize;
        private long contentLength;
        private long reservedSpace;

        @SuppressWarnings("WeakerAccess")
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

        public long getFreeSize() {
            return freeSize;
        }

        @SuppressWarnings("unused")
        public long getContentLength() {
            return contentLength;
        }

        @SuppressWarnings("unused")
        public long getReservedSpace() {
            return reservedSpace;
        }

        /**
         * Total bytes the check required: contentLength plus the reserve.
         */
        @SuppressWarnings("unused")
        public long getFinalNeedLength() {
            return contentLength + reservedSpace;
        }
    }

    /**
     * Default getter, keyed by the application package name so each app gets its own directory on
     * each volume; diskType is not used.
     */
    private static class DownloadDirGetterImpl implements DownloadDirGetter {
        @NonNull
        private Context appContext;

        DownloadDirGetterImpl(@NonNull Context context) {
            this.appContext = context.getApplicationContext();
        }

        @NonNull
        @Override
        public String getDownloadDirPath(DiskType diskType, String diskPath) {
            return diskPath + "/Android/data/" + appContext.getPackageName() + "/files/app_download";
        }
    }

    public static class DownloadLocation {
        @NonNull
        private File dir;
        @NonNull
        private DiskType type;
        /**
         * Both figures are taken in the constructor. Only getAvailableBytes(true) refreshes them,
         * and getTotalBytes never does.
         */
        private long totalBytes;
        private long availableBytes;

        @SuppressWarnings("WeakerAccess")
        DownloadLocation(@NonNull File dir, @NonNull DiskType type) {
            this.dir = dir;
            this.type = type;
            this.refreshSpace();
        }

        @NonNull
        public final File getDir() {
            return this.dir;
        }

        /**
         * Returns dir, creating it if missing; throws if it is absent and mkdirs fails.
         */
        @SuppressWarnings("WeakerAccess")
        public File prepareDir() throws UnableCreateDownloadDirException {
            //noinspection ResultOfMethodCallIgnored
            if (!dir.exists() && !dir.mkdirs()) {
                throw new UnableCreateDownloadDirException(dir);
            }
            return dir;
        }

        @SuppressWarnings("WeakerAccess")
        public void checkSpace(long contentLength) throws NoSpaceException {
            DownloadDiskManager.checkSpace(dir, contentLength);
        }

        @SuppressWarnings("unused")
        public final long getTotalBytes() {
            return totalBytes;
        }

        @NonNull
        public final DiskType getType() {
            return this.type;
        }

        @NonNull
        @SuppressWarnings("WeakerAccess")
        public String getLabel() {
            return this.type.getName();
        }

        /**
         * Creates the directory if missing, then requires it to exist and to be both readable and
         * writable.
         */
        public boolean accessible() {
            File dir = getDir();
            //noinspection ResultOfMethodCallIgnored
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            return dir.exists() && dir.canRead() && dir.canWrite();
        }

        /**
         * Pass true for a current figure. False returns the value from construction or the last
         * refresh, which may be stale.
         */
        @SuppressWarnings("SameParameterValue")
        public long getAvailableBytes(boolean forceRefresh) {
            if (forceRefresh) {
                this.refreshSpace();
            }
            return this.availableBytes;
        }

        @SuppressWarnings({"unused", "WeakerAccess"})
        public long getReservedSpace() {
            return DownloadDiskManager.getReservedSpace();
        }

        /**
         * If the directory is missing and cannot be created, both figures become 0, so an
         * unavailable volume reports no space instead of failing.
         */
        private void refreshSpace() {
            //noinspection ResultOfMethodCallIgnored
            if (!this.dir.exists() && !dir.mkdirs()) {
                this.totalBytes = 0;
                this.availableBytes = 0;
            } else {
                this.totalBytes = Storagex.getTotalBytes(this.dir);
                this.availableBytes = Storagex.getAvailableBytes(this.dir);
            }
        }
    }
}
