/*
 * Reports total, free and used bytes of the device's primary storage through a lazily created
 * singleton that holds a context weakly. Initialize must run before any getter, since the weak
 * reference starts null. Each getter then queries the storage stats service again, and returns 0
 * when the context has been collected, the platform is below Android O, or no primary volume is
 * found.
 */
package com.norroren;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

class DeviceInfo
{
    /**
     * Byte counts for one volume; used is derived as total minus free.
     */
    private static class VolumeStats
    {
        public long total = 0;
        public long free = 0;
        public long used = 0;
    }

    private static DeviceInfo sm_instance;
    /**
     * Weak so this singleton does not keep the context alive; once it is collected, the getters
     * return 0.
     */
    private WeakReference<Context> m_contextWeak = null;

    private DeviceInfo()
    {}

    public static DeviceInfo instance()
    {
        if (sm_instance == null)
        {
            sm_instance = new DeviceInfo();
        }

        return sm_instance;
    }

    public void Initialize(Context context)
    {
        m_contextWeak = new WeakReference<Context>(context);
    }

    // Get system disk storage total metrics
    public static long getStorageTotalMemory()
            throws IOException
    {
        VolumeStats vol = instance().getPrimaryStorageVolumeStats();
        if (vol != null) {
            return vol.total;
        }

        return 0;
    }

    // Get system disk storage free metrics
    public static long getStorageFreeMemory()
            throws IOException
    {
        VolumeStats vol = instance().getPrimaryStorageVolumeStats();
        if (vol != null) {
            return vol.free;
        }

        return 0;
    }

    // Get system disk storage used metrics
    public static long getStorageUsedMemory()
            throws IOException
    {
        VolumeStats vol = instance().getPrimaryStorageVolumeStats();
        if (vol != null) {
            return vol.used;
        }

        return 0;
    }

    private VolumeStats getPrimaryStorageVolumeStats()
            throws IOException
    {
        Context context = m_contextWeak.get();
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
                StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                // The app's external files directories only serve to find the primary volume; the
                // byte counts below come from the default storage UUID, not from the matched
                // directory's volume.
                for (File dir : context.getExternalFilesDirs(null)) {
                    if (dir != null) {
                        StorageVolume volume = storageManager.getStorageVolume(dir);
                        if (volume != null && volume.isPrimary()) {
                            VolumeStats stats = new VolumeStats();
                            stats.total = storageStatsManager.getTotalBytes(StorageManager.UUID_DEFAULT);
                            stats.free = storageStatsManager.getFreeBytes(StorageManager.UUID_DEFAULT);
                            // For example, 64,000,000,000 total and 20,000,000,000 free give
                            // 44,000,000,000 used.
                            stats.used = stats.total - stats.free;
                            return stats;
                        }
                    }
                }
        }

        // The public getters turn this null into 0.
        return null;
    }
}
