/*
 * Default observer that forwards each task event to the factory's listeners under its game id. On
 * finish it frees the task's slot and opens the downloaded file as a package install. On error it
 * drops the task, or parks it when there is no network.
 */
package com.duowan.supersdk.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.duowan.supersdk.util.JUtils;

import java.io.File;

public class DefaultDownObserver extends ADownObserver {

	private Context context;
	private String downloadUrl;
	/**
	 * Holds the gameId given by createDownApp; every listener callback carries it.
	 */
	private String downDec;
	/**
	 * Values for the what argument of ActivityCallBack.update.
	 */
	public final static int STATE_DOWNING = 0;
	public final static int STATE_ERROR = 1;
	public final static int STATE_FINISH = 2;
	
	public DefaultDownObserver(Context context ,String downloadUrl,String downDec) {
		this.context = context.getApplicationContext();
		this.downloadUrl = downloadUrl;
		this.downDec = downDec;
	}
	
	@Override
	protected void start() {
		AppDownFactory.getInstance().callbackstart(downDec);
	}

	@Override
	protected void downloading(long totalSize, long speed, long hasDownsize) {

		AppDownFactory.getInstance().callbackupdate(downDec, STATE_DOWNING, totalSize, speed, hasDownsize);
	}

	@Override
	protected void finish(File file) {
		// Reports completion with total 100, frees the slot so a waiting task starts, then opens
		// the file by APK MIME type; NEW_TASK is needed because the context is the application
		// context.
		AppDownFactory.getInstance().callbackupdate(downDec, STATE_FINISH, 100, 0, 0);
		AppDownFactory.getInstance().removeDownTask(downloadUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void error(int errorCode, boolean isHandForceStop,String exceptionStack,long hasdownsize) {
		// A user stop already sent a stop callback, so errors it causes are ignored.
		if (!isHandForceStop) {
			String errorMessage = "下载失败,请确认网络连接是否正常";
			AppDownFactory.getInstance().callbackerror(downDec,errorCode,errorMessage);

			if (errorCode != DownloadExceptionEnum.Exception_no_network_connection.getCode())  {
				AppDownFactory.getInstance().removeDownTask(downloadUrl);
			}else{
				//网络错误，存起来
				AppDownFactory.getInstance().moveToTempTask(downloadUrl);
			}
		}
	}

	@Override
	protected void noMiniSD() {
		AppDownFactory.getInstance().callbackerror(downDec, DownloadExceptionEnum.exception_no_sdcard.getCode(),"无存储卡，无法下载应用");
	}

	@Override
	protected String getDownloadUrl() {
		return downloadUrl;
	}

	@Override
	protected String getDownloadgameId() {
		return downDec;
	}

	@Override
	protected void stop(long hasdownsize) {
		AppDownFactory.getInstance().callbackstop(downDec, hasdownsize);
	}

	@Override
	protected String getFileSavePath() {
		File downDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (!downDir.exists()) {
			downDir.mkdirs();
		}
		
		// Naming by the URL's md5 maps a URL to the same file every time, so a later run resumes
		// it.
		File savefile =  new File(downDir, "update_Ver_" +JUtils.md5(downloadUrl));
		Log.e("DownLog", "savafile=" + savefile.getAbsolutePath());
		return savefile.getAbsolutePath();
	}

}
