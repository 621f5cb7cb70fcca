/*
 * Checks that SwitchBroadcast turns system changes into its own broadcasts under com.duowan.system
 * actions. The changes come from broadcasts, the location provider and settings, and FLAG bits
 * choose which sources are watched. Each test feeds changes through send and put, which idle the
 * main looper so that receivers and observers run before the next change. It then compares the
 * full list of rebroadcasts that sent collects. Every instance is freed at the end; the second
 * test shows that a freed instance stops reacting.
 */
package com.duowan.system;

import static com.duowan.system.broadcast.SwitchBroadcast.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import com.duowan.system.broadcast.SwitchBroadcast;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwitchBroadcastTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();

    /** The library's own broadcasts sent so far, as "ACTION=extra" (prefix dropped). */
    private List<String> sent() {
        // Idles first, so any change still queued has been rebroadcast before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> l = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            String a = i.getAction();
            // The shadow keeps every broadcast, including the system ones this test sends. Only
            // actions with the library prefix are kept.
            if (!a.startsWith("com.duowan.system.")) continue;
            // Drops the first 28 characters, the part all the library's action names share,
            // leaving names such as WIFI_CHANGED. -9 marks a missing extra, which is why the
            // brightness and timeout entries begin with =-9.
            String s = a.substring(28) + "=" + i.getIntExtra(STATUS, -9);
            if (a.equals(DW_ACTION_SCREEN_BRIGHTNESS_CHANGED))
                s += "," + i.getIntExtra(BRIGHTNESS, -9) + "," + i.getIntExtra(AUTO_BRIGHTNESS, -9);
            if (a.equals(DW_ACTION_SCREEN_TIMEOUT_CHANGED)) s += "," + i.getIntExtra(TIMEOUT, -9);
            l.add(s);
        }
        return l;
    }

    /**
     * Adds at most one extra. A null value sends the intent bare, which is how the tests model a
     * missing state.
     */
    private void send(String action, String key, Object value) {
        Intent i = new Intent(action);
        if (value instanceof Integer) i.putExtra(key, (Integer) value);
        if (value instanceof Boolean) i.putExtra(key, (Boolean) value);
        app.sendBroadcast(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Settings changes reach the library through content observers, which run only when the main
     * looper is idled, hence the idle after each write.
     */
    private void put(String key, int value) {
        Settings.System.putInt(cr, key, value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rebroadcastsEachChangeAsItsOwnAction() {
        SwitchBroadcast sb = new SwitchBroadcast(app, FLAG_ALL & ~FLAG_AUTOSYNC); // AUTOSYNC: no sync service here
        send(WifiManager.WIFI_STATE_CHANGED_ACTION, "wifi_state", WifiManager.WIFI_STATE_ENABLED);
        send(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
        send("android.net.wifi.WIFI_AP_STATE_CHANGED", null, null);
        send(Intent.ACTION_SCREEN_OFF, null, null);
        send(Intent.ACTION_AIRPLANE_MODE_CHANGED, "state", true);
        // Neither of these two changes is idled on its own; the following put idles the looper and
        // delivers them in order.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Settings.Secure.putInt(cr, "mobile_data", 1);
        put(Settings.System.SCREEN_BRIGHTNESS, 100);
        put(Settings.System.SCREEN_OFF_TIMEOUT, 15000);
        put(Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
        put(Settings.System.ACCELEROMETER_ROTATION, 1);
        // The order follows the order of the changes. WIFI 3 and BLUETOOTH 12 echo the states
        // sent. The brightness entry has no STATUS extra, so it shows -9, then the level 100 and
        // auto mode 0.
        assertEquals("[WIFI_CHANGED=3, BLUETOOTH_CHANGED=12, WIFI_HOTSPOT_CHANGED=0, SCREEN_CHANGED=0, "
                + "AIRPLANE_CHANGED=1, GPS_CHANGED=0, MOBILEDATA_CHANGED=1, SCREEN_BRIGHTNESS_CHANGED=-9,100,0, "
                + "SCREEN_TIMEOUT_CHANGED=-9,15000, HAPTIC_CHANGED=1, AUTOROTATE_CHANGED=1]", sent().toString());
        sb.freeResources();
    }

    @Test
    public void eachFlagWatchesOnlyItsOwnSourceUntilFreed() {
        SwitchBroadcast haptic = new SwitchBroadcast(app, FLAG_HAPTIC);
        // Only haptic is watched, so this airplane broadcast produces nothing.
        send(Intent.ACTION_AIRPLANE_MODE_CHANGED, "state", true);
        put(Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
        assertEquals("[HAPTIC_CHANGED=1]", sent().toString());
        haptic.freeResources();

        SwitchBroadcast airplane = new SwitchBroadcast(app, FLAG_AIRPLANE);
        // The haptic instance is already freed, so this change adds nothing. The list still holds
        // the earlier HAPTIC entry because the shadow keeps every broadcast sent so far.
        put(Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
        send(Intent.ACTION_AIRPLANE_MODE_CHANGED, "state", true);
        assertEquals("[HAPTIC_CHANGED=1, AIRPLANE_CHANGED=1]", sent().toString());
        airplane.freeResources();
    }

    @Test
    public void onlyRealChangesAreBroadcast() {
        SwitchBroadcast sb = new SwitchBroadcast(app, FLAG_WIFI | FLAG_BLUETOOTH | FLAG_WIFI_HOTSPOT | FLAG_AIRPLANE | FLAG_BRIGHTNESS);
        // Two DISABLED broadcasts yield one entry, because a state equal to the last one is not
        // rebroadcast.
        send(WifiManager.WIFI_STATE_CHANGED_ACTION, "wifi_state", WifiManager.WIFI_STATE_DISABLED);
        send(WifiManager.WIFI_STATE_CHANGED_ACTION, "wifi_state", WifiManager.WIFI_STATE_DISABLED);
        send(BluetoothAdapter.ACTION_STATE_CHANGED, null, null); // no state: nothing to tell
        // The hotspot action sent twice also yields one entry, showing the same suppression for a
        // source without an extra.
        send("android.net.wifi.WIFI_AP_STATE_CHANGED", null, null);
        send("android.net.wifi.WIFI_AP_STATE_CHANGED", null, null);
        send(Intent.ACTION_AIRPLANE_MODE_CHANGED, null, null); // no state: off
        put(Settings.System.SCREEN_BRIGHTNESS, 120);
        put(Settings.System.SCREEN_BRIGHTNESS_MODE, 1); // same level, now auto
        // Repeating level 120 with auto mode unchanged adds nothing. It is the mode change just
        // before that produced the second brightness entry, with auto 1.
        put(Settings.System.SCREEN_BRIGHTNESS, 120);
        assertEquals("[WIFI_CHANGED=1, WIFI_HOTSPOT_CHANGED=0, AIRPLANE_CHANGED=0, "
                + "SCREEN_BRIGHTNESS_CHANGED=-9,120,0, SCREEN_BRIGHTNESS_CHANGED=-9,120,1]", sent().toString());
        sb.freeResources();
    }
}
