package com.taltatro.ftp;

/**
 * FTP 服务器连接信息
 *
 */
public class FTP {

	private String ip;

	private Integer port;

	private String userName;

	private String password;

	/**
	 * @param ip 服务器地址
	 * @param port 端口，为 null 时使用 21
	 * @param userName 用户名
	 * @param password 密码
	 */
	public FTP(String ip, Integer port, String userName, String password) {
		this.ip = ip;
		this.port = port;
		this.userName = userName;
		this.password = password;
	}

	public String getIp() {
		return ip;
	}

	public Integer getPort() {
		return port;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
