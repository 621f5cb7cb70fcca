/*
 * Runs one HTTP download on a worker thread. It resumes from the local file's length with a Range
 * request and makes up to three attempts on bad responses or socket exceptions. It reports start,
 * throttled progress, finish, error or stop to its observer. stop runs on the caller's thread: it
 * sets isHandForceStop and disconnects the shared conn that the worker's read loop uses.
 */
package com.duowan.supersdk.download;

import android.content.Context;
import android.util.Log;

import com.duowan.supersdk.util.JUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppDownLoad {
	private ADownObserver observer;
	/**
	 * Lets start spawn a thread only while true; the worker clears it after observer.start and
	 * sets it again on finish or a reported error.
	 */
	private boolean isFinish = true;
	private HttpURLConnection conn = null;
	private Context context;
	private boolean isHandForceStop = false;
	private long mBeginDownTime = System.currentTimeMillis();
	private long mHasDownBytes = 0l;
	
	public AppDownLoad(ADownObserver observer,Context context) {
		this.observer = observer;
		this.context = context;
	}

	public ADownObserver getObserver() {
		return this.observer;
	}
	
	
	
	public void start() {
		if (this.observer != null) {
			if (!android.os.Environment.MEDIA_MOUNTED
				.equals(android.os.Environment.getExternalStorageState())) {
				this.observer.noMiniSD();
				return;
			}
			if (isFinish) {
				isHandForceStop = false;
				new Thread(new DownRunnable()).start();
			}
		}
	}
	
	public void stop() {
		if (this.conn != null) {
			isHandForceStop = true;
			try {
				conn.disconnect();
			} catch (Throwable e) {
				e.printStackTrace();
			}finally {
				// Bytes read times 1000 over elapsed milliseconds, i.e. bytes per second:
				// 2,000,000 bytes after 4000 ms gives 500000.
				long hasdownsize = (mHasDownBytes*1000) / (System.currentTimeMillis() - mBeginDownTime);
				observer.stop(hasdownsize);
				conn = null;
			}
		}else {
			observer.stop(0l);
			conn = null;
		}
	}

	private class DownRunnable implements Runnable {
		@Override
		public void run() {
			RandomAccessFile savedFile;
			BufferedInputStream bis = null;
			URL url;
			if (observer != null) 
			{
				observer.start();
				isFinish = false;
				
				// 最多尝试3次，i为剩余的重试次数
				int i = 3;
				while (i > 0) {
					// Decrementing first means i counts the retries left after this attempt, so
					// attempts run with i = 2, 1, 0.
					--i;
					String downloadUrl = observer.getDownloadUrl();
					savedFile = null;
					bis = null;
					boolean isError = false;
					File file = new File(observer.getFileSavePath());
					
					long localsize = file.length();
					
					Log.d("DownLog", "localsize:"+localsize);
					
					try {
						url = new URL(downloadUrl);
						conn = (HttpURLConnection) url.openConnection();
						// 当你发现你的Android程序弹出：java.net.SocketTimeoutException: Read timed out异常时，
						// 意思是服务器的响应特别慢，or服务器压根没有发送响应数据过来，进而你的Android程序调用inputStream.read()方法获取服务器发送来的数据时一直阻塞在这里，
						conn.setRequestProperty("User-Agent", "NetFox");
						conn.setRequestProperty("RANGE", "bytes=" + localsize + "-"); // 设置获取实体数据的范围
						conn.setRequestMethod("GET");
						// Grows with each retry: 28000 ms when i=2, then 29000, then 30000.
						conn.setConnectTimeout(30000-i*1000); // 设置连接超时时间
						conn.setReadTimeout(15000); // 设置读取数据超时的时间
						conn.setDoInput(true);
						conn.setDoOutput(false);
						conn.setUseCaches(false);
						
						if (conn.getResponseCode() != 206 && conn.getResponseCode() != 200) {
							// The break leaves isError false, so the finally block reports finish
							// for the file already on disk.
							if (conn.getResponseCode() == 416) {
								//这里得反回416,如果是已下载完毕
								break;
							}

							isError = true;
							//错误处理
							if(i==0 || isHandForceStop) {
								i=0;
								//异步通知异常
								long finallocalFileSize = new File(observer.getFileSavePath()).length();
								observer.error(conn.getResponseCode(), isHandForceStop,"请求异常code=" + conn.getResponseCode(),finallocalFileSize);
								isFinish = true;
								break;
							}
							continue;
						}

						long fileSize = conn.getContentLength();
						//这里如果已经有本地有文件,就不用操作
						if(conn.getResponseCode()==200) {
							// An equal length on disk counts as complete; this break also reaches
							// finish through the finally block.
							if(file.exists() && localsize==fileSize) {
								break;
							}
							// 200 没有按 RANGE 续传，整个文件从头写
							localsize = 0;
						}
						bis = new BufferedInputStream(conn.getInputStream());
						
						savedFile = new RandomAccessFile(file, "rw");

						// 输入流分段写入文件以节省内存
						savedFile.seek(localsize);
						// Keeps the first localsize bytes and truncates the rest: with 3000 bytes
						// on disk, a 206 response appends at 3000 and a 200 response empties the
						// file.
						savedFile.setLength(localsize);
						
						byte[] buffer = new byte[8 * 1024]; // 每次读取的大小
						int ch = 0; // 读取的长度
						long totalReadLength = 0;
						int INTERVAL_TIME = 500;
						mBeginDownTime = System.currentTimeMillis();
						long starttime =System.currentTimeMillis();
						long endTime = System.currentTimeMillis();
						while (!isHandForceStop) {
							// 按字节读取数据
							ch = bis.read(buffer);
							if (ch == -1) {
								break;
							}
							savedFile.write(buffer, 0, ch);
							totalReadLength += ch;
							mHasDownBytes = totalReadLength;
							// 实时更新UI进度条
							 if((endTime-starttime) > INTERVAL_TIME)
						     {
	                               // Sent only after more than 500 ms have passed. For a 206,
	                               // fileSize is just the remainder, so localsize is added: 3000
	                               // on disk plus 5000 read of a 7000 remainder reports 8000 of
	                               // 10000.
	                               observer.downloading(fileSize+localsize, (mHasDownBytes*1000) / (System.currentTimeMillis() - mBeginDownTime), totalReadLength + localsize);
	                               starttime = endTime;
						     }
							 
							 endTime = System.currentTimeMillis();
						}
						
						// Sends a forced stop down the error path instead of finish; an error with
						// isHandForceStop set is never retried.
						if(isHandForceStop) {
							throw new IOException();
						}

					} catch (Exception ex) {
						ex.printStackTrace();
						Log.d("DownLog", "android:execption:"+ ex.toString());
						isError = true;
						// Socket exceptions such as read timeouts restart the loop while retries
						// remain; anything else gets one error report, with no network checked
						// before the message substrings.
						String exceMe = ex.toString();
						// socket time out 异常
						if(exceMe.contains("Socket")) {
							//尝试重启
							if(i!=0 && !isHandForceStop) {
								continue;	
							}
						}
						
						//正常异常通知
						int errorCode = DownloadExceptionEnum.exception_default.getCode();
						if (!JUtils.isNetworkConnected(context)) {
							errorCode = DownloadExceptionEnum.Exception_no_network_connection.getCode();
						}else if(ex.toString().indexOf("Socket")!=-1) {
							errorCode = DownloadExceptionEnum.exception_socket_outtime.getCode();
						}else if (ex.toString().indexOf("space")!=-1) {
							errorCode = DownloadExceptionEnum.exception_no_space.getCode();
						}else if(ex.toString().indexOf("FileNotFoundException")!=-1) {
							errorCode = DownloadExceptionEnum.Exception_filenotfound.getCode();
						}

						long finallocalFileSize = new File(observer.getFileSavePath()).length();
						observer.error(errorCode, isHandForceStop,ex.toString(),finallocalFileSize);
						isFinish = true;
						break;
						
					} finally {
						if (conn != null) {
							//为了防止主线程调用conn.disconnect,这里必须加try
							try {
								conn.disconnect();
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
						if (bis != null) {
							try {
								bis.close();
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
						 
						// Reached on every clean attempt end; setting i to 0 ends the loop.
						if (!isError) {
							observer.finish(file);
							isFinish = true;
							i = 0;
						}
						
						if (savedFile != null) {
							try {
								savedFile.close();
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
					}// end try
				}//end while
				
			}
		}
	}
}
