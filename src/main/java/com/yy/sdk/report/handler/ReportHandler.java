/*
 * Buffers analytics sessions in one local file and uploads them. The file holds a single
 * Java-serialized DataPackage of session messages. update merges new events into the message whose
 * session id matches, or appends a new message through create, and each write rewrites the whole
 * file. doReport reads the package with getDatas, gzips its protobuf bytes, posts them, and
 * deletes the file only on HTTP 200. build must run first, because mPath, mContext and mHandler
 * are static fields set there and used by the other methods. The synchronized static methods share
 * the class lock, so a read-modify-write of the file cannot interleave with an upload.
 */
package com.yy.sdk.report.handler;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.yy.sdk.YYAnalyseProxy;
import com.yy.sdk.common.ReportLog;
import com.yy.sdk.report.entity.ExtraInfo;
import com.yy.sdk.report.entity.ReportProtoc.DataPackage;
import com.yy.sdk.report.entity.ReportProtoc.Event;
import com.yy.sdk.report.entity.ReportProtoc.KeyValue;
import com.yy.sdk.report.entity.ReportProtoc.SessionData;
import com.yy.sdk.report.entity.ReportProtoc.SessionMessage;
import com.yy.sdk.report.interf.IAnalyseAgent;
import com.yy.sdk.report.utils.Debug;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/*
 * 上报日志管理类
 */
public class ReportHandler {

	/** 本地存储数据的文件 */
	private static File mPath;

	/**
	 * Set by the constructor; addExt uses it for the telephony and wifi services, and the error
	 * toasts use it too.
	 */
	private static Context mContext;

	/**
	 * Produces 14 digits (year, month, day, hour, minute, second) for the event time field in
	 * buildEvent.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * Kept as strings through the public setters; addExt adds each one to the session ext only
	 * while it is non-null.
	 */
	private static String latitude;
	private static String longitude;

	/** androidId */
	private static String androidId;

	/** 错误弹窗处理 */
	private static ErrorToastHandler mHandler;

	/**
	 * Used only by the debug log in httpPostRequest.
	 */
	private static final String TAG = "ReportManager";
	
	/**
	 * Created lazily by build; later build calls return it and ignore their context argument.
	 */
	private static ReportHandler mReportManager;

	/**
	 * The first call also creates the shared toast handler, so code that reaches addExt or
	 * buildEvent's checks needs build to have run.
	 */
	public static ReportHandler build(Context ctx) {
		if (mReportManager == null) {
			mReportManager = new ReportHandler(ctx);
			mHandler = new ErrorToastHandler();
		}

		return mReportManager;
	}

	/**
	 * 构造函数
	 * 
	 * @param ctx
	 */
	public ReportHandler(Context ctx) {
		mContext = ctx;
		// Read once per construction and reused for every session's ext list.
		androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		mPath = null;
		try {
			// The buffer lives in the app's internal files directory; the other path is used only
			// if building this one throws.
			mPath = new File(ctx.getFilesDir().getAbsolutePath() + File.separator + "report_pas.db");
		} catch (Exception e) {
			mPath = new File("/sdcard/" + File.separator + "report_pas.db");
		}
	}

	/**
	 * 上报本地保存的数据，成功后删除数据文件
	 * 
	 * @return 是否上报成功
	 */
	public synchronized static boolean doReport() {
		// Null covers a missing file, an unreadable file and a package with no session messages,
		// so nothing is posted in those cases.
		DataPackage dp = getDatas();
		if (dp == null) {
			return false;
		}
		// The request body is the gzip of the protobuf encoding, not the Java-serialized form
		// stored on disk.
		byte[] b = gzip(dp.toByteArray());
		// Only status 200 counts as success; -1 from a failed request, or any other status, leaves
		// the file for a later attempt.
		boolean result = httpPostRequest(b) == 200;
		ReportLog.d("report result: %s ", result + "; content-lenght:" + b.length);
		if (result) {
			// 发送成功以后删除db文件
			if (mPath.exists()) {
				// Once the file is gone, the next update finds no file and starts a fresh package
				// through create(null, ...).
				mPath.delete();
			}
			Debug.debug(dp.toString());
			ReportLog.d("remove db file: %s ", String.valueOf(mPath.exists()));
		}
		return result;
	}

	/**
	 * 追加一条事件
	 * 
	 * @param data
	 * @param events
	 *            事件
	 */
	public synchronized static void update(SessionData data, Event... events) {

		// Start time for the duration logs further down.
		long start = System.currentTimeMillis();
		ReportLog.d("start times %s ", String.valueOf(start));
		debugAssert(data);
		FileInputStream fis = null;
		ObjectInputStream objectInputStream = null;
		Object obj = null;
		try {
			// With no buffer file, the package is built from scratch with just this session and
			// written out.
			if (!mPath.exists()) {
				create(null, data, events);
				return;
			} else {
				fis = new FileInputStream(mPath);
			}
			try {
				objectInputStream = new ObjectInputStream(fis);
				// If deserializing fails, create overwrites the file with a package that holds
				// only this session.
				obj = objectInputStream.readObject();
			} catch (Exception e) {
				create(null, data, events);
			}

			long ob = System.currentTimeMillis();
			ReportLog.d("duration opration file times %s ", String.valueOf(ob - start));
			DataPackage dp = (DataPackage) obj;
			List<SessionMessage> sm = dp.getSessionMessageList();
			boolean flag = false;
			// Protobuf messages are immutable, so a builder copy is needed to replace the matching
			// entry by index.
			DataPackage.Builder bdp = DataPackage.newBuilder();
			bdp.mergeFrom(dp);
			System.out.println("count:" + bdp.getSessionMessageCount());
			for (int i = 0; i < sm.size(); i++) {
				SessionMessage.Builder sessionMessage = SessionMessage.newBuilder();
				SessionMessage se = sm.get(i);
				// Only the first message whose session id matches is changed. For example, with
				// sessions A and B stored, update(B, e1) appends e1 to B's events, replaces B's
				// session data with addExt(data), and leaves A untouched.
				if (se.getSessionData().getSessionId().equals(data.getSessionId())) {
					flag = true;
					sessionMessage.mergeFrom(se);
					sessionMessage.setSessionData(addExt(data));
					if (events != null) {
						// 批量添加事件
						sessionMessage.addAllEvent(Arrays.asList(events));
					}
					ReportLog.d("after add: %s event size: %s ", sessionMessage.getEventCount(), events.length);
					// Replaces the entry at the same index, then save rewrites the whole file with
					// the rebuilt package.
					bdp.setSessionMessage(i, sessionMessage.build());
					dp = bdp.build();
					save(dp);

					ReportLog.d("update session message success.");
					break;
				}

			}
			// 添加到message列表
			if (!flag) {
				// No session matched, so create appends a new session message to the existing
				// package instead of replacing it.
				create(dp, data, events);
			}
			ReportLog.d("add a new session message success.");
			ReportLog.d("update session :\n %s", dp.toString());
			long op = System.currentTimeMillis();
			ReportLog.d("duration pbuf times %s ", String.valueOf(op - ob));
			ReportLog.d("duration total times %s ", String.valueOf(op - start));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != fis) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 为sessiondata添加ext数据
	 * 
	 * @param data
	 */
	private static SessionData addExt(SessionData data) {
		// Copies the caller's session data and appends device fields as key/value ext entries; the
		// caller's object is not changed.
		SessionData.Builder builder = SessionData.newBuilder();
		builder.mergeFrom(data);
		TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		// One builder is reused, but each build() takes a snapshot of the current key and value,
		// so every addExt gets a separate pair.
		KeyValue.Builder keyValue = KeyValue.newBuilder();
		keyValue.setKey("imei");
		keyValue.setValue(imei);
		builder.addExt(keyValue.build());
		WifiManager wifiMan = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		keyValue.setKey("mac");
		keyValue.setValue(wifiInfo.getMacAddress());
		builder.addExt(keyValue.build());
		keyValue.setKey("androidId");
		keyValue.setValue(androidId);
		builder.addExt(keyValue.build());
		// 字段缺失时进行异常提示
		if (TextUtils.isEmpty(data.getSessionId())) {
			// The missing-field checks only raise toasts; the session data is still built and
			// returned.
			mHandler.toast(mContext, ErrorToastHandler.SESSIONID);
		}

		if (TextUtils.isEmpty(data.getDty())) {
			mHandler.toast(mContext, ErrorToastHandler.DATATYPE);
		}

		// builder was merged from data, so these checks see the same product, channel and source
		// values as data.
		if (TextUtils.isEmpty(builder.getPro())) {
			mHandler.toast(mContext, ErrorToastHandler.PRODUCT);
		}

		if (TextUtils.isEmpty(builder.getCha())) {
			mHandler.toast(mContext, ErrorToastHandler.CHANNEL);
		}

		if (TextUtils.isEmpty(builder.getRso())) {
			mHandler.toast(mContext, ErrorToastHandler.REFERRENCE);
		}

		if (longitude != null) {
			keyValue.setKey("longitude");
			keyValue.setValue(longitude);
			builder.addExt(keyValue.build());
		}
		if (latitude != null) {
			keyValue.setKey("latitude");
			keyValue.setValue(latitude);
			builder.addExt(keyValue.build());
		}

		return builder.build();
	}

	/**
	 * 未有session数据记录的情况下，新建一条
	 * 
	 * @param data
	 * @param events
	 */
	private static void create(DataPackage dp, SessionData data, Event... events) {
		// Warns agents about missing fields before building, but builds and writes anyway.
		debugAssert(data);
		DataPackage.Builder builder = DataPackage.newBuilder();
		DataPackage dps = null;
		FileOutputStream fos = null;
		ObjectOutputStream objectOutputStream = null;
		try {
			// A null dp gives a package holding only the new session; otherwise the new message
			// goes after the existing ones.
			if (dp != null) {
				builder.mergeFrom(dp);
			}
			SessionMessage.Builder sessionMessageBuilder = SessionMessage.newBuilder();
			// 创建全新的session data

			sessionMessageBuilder.setSessionData(addExt(data));
			if (events != null) {
				sessionMessageBuilder.addAllEvent(Arrays.asList(events));
			}

			// 将SessionMessage Append to DataPackage
			builder.addSessionMessage(sessionMessageBuilder.build());
			dps = builder.build();
			// 写入文件
			fos = new FileOutputStream(mPath);
			objectOutputStream = new ObjectOutputStream(fos);
			// Stored with Java object serialization and read back by readObject in update and
			// getDatas.
			objectOutputStream.writeObject(dps);
			objectOutputStream.flush();

			ReportLog.d("create session :\n %s", dps.toString());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != objectOutputStream) {
				try {
					objectOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 校验上报字段，异常时通知第一个代理
	 * 
	 * @param data
	 */
	private static void debugAssert(SessionData data) {

		// Runs only when the data type or session id is empty, and then reports to just the first
		// agent the proxy's set yields, which depends on that set's iteration order.
		if (TextUtils.isEmpty(data.getDty()) || TextUtils.isEmpty(data.getSessionId())) {

			Set<Map.Entry<Integer, IAnalyseAgent>> agents = YYAnalyseProxy.getAgents();
			if (agents.size() == 0) {
				return;
			}

			for (Map.Entry<Integer, IAnalyseAgent> entry : agents) {
				entry.getValue().onError("report error", "上报字段异常", data.toString());
				break;
			}
		}
	}

	/**
	 * 保存数据
	 * 
	 * @param dp
	 */
	private static void save(DataPackage dp) {

		// Writes the same file format as create, fully replacing what was stored.
		FileOutputStream fos = null;
		ObjectOutputStream objectOutputStream = null;
		try {
			fos = new FileOutputStream(mPath);
			objectOutputStream = new ObjectOutputStream(fos);
			objectOutputStream.writeObject(dp);
			objectOutputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != objectOutputStream) {
				try {
					objectOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取到当前的数据记录
	 * 
	 * @return
	 */
	public synchronized static DataPackage getDatas() {
		ObjectInputStream objectInputStream = null;
		FileInputStream fis = null;
		DataPackage dp = null;
		try {
			// A missing file throws here; the catch logs it as no data left and dp stays null.
			fis = new FileInputStream(mPath);
			objectInputStream = new ObjectInputStream(fis);
			Object obj = objectInputStream.readObject();
			if (obj != null) {
				dp = (DataPackage) obj;
			}

		} catch (Exception e) {
			ReportLog.e("no datas left in database.");
		} finally {
			if (null != fis) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// A package with zero session messages is treated the same as no file, so doReport sends
		// nothing.
		if (dp != null && dp.getSessionMessageList() != null && dp.getSessionMessageList().size() != 0) {
			return dp;
		} else {
			return null;
		}
	}

	/**
	 * gzip压缩数据
	 * 
	 * @param data
	 * @return 压缩后的数据，失败时为null
	 */
	public static byte[] gzip(byte[] data) {
		// The compression is done in memory.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gzip;
		try {
			gzip = new GZIPOutputStream(bos);
			gzip.write(data);
			// close writes the gzip trailer; reading the buffer before this would give an
			// incomplete stream.
			gzip.close();
			return bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 执行http请求
	 * 
	 * @param content
	 * @return http响应码
	 */
	private static int httpPostRequest(byte[] content) {

		if (Debug.debugMode) {
			ReportLog.d(TAG, "httpPostRequest content is: %s", content);
		}

		/** apache HttpClient 4 */
		BasicHttpParams httpParameters = new BasicHttpParams();
		// A 20-second timeout covers only connection setup; no read timeout is set here.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost("http://stats.example/data.do?__yafm=pbgzip");
		try {
			httpPost.setEntity(new ByteArrayEntity(content));
		} catch (Exception e) {
			e.printStackTrace();
			// -1 marks a local failure and never equals 200, so doReport keeps the file.
			return -1;
		}
		HttpResponse response = null;
		try {
			response = client.execute(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			// A new client is built for each request, and its connection manager is shut down
			// whether execute succeeds or throws.
			client.getConnectionManager().shutdown();
		}
		return response.getStatusLine().getStatusCode();

	}

	/**
	 * 构建事件对象
	 * 
	 * @param data
	 *            session数据
	 * @param ctx
	 *            上下文
	 * @param eventId
	 *            事件id
	 * @param label
	 *            事件标签
	 * @param duration
	 *            耗时
	 * @param num
	 *            值
	 * @param extraInfos
	 *            附加信息
	 * @return
	 */
	public static Event buildEvent(SessionData data, Context ctx, String eventId, String label, long duration, int num,
			ExtraInfo... extraInfos) {
		// Builds a standalone event; update attaches it to a session later.
		debugAssert(data);
		Event.Builder builder = Event.newBuilder();
		builder.setAct("/event");
		// Stamps the event with the current local time in the 14-digit sdf format.
		builder.setAti(sdf.format(new Date()));
		builder.setDty(data.getDty());
		// The duration is stored as text, for example 1500 becomes "1500".
		builder.setDur(String.valueOf(duration));
		// 事件id
		builder.setEid(eventId);

		if (!TextUtils.isEmpty(label)) {
			builder.setEidDesc(label);
		}

		builder.setSessionId(data.getSessionId());

		// The num field is set only for positive values, and the missing-field toasts are raised
		// only on this path.
		if (num > 0) {
			// 值
			builder.setNum(String.valueOf(num));
			// 字段缺失时进行异常提示
			if (TextUtils.isEmpty(eventId)) {
				mHandler.toast(mContext, ErrorToastHandler.EVENTID);
			}

			if (TextUtils.isEmpty(data.getSessionId())) {
				mHandler.toast(mContext, ErrorToastHandler.SESSIONID);
			}

			if (TextUtils.isEmpty(data.getDty())) {
				mHandler.toast(mContext, ErrorToastHandler.DATATYPE);
			}
		}

		if (extraInfos != null) {
			for (ExtraInfo extraInfo : extraInfos) {
				// A "content" value is URL-encoded as UTF-8, so "a b" is stored as "a+b". A
				// "contentId" value goes to its own field. Any other pair becomes an ext entry,
				// but only if both key and value are non-empty.
				if (extraInfo.getKey().equals("content")) {
					try {
						builder.setContent(URLEncoder.encode(extraInfo.getValue(), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else if (extraInfo.getKey().equals("contentId")) {
					builder.setContentid(extraInfo.getValue());
				} else {
					KeyValue.Builder keyValue = KeyValue.newBuilder();
					if (TextUtils.isEmpty(extraInfo.getValue()) || TextUtils.isEmpty(extraInfo.getKey())) {
						continue;
					}
					keyValue.setKey(extraInfo.getKey());
					keyValue.setValue(extraInfo.getValue());
					builder.addExt(keyValue.build());
				}
			}
		}
		return builder.build();

	}

	/**
	 * Takes effect for sessions processed by addExt after this call; passing null stops adding the
	 * field.
	 */
	public static void setLongitude(String longitude) {
		ReportHandler.longitude = longitude;
	}

	/**
	 * Same as setLongitude: a null value stops the latitude ext entry from being added.
	 */
	public static void setLatitude(String latitude) {
		ReportHandler.latitude = latitude;
	}

	/**
	 * 根据/sdcard/config.txt的内容设置debug模式
	 */
	public static void setDebugMode() {
		// Debug mode can be changed only when this file exists and is readable; otherwise the
		// current setting stays.
		File file = new File("/sdcard/" + File.separator + "config.txt");
		if (!file.exists() || !file.canRead()) {
			Log.d("debug", file.getAbsolutePath()
					+ " not exist. you can write a string of 'true' to this file, then use "
					+ "the command of adb to push the file into the root dir of " + "'/sdcard/' to open debug mode.");
			return;
		}

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String data = reader.readLine();
			data = data.trim();
			Log.d("debug", "debug value ->" + data);
			if (!TextUtils.isEmpty(data)) {
				// The match is a case-sensitive substring test: "true" enables debug mode, "TRUE"
				// or "false" disables it, and the same flag turns ReportLog output on or off.
				Debug.debugMode = data.contains("true");
				ReportLog.setLogEnable(Debug.debugMode);
				Log.d("debug", "debug value set : " + Debug.debugMode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != reader) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
