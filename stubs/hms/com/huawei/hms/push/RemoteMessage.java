package com.huawei.hms.push;

/** Stand-in for HMS's push message: its data, a JSON object. */
public class RemoteMessage {
	private final String data;

	public RemoteMessage(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
