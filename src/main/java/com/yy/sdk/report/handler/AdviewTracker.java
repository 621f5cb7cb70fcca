/*
 * Reads the device ID, Wi-Fi MAC address and Android ID, then sends them once as query parameters
 * of an HTTP POST to a fixed tracker host and logs the status code. run does the two steps in that
 * order, so the fields are set before the URL is built.
 */
package com.yy.sdk.report.handler;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.yy.sdk.common.ReportLog;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AdviewTracker implements Runnable {

	private Context mContext;
	private String imei;
	private String mac;
	private String androidId;

	public AdviewTracker(Context context) {
		mContext = context;
	}

	/**
	 * These calls need the phone-state and Wi-Fi-state permissions. A null value is joined into
	 * the URL as the text "null".
	 */
	private void initAdviewTrackerInfos() {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		mac = info.getMacAddress();

		this.androidId = Settings.Secure.getString(mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	@Override
	public void run() {
		initAdviewTrackerInfos();
		httpPostRequest();
	}

	private int httpPostRequest() {
		int statusCode;
		HttpParams httpParameters = new BasicHttpParams();

		// The connection timeout is 20000 ms; no read timeout is set here.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);

		HttpClient client = new DefaultHttpClient(httpParameters);
		String host = "http://api.tracker.example/sdk/install.do";
		String url = host + "?token=YOUR_TRACKER_TOKEN&imei="
				+ imei + "&androidid=" + androidId + "&mac=" + mac;

		HttpPost httpPost = new HttpPost(url);
		HttpResponse httpResponse;
		try {
			httpResponse = client.execute(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			// The connection manager is shut down on both paths. When execute throws, the method
			// returns -1 before any status is read.
			client.getConnectionManager().shutdown();
		}
		// This line is reached only after execute succeeded, so httpResponse is set.
		statusCode = httpResponse.getStatusLine().getStatusCode();

		ReportLog.d("adview tracker report url:%s", host);
		ReportLog.d("adview tracker report code: %s", statusCode);
		// run ignores this value, so the status is seen only in the log.
		return statusCode;
	}

}
