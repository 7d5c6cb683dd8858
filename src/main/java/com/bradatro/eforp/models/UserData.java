/*
 * Immutable values of one link in post content: its href, id and dynobj attributes and its visible
 * text, all fixed by the constructor.
 */
package com.bradatro.eforp.models;

/** 动态内容里一个链接(人员、群组或附件)的数据 */
public class UserData {

	private final String url;
	private final String id;
	private final String dynobj;
	private final String name;

	public UserData(String url, String id, String dynobj, String name) {
		this.url = url;
		this.id = id;
		this.dynobj = dynobj;
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public String getId() {
		return id;
	}

	public String getDynobj() {
		return dynobj;
	}

	public String getName() {
		return name;
	}
}
