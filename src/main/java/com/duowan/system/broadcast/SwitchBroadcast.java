/*
 * Turns changes in device switches and settings (GPS, Wi-Fi, mobile data, Bluetooth, hotspot,
 * screen on/off, brightness, screen timeout, haptic feedback, airplane mode, auto-sync,
 * auto-rotate) into the app's own broadcasts. The constructor reads a bit mask. For each set bit
 * it either adds a platform action to one shared IntentFilter served by the inner Receiver, or
 * registers a ContentObserver or sync-status listener. Every callback compares a freshly read
 * value with a cached field and broadcasts only on a difference, so repeated notifications of the
 * same value are dropped. Callers create one instance, keep it, and call freeResources when done
 * to drop every registration.
 */
package com.duowan.system.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncStatusObserver;
import android.database.ContentObserver;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.duowan.system.network.Gps;
import com.duowan.system.network.MobileData;
import com.duowan.system.network.WifiHotSpot;
import com.duowan.system.setting.AutoSync;
import com.duowan.system.setting.ScreenInfo;
import com.duowan.system.setting.ScreenRotate;

public class SwitchBroadcast {
	
	/**
	 * Actions sent out by this class. Each carries the new value in the STATUS extra, except the
	 * brightness and timeout actions, which use BRIGHTNESS/AUTO_BRIGHTNESS and TIMEOUT instead.
	 */
	public static final String DW_ACTION_GPS_CHANGED = "com.duowan.system.DW_ACTION_GPS_CHANGED";
	public static final String DW_ACTION_WIFI_CHANGED = "com.duowan.system.DW_ACTION_WIFI_CHANGED";
	public static final String DW_ACTION_MOBILEDATA_CHANGED = "com.duowan.system.DW_ACTION_MOBILEDATA_CHANGED";
	public static final String DW_ACTION_BLUETOOTH_CHANGED = "com.duowan.system.DW_ACTION_BLUETOOTH_CHANGED";
	public static final String DW_ACTION_WIFI_HOTSPOT_CHANGED = "com.duowan.system.DW_ACTION_WIFI_HOTSPOT_CHANGED";
	public static final String DW_ACTION_SCREEN_CHANGED = "com.duowan.system.DW_ACTION_SCREEN_CHANGED";
	public static final String DW_ACTION_SCREEN_BRIGHTNESS_CHANGED = "com.duowan.system.DW_ACTION_SCREEN_BRIGHTNESS_CHANGED";
	public static final String DW_ACTION_SCREEN_TIMEOUT_CHANGED = "com.duowan.system.DW_ACTION_SCREEN_TIMEOUT_CHANGED";
	public static final String DW_ACTION_HAPTIC_CHANGED = "com.duowan.system.DW_ACTION_HAPTIC_CHANGED";
	public static final String DW_ACTION_AIRPLANE_CHANGED = "com.duowan.system.DW_ACTION_AIRPLANE_CHANGED";
	public static final String DW_ACTION_AUTOSYNC_CHANGED = "com.duowan.system.DW_ACTION_AUTOSYNC_CHANGED";
	public static final String DW_ACTION_AUTOROTATE_CHANGED = "com.duowan.system.DW_ACTION_AUTOROTATE_CHANGED";
	
	//状态标识
	public static final String STATUS = "com.duowan.system.STATUS";
	
	// screen brightness broadcast intent 
	public static final String BRIGHTNESS = "com.duowan.system.BRIGHTNESS";
	public static final String AUTO_BRIGHTNESS = "com.duowan.system.AUTO_BRIGHTNESS";
	
	// screen timeout broadcast intent
	public static final String TIMEOUT = "com.duowan.system.TIMEOUT";
	
	/**
	 * Bits for the constructor's flag mask; combine them with OR. For example, FLAG_WIFI |
	 * FLAG_BLUETOOTH = 0x0A, and the constructor tests each bit with AND: 0x0A & 0x02 = 0x02
	 * enables Wi-Fi, while 0x0A & 0x01 = 0 skips GPS.
	 */
	public static final int FLAG_GPS = 0x01;
	public static final int FLAG_WIFI = 0x02;
	public static final int FLAG_MOBILEDATA = 0x04;
	public static final int FLAG_BLUETOOTH = 0x08;
	public static final int FLAG_WIFI_HOTSPOT = 0x10;
	public static final int FLAG_SCREEN = 0x20;
	public static final int FLAG_BRIGHTNESS = 0x40;	//亮度
	public static final int FLAG_SCREEN_TIMEOUT = 0x80; // 屏幕自动关闭时间
	public static final int FLAG_HAPTIC = 0x100; //触摸反馈
	public static final int FLAG_AIRPLANE = 0x400; //飞行模式
	public static final int FLAG_AUTOSYNC = 0x800; //自动同步
	public static final int FLAG_AUTO_ROTATE = 0x1000; // 自动旋转
	
	/**
	 * Values put in STATUS for on/off switches. UNKNOWN also seeds every cached field, so the
	 * first ON or OFF reading always differs from the cache and gets broadcast.
	 */
	public static final int UNKNOWN = -1;
	public static final int OFF = 0;
	public static final int ON = 1;
	
	/**
	 * All 32 bits are set in two's complement, so every FLAG_ test in the constructor succeeds.
	 */
	public static final int FLAG_ALL = -1;
	
	/**
	 * Used only as a trigger: the receiver ignores this intent's extras and asks WifiHotSpot for
	 * the actual state.
	 */
	private static final String ACTION_WIFI_AP_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
	
	/**
	 * mWifiState and mBlueToothState cache raw platform codes taken from the intents' extras,
	 * while the GPS, mobile-data and hotspot fields cache ON or OFF.
	 */
	private int mGpsState = UNKNOWN;
	private int mWifiState = UNKNOWN;
	private int mMobileDataState = UNKNOWN;
	private int mBlueToothState = UNKNOWN;
	private int mWifiHotspotState = UNKNOWN;
	//判断与最新的本地锁屏状态的比较值
	private int mScreenState = UNKNOWN;
	
	/**
	 * Brightness, timeout and haptic hold raw setting integers; auto-brightness, airplane,
	 * auto-sync and auto-rotate hold ON or OFF.
	 */
	private int mScreenBrightness = UNKNOWN;
	private int mScreenAutoBrightness = UNKNOWN;
	private int mScreenTimeout = UNKNOWN;
	private int mHapticState = UNKNOWN;
	private int mAirplaneState = UNKNOWN;
	private int mAutoSyncState = UNKNOWN;
	private int mAutoRotateState = UNKNOWN;
	
	private Context mContext;
	/**
	 * Each resolver field stays null unless its init method ran, which is how freeResources knows
	 * which observers to unregister.
	 */
	private ContentResolver mGpsContentResolver;
	private ContentResolver mMobileDataContentResolver;
	private ContentResolver mScreenBrightnessResolver;
	private ContentResolver mScreenTimeoutResolver;
	private ContentResolver mHapticResolver;
	private ContentResolver mAutoRotateResolver;
	private ScreenBrightnessObserver mScreenBrightnessObserver;
	private ScreenTimeoutObserver mScreenTimeoutObserver;
	private HapticObserver mHapticObserver;
	private AutoSyncObserver mAutoSyncObserver;
	private AutoRotateObserver mAutoRotateObserver;
	private IntentFilter mFilter;
	private Receiver mReceiver;
	private GPSObserver mGpsObserver;
	private MobileDataObserver mMobileObserver;
	/**
	 * Opaque handle returned by ContentResolver.addStatusChangeListener, required later to remove
	 * that listener.
	 */
	private Object mAutoSyncListenerHandle;
	private int mFlag;
	
	/**
	 * Nothing is read at construction, so no broadcast goes out until a watched value first
	 * changes or the platform sends its action; a sticky action such as the Wi-Fi state change is
	 * redelivered right at registration. The init methods call new Handler() on the calling
	 * thread, so this must run on a thread with a Looper, and observer callbacks arrive on that
	 * thread.
	 */
	public SwitchBroadcast(Context context, int flag) {
		mContext = context;
		mFlag = flag;
		mFilter = new IntentFilter();
		mReceiver = new Receiver();
		
		if( (mFlag & FLAG_GPS) != 0 )
			initGps();
		
		if( (mFlag & FLAG_WIFI) != 0 )
			mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		
		if( (mFlag & FLAG_MOBILEDATA) != 0 )
			initMobileData();	
		
		if( (mFlag & FLAG_BLUETOOTH) != 0 )
			mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

		if( (mFlag & FLAG_WIFI_HOTSPOT) != 0 )
			mFilter.addAction(ACTION_WIFI_AP_CHANGED);
		
		if( (mFlag & FLAG_SCREEN) != 0 ) {
			mFilter.addAction(Intent.ACTION_SCREEN_OFF);
			mFilter.addAction(Intent.ACTION_SCREEN_ON);
		}
		
		if( (mFlag & FLAG_BRIGHTNESS) != 0 )
			initScreenBrightness();
		
		if( (mFlag & FLAG_SCREEN_TIMEOUT) != 0 )
			initScreenTimeOut();
		
		if( (mFlag & FLAG_HAPTIC) != 0 )
			initHaptic();
		
		if( (mFlag & FLAG_AIRPLANE) != 0 )
			mFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		
		if( (mFlag & FLAG_AUTOSYNC) != 0 )
			initAutoSync();
		
		if( (mFlag & FLAG_AUTO_ROTATE) != 0 )
			initAutoRotate();
		
		// Registered even when no action was added, so freeResources can always unregister it; the
		// context must stay valid until then.
		mContext.registerReceiver(mReceiver, mFilter);
	}
	
	/**
	 * Undoes the registrations made by the constructor. Call it only once: the receiver is
	 * unregistered unconditionally, and Context.unregisterReceiver throws IllegalArgumentException
	 * for a receiver that is no longer registered.
	 */
	public void freeResources() {
		if (mGpsContentResolver != null)
			mGpsContentResolver.unregisterContentObserver(mGpsObserver);
		
		if (mMobileDataContentResolver != null)
			mMobileDataContentResolver.unregisterContentObserver(mMobileObserver);
		
		if (mScreenBrightnessResolver != null) 
			mScreenBrightnessResolver.unregisterContentObserver(mScreenBrightnessObserver);
		
		if (mScreenTimeoutResolver != null) 
			mScreenTimeoutResolver.unregisterContentObserver(mScreenTimeoutObserver);
		
		if (mHapticResolver != null) 
			mHapticResolver.unregisterContentObserver(mHapticObserver);
		
		if (mAutoSyncListenerHandle != null) 
			ContentResolver.removeStatusChangeListener(mAutoSyncListenerHandle);
		
		if (mAutoRotateResolver != null) 
			mAutoRotateResolver.unregisterContentObserver(mAutoRotateObserver);
		
		if (mReceiver != null)
			mContext.unregisterReceiver(mReceiver);
	}
	
	private void initGps() {
		Handler gpsHandler = new Handler();
		mGpsContentResolver = mContext.getContentResolver();
		// With notifyForDescendants true, changes beneath this URI also fire onChange. The
		// observer then asks Gps for the current state rather than reading the URI.
		Uri uri = Settings.System.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		mGpsObserver = new GPSObserver(gpsHandler);
		mGpsContentResolver.registerContentObserver(uri,true, mGpsObserver);
	}
	
	private void initMobileData() {
		Handler mobileHandler = new Handler();
		mMobileDataContentResolver = mContext.getContentResolver();
		// The URI only triggers the check; MobileData.isOn decides the state that gets reported.
		Uri uri = Settings.Secure.getUriFor("mobile_data");
		mMobileObserver = new MobileDataObserver(mobileHandler);
		mMobileDataContentResolver.registerContentObserver(uri, true, mMobileObserver);  
	}
	
	private void initScreenBrightness() {
		Handler brightHandler = new Handler();
		mScreenBrightnessResolver = mContext.getContentResolver();
		Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
		Uri brightModeUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
		mScreenBrightnessObserver = new ScreenBrightnessObserver(brightHandler);
		mScreenBrightnessResolver.registerContentObserver(uri, true, mScreenBrightnessObserver);
		// One observer sits on both URIs, so either a level change or a mode change triggers a
		// single re-read of both values.
		mScreenBrightnessResolver.registerContentObserver(brightModeUri, true, mScreenBrightnessObserver);
	}
	
	private void initScreenTimeOut() {
		Handler timeoutHandler = new Handler();
		mScreenTimeoutResolver = mContext.getContentResolver();
		Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_OFF_TIMEOUT);
		mScreenTimeoutObserver = new ScreenTimeoutObserver(timeoutHandler);
		mScreenTimeoutResolver.registerContentObserver(uri, true, mScreenTimeoutObserver);
	}
	
	private void initHaptic() {
		Handler hapticHandler = new Handler();
		mHapticResolver = mContext.getContentResolver();
		Uri uri = Settings.System.getUriFor(Settings.System.HAPTIC_FEEDBACK_ENABLED);
		mHapticObserver = new HapticObserver(hapticHandler);
		mHapticResolver.registerContentObserver(uri, true, mHapticObserver);
	}
	
	private void initAutoSync() {
		mAutoSyncObserver = new AutoSyncObserver();
		// Any change to sync settings fires the callback. Unlike the content observers, no Handler
		// is involved here.
		mAutoSyncListenerHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS, mAutoSyncObserver);
	}
	
	private void initAutoRotate() {
		Handler autoRotateHandler = new Handler();
		mAutoRotateResolver = mContext.getContentResolver();
		Uri uri = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
		mAutoRotateObserver = new AutoRotateObserver(autoRotateHandler);
		mAutoRotateResolver.registerContentObserver(uri, true, mAutoRotateObserver);
	}
	
	/**
	 * A null or empty action is ignored without sending anything; every call site passes a
	 * constant.
	 */
	private void sendOwnBroadcast(String action, int state) {
		if (TextUtils.isEmpty(action)) {
			return;
		}
		
		Intent intent = new Intent(action);
		intent.putExtra(STATUS, state);
		mContext.sendBroadcast(intent);
	}
	
	private class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The branches are exclusive; an action that matches none of them has no effect.
			String action = intent.getAction();
			
			if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				// A missing extra yields WIFI_STATE_UNKNOWN, which still differs from the initial
				// -1 and is broadcast as is.
				int newState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				if(mWifiState != newState) {
					mWifiState = newState;
					sendOwnBroadcast(DW_ACTION_WIFI_CHANGED, mWifiState);
				}
			} else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// The default here is UNKNOWN, so an intent without the extra matches the initial
				// cache and sends nothing. After a real state has been cached, the same case is
				// broadcast as -1.
				int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, UNKNOWN);
				if(mBlueToothState != newState) {
					mBlueToothState = newState;
					sendOwnBroadcast(DW_ACTION_BLUETOOTH_CHANGED, mBlueToothState);
				}
			} else if(action.equals(ACTION_WIFI_AP_CHANGED)) {
				// The current hotspot state is queried on every AP action, and only a flip between
				// ON and OFF is sent.
				if(WifiHotSpot.isOn(context)){
					if(mWifiHotspotState != ON) {
						sendOwnBroadcast(DW_ACTION_WIFI_HOTSPOT_CHANGED, ON);
						mWifiHotspotState = ON;
					}
				} else {
					if(mWifiHotspotState != OFF) {
						sendOwnBroadcast(DW_ACTION_WIFI_HOTSPOT_CHANGED, OFF);
						mWifiHotspotState = OFF;
					}
				}
				
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				// Repeats are filtered: two ACTION_SCREEN_OFF in a row send OFF only once.
				if (mScreenState != OFF) {
					sendOwnBroadcast(DW_ACTION_SCREEN_CHANGED, OFF);
					mScreenState = OFF;
				}
				
			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				if (mScreenState != ON) {
					sendOwnBroadcast(DW_ACTION_SCREEN_CHANGED, ON);
					mScreenState = ON;
				}
				
			} else if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
				// A missing "state" extra reads as false and is reported as OFF.
				boolean state = intent.getBooleanExtra("state", false);
				if (state) {
					if (mAirplaneState != ON) {
						sendOwnBroadcast(DW_ACTION_AIRPLANE_CHANGED, ON);
						mAirplaneState = ON;
					}
				} else {
					if (mAirplaneState != OFF) {
						sendOwnBroadcast(DW_ACTION_AIRPLANE_CHANGED, OFF);
						mAirplaneState = OFF;
					}
				}
			}
		} 
	}
	
	private class GPSObserver extends ContentObserver {

		public GPSObserver(Handler handler) {
			super(handler);
		}

		/**
		 * Re-reads the GPS switch on every notification and broadcasts only on an ON/OFF flip;
		 * selfChange plays no part.
		 */
		public void onChange(boolean selfChange) {
			if (Gps.isSwitchOpened(mContext)) {
				if (mGpsState != ON) {
					sendOwnBroadcast(DW_ACTION_GPS_CHANGED, ON);
					mGpsState = ON;
				}
			} else {
				if (mGpsState != OFF) {
					sendOwnBroadcast(DW_ACTION_GPS_CHANGED, OFF);
					mGpsState = OFF;
				}
			}
		}
	}
	
	private class MobileDataObserver extends ContentObserver {

		public MobileDataObserver(Handler handler) { 
			super(handler);
		}
		
		/**
		 * Follows the same pattern as GPS: setting writes that leave the switch unchanged send
		 * nothing.
		 */
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (MobileData.isOn(mContext)) {
				if (mMobileDataState != ON) {
					sendOwnBroadcast(DW_ACTION_MOBILEDATA_CHANGED, ON);
					mMobileDataState = ON;
				}
			} else {
				if (mMobileDataState != OFF) {
					sendOwnBroadcast(DW_ACTION_MOBILEDATA_CHANGED, OFF);
					mMobileDataState = OFF;
				}
			}  
		}
	}

	private class ScreenBrightnessObserver extends ContentObserver {

		public ScreenBrightnessObserver(Handler handler) {
			super(handler);
		}
		
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Example: the first call with level 120 and auto on sends 120 and ON. If the mode is
			// then turned off with the level still 120, the auto value differs, so 120 and OFF are
			// sent.
			int brightnessAuto = ScreenInfo.isAutoBrightness(mContext) ? ON : OFF;
			int brightness  = ScreenInfo.getBrightness(mContext);
			if(mScreenBrightness == brightness && mScreenAutoBrightness == brightnessAuto) {
				return;
			}
			
			mScreenBrightness = brightness;
			mScreenAutoBrightness = brightnessAuto;
			
			// Sent directly with its own extras instead of STATUS, so receivers must read
			// BRIGHTNESS and AUTO_BRIGHTNESS.
			Intent intent = new Intent(DW_ACTION_SCREEN_BRIGHTNESS_CHANGED);
			intent.putExtra(BRIGHTNESS, brightness);
			intent.putExtra(AUTO_BRIGHTNESS, brightnessAuto);
			mContext.sendBroadcast(intent);
		}
	}
	
	private class ScreenTimeoutObserver extends ContentObserver {

		public ScreenTimeoutObserver(Handler handler) {
			super(handler);
		}

		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Raw value from ScreenInfo, compared as is and delivered in the TIMEOUT extra.
			int timeout = ScreenInfo.getLightTimeout(mContext);
			if (mScreenTimeout == timeout)
				return;
			
			mScreenTimeout = timeout;
			Intent intent = new Intent(DW_ACTION_SCREEN_TIMEOUT_CHANGED);
			intent.putExtra(TIMEOUT, timeout);
			mContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * 获取触摸反馈的属性
	 * 0（禁用）或者1（启用）
	 */
	private class HapticObserver extends ContentObserver {

		public HapticObserver(Handler handler) {
			super(handler);
		}
		
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			
			// A missing setting reads as 0. The raw value is cached, and any value other than 1 is
			// broadcast as OFF.
			int status = Settings.System.getInt(mHapticResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
			if (mHapticState == status) // 跟之前一样
				return;
			 
			// 进入到这里，说明变换了状态
			mHapticState = status;
			if (status == 1) { // 开着状态
				sendOwnBroadcast(DW_ACTION_HAPTIC_CHANGED, ON);
			} else {
				sendOwnBroadcast(DW_ACTION_HAPTIC_CHANGED, OFF);
			}
		}
	}
	
	/**
	 * 自动同步
	 */
	private class AutoSyncObserver implements SyncStatusObserver {
		@Override
		public void onStatusChanged(int which) {
			// Runs for every sync-settings change, including ones unrelated to the master switch,
			// so it re-checks AutoSync and sends only on a flip.
			if (AutoSync.isOn(mContext)) {
				if (mAutoSyncState != ON) {
					sendOwnBroadcast(DW_ACTION_AUTOSYNC_CHANGED, ON);
					mAutoSyncState = ON;
				}
			} else {
				if (mAutoSyncState != OFF) {
					sendOwnBroadcast(DW_ACTION_AUTOSYNC_CHANGED, OFF);
					mAutoSyncState = OFF;
				}
			}
		}
	}
	
	/**
	 * 自动旋转
	 */
	private class AutoRotateObserver extends ContentObserver {

		public AutoRotateObserver(Handler handler) {
			super(handler);
		}
		
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			
			// Reads the rotation switch through ScreenRotate and sends only when ON/OFF flips
			// relative to the cache.
			if (ScreenRotate.isOn(mContext)) {
				if (mAutoRotateState != ON) {
					sendOwnBroadcast(DW_ACTION_AUTOROTATE_CHANGED, ON);
					mAutoRotateState = ON;
				}
			} else {
				if (mAutoRotateState != OFF) {
					sendOwnBroadcast(DW_ACTION_AUTOROTATE_CHANGED, OFF);
					mAutoRotateState = OFF;
				}
			}
		}
	
	}

}
