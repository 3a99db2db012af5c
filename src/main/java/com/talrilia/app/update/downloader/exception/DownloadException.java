package com.talrilia.app.update.downloader.exception;

/**
 * 这个异常类对象对应着{@link DownloadError}类缺省构造器中的message和code组合 
 * 
 */
public class DownloadException extends Exception {
    private static final long serialVersionUID = 1L;
    private int statusCode;
	private DownloadError error;

    /**
     * 根据http 返回的状态码和自定义的错误枚举构建异常对象
     * @param error 自定义错误枚举
     * @param statusCode  http 返回的状态码
     */
	public DownloadException(DownloadError error, int statusCode) {
		// HttpHandler passes 0 here whenever the failure did not come from an HTTP status line.
		this.statusCode = statusCode;
		this.error = error;
	}

    /**
     * 返回自定义的状态码
     * @return 自定义错误码
     */
	public int getCode() {
		// This is the custom enum code, not the HTTP status. A null error makes this method and
		// getMessage throw NullPointerException.
		return error.code;
	}

	@Override
	public String getMessage() {
		return error.message;
	}

    /**
     * HTTP 状态码
     * @return HTTP status code 
     */
	public int getStatusCode() {
		return statusCode;
	}

    /**
     * 返回自定义错误枚举
     * @return 自定义错误枚举
     */
	public DownloadError getError() {
		return error;
	}
}
