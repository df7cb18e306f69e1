package com.yf.action;

/**
 * What FTP.download returns: whether the file came, the time it took in milliseconds and, as the
 * response, the size of the local file in bytes.
 */
public class Result {
	private boolean succeed;
	private long time;
	private String response;

	public Result(boolean succeed, long time, String response) {
		this.succeed = succeed;
		this.time = time;
		this.response = response;
	}

	public boolean isSucceed() {
		return succeed;
	}

	public long getTime() {
		return time;
	}

	public String getResponse() {
		return response;
	}
}
