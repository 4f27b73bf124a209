package com.elvelor.bean;

/**
 * The signed-in user: login name, the typed password (its MD5 is the request token), the server
 * id (-1 for a guest), the server's profile as JSON text, and the logistics group.
 */
public class User {
	private String name;
	private String psw;
	private int id;
	private String data;
	private String qrurl;
	private String token;
	private int groupid;

	public User(String name, String psw, int id, String data, String qrurl, String token, int groupid) {
		this.name = name;
		this.psw = psw;
		this.id = id;
		this.data = data;
		this.qrurl = qrurl;
		this.token = token;
		this.groupid = groupid;
	}

	public String getName() {
		return name;
	}

	public String getPsw() {
		return psw;
	}

	public int getId() {
		return id;
	}

	public String getData() {
		return data;
	}

	public int getGroupid() {
		return groupid;
	}
}
