/*
 * Keeps a single registry of download tasks keyed by URL. createDownApp only queues a task in
 * mWaitingDownload. startDown, or a promotion after stopDown or removeDownTask, moves it into
 * mTaskMap and starts it, with at most MAX_DOWN_CURRENT running at once. Observers report back
 * through the callback methods, which pass each event to every registered ActivityCallBack in
 * registration order.
 */
package com.duowan.supersdk.download;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppDownFactory {
	private static AppDownFactory instance;
	
	public static int MAX_DOWN_CURRENT = 2;
	
	private static Object object = new Object();
	/**
	 * Running tasks keyed by URL; a URL sits in at most one of this map and mWaitingDownload,
	 * since every move puts into one and removes from the other.
	 */
	private HashMap<String, AppDownLoad> mTaskMap = new HashMap<String, AppDownLoad>();
	/**
	 * Filled only by moveToTempTask; createDownApp does not check it, so the same URL can be
	 * queued again.
	 */
	private HashMap<String, AppDownLoad> tempTaskMap = new HashMap<String, AppDownLoad>();//临时任务
	/**
	 * The third argument, true, makes iteration follow access order, so get() moves an entry to
	 * the end and the head is the least recently put or read URL, the one promoted next.
	 */
	private Map<String, AppDownLoad> mWaitingDownload = Collections.synchronizedMap(new LinkedHashMap<String, AppDownLoad>(10, 1.5f, true)); 
	private List<ActivityCallBack> mListActivityCallBack = Collections.synchronizedList(new ArrayList<ActivityCallBack>());
	
	private Long lastInstallTime = 0l;
	private String lastPackName = "";
	
	private AppDownFactory() {
		mTaskMap.clear();
		mWaitingDownload.clear();
		tempTaskMap.clear();
	}

	public synchronized static AppDownFactory getInstance() {
		if (instance == null) {
			instance = new AppDownFactory();
		}
		return instance;
	}
	
	public boolean createDownApp(Context context, String downUrl,String gameId) {
		boolean isSucess = createDownApp(context, downUrl, new DefaultDownObserver(context, downUrl,gameId));
		if (isSucess) {
			callbackEntryDownList(gameId);
		}
		return isSucess;
	}
	
	public boolean createDownApp(Context context, String downUrl, ADownObserver observer) 
	{
		boolean isSucess;

		// Returns false for a URL already running or waiting; otherwise the new task is only
		// queued, not started.
		if (mTaskMap.containsKey(downUrl) || mWaitingDownload.containsKey(downUrl)) {
			isSucess = false;
		} else {
			AppDownLoad downtask = new AppDownLoad(observer, context.getApplicationContext());
			mWaitingDownload.put(downUrl, downtask);
			isSucess = true;
		}
		return isSucess;
	}
	

	/**
	 * A plain list add, so registering the same listener twice delivers every event twice.
	 */
	public void registerCallback(Context context, ActivityCallBack progressCallBack) {
		mListActivityCallBack.add(progressCallBack);
	}

	public void unRegisterCallback(Context context, ActivityCallBack progressCallBack) {
		mListActivityCallBack.remove(progressCallBack);
	}
	
	public void clearAllCallback(Context context) {
		mListActivityCallBack.clear();
	}
	
	public void stopDown(Context context, String downUrl) {
		if (mTaskMap.containsKey(downUrl)) {
			Log.d("DownLog", "download is containsKey="+mTaskMap.size());
			AppDownLoad task = mTaskMap.get(downUrl);
			if (task != null) {
				task.stop();
			}
			mTaskMap.remove(downUrl);
		}

		if (mWaitingDownload.containsKey(downUrl)) {
			Log.d("DownLog", "mWaitingDownload is containsKey");
			try {
				AppDownLoad download = mWaitingDownload.get(downUrl);
				download.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mWaitingDownload.remove(downUrl);
		}
		
		// Promotes at most one waiting task per call; for example, with one of two slots still
		// busy, the head of mWaitingDownload moves over and starts.
		if (mTaskMap.size() < MAX_DOWN_CURRENT && mWaitingDownload.size() > 0) {
			Map.Entry<String, AppDownLoad> entry = mWaitingDownload.entrySet().iterator().next();
			if (entry != null) {
				mTaskMap.put(entry.getKey(), entry.getValue());
				mWaitingDownload.remove(entry.getKey());
				entry.getValue().start();
			}
		}
	}
	
	public void startDown(Context context,String downUrl) {
		// Does nothing if the slots are full or the URL is not waiting, and gives no sign of which
		// case applied.
		if (mTaskMap.size() < MAX_DOWN_CURRENT && mWaitingDownload.containsKey(downUrl)) {
			mTaskMap.put(downUrl, mWaitingDownload.get(downUrl));
			mWaitingDownload.remove(downUrl);
			mTaskMap.get(downUrl).start();
		}
	}
	
	public boolean isDowning(Context context, String downUrl) {
		return mTaskMap.containsKey(downUrl) || mWaitingDownload.containsKey(downUrl);
	}

	public boolean isDownWaiting(String downUrl) {
		return mWaitingDownload.containsKey(downUrl);
	}
	
	public Set<String> getDowningFileNames(Context context) {
		// Returns null, not an empty set, when nothing runs; otherwise the map's live view of the
		// running URLs.
		return mTaskMap.isEmpty() ? null : mTaskMap.keySet();
	}
	

	/**
	 * Unlike stopDown, this does not call stop on the task; it drops the task and fills the freed
	 * slot.
	 */
	public void removeDownTask(String downUrl) {
		mTaskMap.remove(downUrl);
		mWaitingDownload.remove(downUrl);
		if (mTaskMap.size() < MAX_DOWN_CURRENT && mWaitingDownload.size() > 0) {
			Map.Entry<String, AppDownLoad> entry = mWaitingDownload.entrySet().iterator().next();
			if (entry != null) {
				mTaskMap.put(entry.getKey(), entry.getValue());
				mWaitingDownload.remove(entry.getKey());
				entry.getValue().start();
			}
		}
	}
	
	/**
	 * Promotes nothing, so the freed slot stays empty until another stop or removal.
	 */
	public void moveToTempTask(String downUrl) {
		tempTaskMap.put(downUrl, mTaskMap.get(downUrl));
		mTaskMap.remove(downUrl);
		mWaitingDownload.remove(downUrl);
	}
	
	public void callbackEntryDownList(String gameId) {
		for (ActivityCallBack callBack :mListActivityCallBack) {
			callBack.entryDownList(gameId);
		}
	}
	
	public void callbackstart(String gameId) {
		for (ActivityCallBack callBack :mListActivityCallBack) {
			callBack.start(gameId);
		}
	}
	
	public void callbackupdate(String gameId,int what,long totalSize, long speed, long progress) {
		for (ActivityCallBack callBack :mListActivityCallBack) {
			callBack.update(gameId, what,totalSize, speed, progress)	;
		}
	}
	
	public void callbackerror(String gameId,int errorCode, String exceptionStack) {
		for (ActivityCallBack callBack :mListActivityCallBack) {
			callBack.error(gameId, errorCode, exceptionStack)	;
		}
	}
	
	public void callbackstop(String gameId,long hasdownsize) {
		for (ActivityCallBack callBack :mListActivityCallBack) {
			callBack.stop(gameId, hasdownsize)	;
		}
	}
	
}
