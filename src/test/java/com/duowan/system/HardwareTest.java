/*
 * Checks the screen and storage helpers against Robolectric's simulated display and StatFs values.
 * Screen sizes come from a fixed qualifier set, and storage sizes come from block counts
 * registered per path before each query. The SD card and USB helpers are expected to report
 * absence or failure on this platform.
 */
package com.duowan.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.Environment;
import com.duowan.system.hardware.DeviceScreen;
import com.duowan.system.hardware.StorageInfo;
import com.duowan.system.hardware.StorageManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HardwareTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void screenSizeInPixelsAndInches() {
        // 360 by 640 dp at xhdpi (density 2, 320 dpi) gives 720 by 1280 pixels. Dividing by 320
        // dpi gives 2.25 by 4.0 inches, and their product is the 9.0 square inches checked below.
        assertEquals(720, DeviceScreen.getWidthPixels(app));
        assertEquals(1280, DeviceScreen.getHeightPixels(app));
        assertEquals(2.25, DeviceScreen.getWidthInchs(app), 0.01);
        assertEquals(4.0, DeviceScreen.getHeightInchs(app), 0.01);
        assertEquals(9.0, DeviceScreen.getAreaSquareInchs(app), 0.01);
    }

    @Test
    public void storageTotalsAndFreeSpaceInBytes() {
        // 1,000,000 blocks of 4096 bytes pass the int range: the product must not wrap
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 1000000, 600000, 500000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 200, 100, 80);
        ShadowStatFs.registerStats(Environment.getDownloadCacheDirectory(), 50, 20, 10);
        ShadowStatFs.registerStats("/mnt/spec", 30, 5, 3);
        // 1,000,000 × 4096 = 4,096,000,000, which is above Integer.MAX_VALUE. The available size
        // uses the third registered count, 500,000 × 4096 = 2,048,000,000, and not the free count
        // of 600,000.
        assertEquals(4096000000L, StorageInfo.getSystemPartitionTotalSize(app));
        assertEquals(2048000000L, StorageInfo.getSystemPartitionAvailableSize(app));
        assertEquals(200 * 4096L, StorageInfo.getInnerPartitionTotalSize(app));
        assertEquals(80 * 4096L, StorageInfo.getInnerPartitionAvailableSize(app));
        assertEquals(50 * 4096L, StorageInfo.getCachePartitionTotalSize(app));
        assertEquals(10 * 4096L, StorageInfo.getCachePartitionAvailableSize(app));
        assertEquals(30 * 4096L, StorageInfo.getSpecPartitionTotalSize("/mnt/spec"));
        assertEquals(3 * 4096L, StorageInfo.getSpecPartitionAvailableSize("/mnt/spec"));
        // An empty or null path gives -1 rather than throwing.
        assertEquals(-1, StorageInfo.getSpecPartitionTotalSize(""));
        assertEquals(-1, StorageInfo.getSpecPartitionAvailableSize(null));
    }

    /** The hidden mount service is gone on this platform: SD card and USB storage read as absent. */
    @Test
    public void sdcardAndUsbStorageGiveFalseWithoutMountService() {
        assertFalse(StorageManager.setSdcardMountState(app, true));
        assertFalse(StorageManager.isSdcardMounted(app));
        assertFalse(StorageManager.isUsbMassStorageEnabled(app));
        assertFalse(StorageManager.setUsbMassStorageEnabled(app, true));
        assertFalse(StorageManager.isUsbConnected(app));
        // The external partition sizes read as -1 as well, in line with the SD card reading as
        // unmounted.
        assertEquals(-1, StorageInfo.getExternalPartitionTotalSize(app));
        assertEquals(-1, StorageInfo.getExternalPartitionAvailableSize(app));
    }
}
