/*
 * Lists the ways a download can fail, each with a Chinese user-facing message and a numeric code.
 * Both fields are public and have setters. Because each enum constant is a single shared instance,
 * setMessage or setCode changes the value everywhere that constant is used.
 */
package com.talrilia.app.update.downloader.exception;

/**
 * 这个枚举对象描述下载失败的一些错误
 * 
 */
public enum DownloadError {
	/**
	 * Codes run from 0 to 14 in declaration order, so each code equals the constant's ordinal().
	 * DownloadException reads code and message from here.
	 */
	USER_SOTP("用户停止",0), ERROR_SERVICE("无法连接服务器",1), ERROR_UNKNOWN_TOTAL_SIZE("无法获取文件长度",2), ERROR_FILE_POSITION_OVER_RANGE("文件超出范围",3), ERROR_NOT_ENOUGH_SPACE("储存空间不足",4), ERROR_UNREADABLE_FILE_BLOCK("文件读取异常",5), ERROR_NETWORK_DISCONNECTED("网络断开",6), ERROR_IOEXCEPTION("网络不给力",7), ERROR_UNKNOWN("未知错误",8), ERROR_PARAM_NULL_POINTER("参数不能为空",9), ERROR_FILE_RENAME_FAILED("文件重命名失败",10), ERROR_FILE_LENGTH("错误的文件长度",11), ERROR_FILE_EXISTS("文件已经存在",12), ERROR_TASK_EXITSTS("下载任务已经存在",13), ERROR_ONLY_WIFI("只允许在WIFI状态下载",14);

	public String message;
	public int code;

	DownloadError(String message, int code) {
		this.message = message;
		this.code = code;
	}
	
	/**
	 * 返回该Error信息描述
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * 设置Error信息描述
	 * @param message 信息
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 返回错误码
	 * @return 错误码
	 */
	public int getCode() {
		return code;
	}

	/**
	 * 设置错误码
	 * @param code 状态码
	 */
	public void setCode(int code) {
		this.code = code;
	}
}
