/*
 * Checks the Wi-Fi, mobile data, hotspot and GPS helpers against Robolectric's shadow
 * connectivity, Wi-Fi and location managers and the in-memory settings provider. activeNetwork
 * replaces the active network, which lets a test steer connection checks to Wi-Fi or to mobile.
 * The hotspot and mobile-data setters are expected to fail on this platform, whatever the state
 * before the call.
 */
package com.duowan.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import com.duowan.system.network.Gps;
import com.duowan.system.network.MobileData;
import com.duowan.system.network.Wifi;
import com.duowan.system.network.WifiHotSpot;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Installs a connected network of the given type as the active one. Each call replaces the
     * previous network, which is how mobileDataSwitchAndConnection flips its answer from mobile to
     * Wi-Fi.
     */
    private void activeNetwork(int type) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void wifiStateToggleSignalAndLinkSpeed() {
        WifiManager wm = app.getSystemService(WifiManager.class);
        // Robolectric starts with Wi-Fi enabled, so this first read needs no setup.
        assertEquals(WifiManager.WIFI_STATE_ENABLED, Wifi.getState(app));
        assertTrue(Wifi.setState(app, WifiManager.WIFI_STATE_DISABLED));
        assertEquals(WifiManager.WIFI_STATE_DISABLED, Wifi.getState(app));
        // only the two settled states are accepted
        assertFalse(Wifi.setState(app, WifiManager.WIFI_STATE_ENABLING));
        assertEquals(WifiManager.WIFI_STATE_DISABLED, Wifi.getState(app));

        // False here because the default active network is mobile. It turns true only after
        // activeNetwork(TYPE_WIFI).
        assertFalse(Wifi.isWifiConnected(app));
        activeNetwork(ConnectivityManager.TYPE_WIFI);
        assertTrue(Wifi.isWifiConnected(app));

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(-60);
        shadowOf(info).setLinkSpeed(72);
        shadowOf(wm).setConnectionInfo(info);
        // With the shadow's signal level fixed as a fraction, the expected level 2 follows from
        // this 0.5 and not from the RSSI of -60 set above.
        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        assertEquals(2, Wifi.getWifiSignalLevel(app));
        assertEquals(72, Wifi.getWifiLinkSpeed(app));
    }

    @Test
    public void mobileDataSwitchAndConnection() {
        // The mobile_data secure setting starts unset, which isOn reads as off. Writing 1 turns it
        // on.
        assertFalse(MobileData.isOn(app));
        Settings.Secure.putInt(app.getContentResolver(), "mobile_data", 1);
        assertTrue(MobileData.isOn(app));
        // Robolectric's default active network is mobile and connected
        assertTrue(MobileData.isConnected(app));
        activeNetwork(ConnectivityManager.TYPE_WIFI);
        assertFalse(MobileData.isConnected(app));
        // the hidden setMobileDataEnabled is gone since API 21
        assertFalse(MobileData.setState(app, false));
    }

    /** The hotspot methods are system-only now and setWifiApEnabled is gone: it reads as off and cannot be switched. */
    @Test
    public void hotspotReadsOffAndCannotBeSwitched() {
        assertFalse(WifiHotSpot.isOn(app));
        assertFalse(WifiHotSpot.setState(app, true));
        WifiManager wm = app.getSystemService(WifiManager.class);
        // Both directions still fail with an AP configuration present and Wi-Fi off, so the result
        // does not hinge on these preconditions.
        wm.setWifiApConfiguration(new WifiConfiguration());
        wm.setWifiEnabled(false);
        assertFalse(WifiHotSpot.setState(app, true));
        assertFalse(WifiHotSpot.setState(app, false));
    }

    @Test
    public void gpsSwitch() {
        // The GPS provider starts enabled in the shadow location manager.
        assertTrue(Gps.isSwitchOpened(app));
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(Gps.isSwitchOpened(app));
    }
}
