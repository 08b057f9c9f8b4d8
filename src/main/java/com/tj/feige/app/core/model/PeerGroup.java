/*
 * Named group of PeerAddress members. Groups are equal and hash alike by name only, so the id does
 * not count. addMember skips any address already present according to PeerAddress.equals.
 */
package com.tj.feige.app.core.model;

import java.util.ArrayList;
import java.util.List;

public class PeerGroup {
	/**
	 * 群组名称
	 */
	private String name;
	/**
	 * 群组标识
	 */
	private int id;
	/**
	 * 包含的成员
	 */
	private List members = new ArrayList();

	public PeerGroup(int id, String name) {
		this.name = name;
		this.id = id;
	}

	/**
	 * 
	 * @return 成员数
	 */
	public int size2() {
		// getMembers returns the stored list itself, so members added through it are counted here
		// too.
		return getMembers().size();
	}

	public String getName() {
		return this.name;
	}

	public List getMembers() {
		return members;
	}

	public void addMember(PeerAddress info) {
		if (!this.members.contains(info))
			this.members.add(info);
	}

	public int hashCode() {
		int result = 1;
		result = 31 * result + (this.name == null ? 0 : this.name.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PeerGroup other = (PeerGroup) obj;
		if (this.name == null) {
			if (other.name != null)
				return false;
		} else if (!this.name.equals(other.name))
			return false;
		return true;
	}
}
