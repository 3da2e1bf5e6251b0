package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hms.api.HuaweiApiAvailability;

import java.util.UUID;

/**
 * Stand-in for HMS's push token service: a token made once per install and app id and kept; fails
 * where HMS is not available.
 */
public class HmsInstanceId {
	private final Context context;

	private HmsInstanceId(Context context) {
		this.context = context;
	}

	public static HmsInstanceId getInstance(Context context) {
		return new HmsInstanceId(context);
	}

	/**
	 * Ignores scope and makes a random local token; failure throws IllegalStateException, not
	 * HMS's ApiException.
	 */
	public String getToken(String appId, String scope) {
		if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) != 0)
			throw new IllegalStateException("HMS is not available");
		SharedPreferences tokens = context.getSharedPreferences("hms_push_tokens", Context.MODE_PRIVATE);
		String token = tokens.getString(appId, null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			tokens.edit().putString(appId, token).apply();
		}
		return token;
	}
}
