/*
 * Serializable friend entry whose identity is its id alone. equals and hashCode use only id, so
 * nickname, address, host and selected can change without affecting set or list lookups.
 */
package com.tj.feige.app.core.model;

import java.io.Serializable;

public class Friend implements Serializable {
	private String nickname;
	private String address;
	private String id;
	private String host;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}


	private boolean selected = false;

	public boolean getSelected() {
		return selected;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null id adds 0, so all friends with null ids hash alike, matching equals, which treats
		// two null ids as equal.
		result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Friend other = (Friend) obj;
		if (this.id == null) {
			if (other.id != null)
				return false;
		} else if (!this.id.equals(other.id))
			return false;
		return true;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
