/*
 * Mutable bean for the logged-in user: name, password, numeric id, session token and whether the
 * password should be remembered.
 */
package com.bradatro.eforp.models;

/** 登录用户 */
public class User {

	private String userName;
	/**
	 * Kept as plain text in this object.
	 */
	private String password;
	/**
	 * Reads as 0 until setId is called.
	 */
	private int id;
	/**
	 * Session token, null until setToken is called.
	 */
	private String token;
	/** 是否记住密码 */
	private boolean remeberPassword;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isRemeberPassword() {
		return remeberPassword;
	}

	public void setRemeberPassword(boolean remeberPassword) {
		this.remeberPassword = remeberPassword;
	}
}
