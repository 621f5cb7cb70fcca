/*
 * Maps numeric download failure codes to fixed messages. find scans every constant in declaration
 * order and returns the one whose code matches, or null for an unknown code such as 0 or 8.
 */
package com.duowan.supersdk.download;

/**
 模块名称: 下载异常
 代码枚举
 */                          
public enum DownloadExceptionEnum {

    exception_no_sdcard(1,"无sdcard"),
    exception_no_space(2,"sdcard空间不足"),
    exception_default(3,"下载失败异常"),
    exception_socket_outtime(4,"Socket连接超时"),
    Exception_filenotfound(5,"sdcard写入失败"),
    Exception_no_network_connection(6,"无网络连接"),
	exception_no_antijack(7,"下载链接被劫持");

private final int code;
private final String message;

private DownloadExceptionEnum(int code, String message) {
	this.code = code;
	this.message = message;
}

/**
 * 匹配枚举值，找不到返回null
 */
public static DownloadExceptionEnum find(int code) {
	for (DownloadExceptionEnum dee : DownloadExceptionEnum.values()){
		if(dee.getCode()==code){
			return dee;
		}
	}
	// Callers must handle null, since no constant exists for codes outside 1 to 7.
	return null;
}

public int getCode() {
	return code;
}

public String getMessage() {
	return message;
}
}
