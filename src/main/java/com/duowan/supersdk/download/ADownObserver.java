/*
 * Abstract contract a download task drives: lifecycle events (start, progress, finish, error,
 * stop), plus the URL, id and save path it reads; noMiniSD does nothing unless overridden.
 */
package com.duowan.supersdk.download;

import java.io.File;

public  abstract  class ADownObserver {
	
	     protected abstract void start();
	     
		 protected abstract void downloading(long totalSize, long speed, long progress);
		 
		 protected abstract void finish(File file);
		 
		 protected abstract void error(int errorCode, boolean isHandForceStop,String exceptionStack,long hasdownsize);

		 protected abstract String getDownloadUrl();
		 
		 protected abstract String getDownloadgameId();
		 
		 protected abstract void stop(long hasdownsize);
		 
		 protected abstract String getFileSavePath();
		 
		 protected void noMiniSD(){};
	
}
