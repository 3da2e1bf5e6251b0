package com.huawei.agconnect;

import org.json.JSONObject;

/** Stand-in for AppGallery Connect's options, read from the app's agconnect-services.json. */
public class AGConnectOptions {
	private final JSONObject json;

	AGConnectOptions(JSONObject json) {
		this.json = json;
	}

	/** Follows a path such as "client/app_id"; null where it leads nowhere. */
	public String getString(String path) {
		JSONObject node = json;
		String[] names = path.split("/");
		for (int i = 0; node != null && i < names.length - 1; i++)
			node = node.optJSONObject(names[i]);
		return node == null ? null : node.optString(names[names.length - 1], null);
	}
}
