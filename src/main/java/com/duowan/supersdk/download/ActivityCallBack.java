/*
 * Listener contract for per-game download events that the factory fans out: start, progress
 * updates, errors, stops and list entry.
 */
package com.duowan.supersdk.download;

public interface ActivityCallBack {
	
	 void start(String gameId);
	 
	 void update(String gameId,int what,long totalSize, long speed, long progress);
	 
	 void error(String gameId,int errorCode,String exceptionStack);

	 void stop(String gameId,long hasdownsize);
	 
	 void entryDownList(String gameId);
}
