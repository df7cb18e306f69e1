package com.yf.action;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * One FTP session for FTPActivity. The client is static because FTPActivity lists the server
 * through FTP.ftpClient.
 */
public class FTP {
	public static FTPClient ftpClient;
	private String hostName;
	private String userName;
	private String password;

	public FTP(String hostName, String userName, String password) {
		this.hostName = hostName;
		this.userName = userName;
		this.password = password;
		ftpClient = new FTPClient();
	}

	/**
	 * Connects to the host on the FTP port and logs in, in passive binary mode. Throws
	 * IOException when the server refuses the connection or the login.
	 */
	public void openConnect() throws IOException {
		ftpClient.setControlEncoding("UTF-8");
		ftpClient.connect(hostName);
		if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
			ftpClient.disconnect();
			throw new IOException("connect fail: " + ftpClient.getReplyCode());
		}
		if (!ftpClient.login(userName, password)) {
			ftpClient.disconnect();
			throw new IOException("login fail: " + ftpClient.getReplyCode());
		}
		ftpClient.enterLocalPassiveMode();
		ftpClient.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
		Log.i("FTP", "login ok: " + hostName);
	}

	public void closeConnect() throws IOException {
		if (ftpClient != null && ftpClient.isConnected()) {
			ftpClient.logout();
			ftpClient.disconnect();
		}
	}

	/**
	 * Fetches fileName from remotePath into localPath + fileName. A remotePath the server refuses
	 * leaves the working directory where it is.
	 */
	public Result download(String remotePath, String fileName, String localPath) throws IOException {
		long start = System.currentTimeMillis();
		ftpClient.changeWorkingDirectory(remotePath);
		File localFile = new File(localPath + fileName);
		boolean succeed;
		OutputStream out = new FileOutputStream(localFile);
		try {
			succeed = ftpClient.retrieveFile(fileName, out);
		} finally {
			out.close();
		}
		return new Result(succeed, System.currentTimeMillis() - start, String.valueOf(localFile.length()));
	}
}
