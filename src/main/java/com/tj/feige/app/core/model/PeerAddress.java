package com.tj.feige.app.core.model;

import com.tj.feige.app.core.CoreConstants;
import com.tj.feige.app.utils.StringUtils;

import java.io.Serializable;

public class PeerAddress implements Serializable {

	private String nickname;
	/**
	 * 主机名
	 */
	private String hostname;
	/**
	 * IP地址
	 */
	private String ip;
	private String name;
	/**
	 * 端口
	 */
	public int port;
	/**
	 * 标记
	 */
	public String tag;

	public boolean online;

	public int retries = 0;

	public PeerAddress() {

	}

	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((this.nickname == null) ? 0 : this.nickname.hashCode());
		result = prime * result
				+ ((this.hostname == null) ? 0 : this.hostname.hashCode());
		result = prime * result + ((this.ip == null) ? 0 : this.ip.hashCode());
		result = prime * result
				+ ((this.name == null) ? 0 : this.name.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PeerAddress other = (PeerAddress) obj;
		if (this.nickname == null) {
			if (other.nickname != null)
				return false;
		} else if (!this.nickname.equals(other.nickname))
			return false;
		if (this.hostname == null) {
			if (other.hostname != null)
				return false;
		} else if (!this.hostname.equals(other.hostname))
			return false;
		if (this.ip == null) {
			if (other.ip != null)
				return false;
		} else if (!this.ip.equals(other.ip))
			return false;
		if (this.name == null) {
			if (other.name != null)
				return false;
		} else if (!this.name.equals(other.name))
			return false;
		return true;
	}

	public String getIp() {
		if (StringUtils.isEmpty(ip))
			ip = "";
		return ip;
	}

	public void setIp(String ip) {
		if (StringUtils.isEmpty(ip))
			this.ip = "127.0.0.1";
		else
			this.ip = ip;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// When StringUtils.isNotEmpty is false, the name is stored as given.
		this.name = StringUtils.isNotEmpty(name) ? name.replace(":", ";")
				: name;
	}

	public void setHostname(String hostname) {
		if (StringUtils.isEmpty(hostname)) {
			this.hostname = "localhost";
		} else {
			this.hostname = hostname;
		}
	}

	public String getNickname() {
		if (StringUtils.isEmpty(nickname)) {
			nickname = "我的好友";
		}
		if (CoreConstants.emptyString != null
				&& CoreConstants.emptyString.equals(ip) || "127.0.0.1".equals(ip)) {
			nickname = "自己";
		}
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

}
