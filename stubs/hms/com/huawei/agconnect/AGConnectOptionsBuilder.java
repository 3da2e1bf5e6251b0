package com.huawei.agconnect;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/** Stand-in for AppGallery Connect's options builder: reads agconnect-services.json from the app's assets. */
public class AGConnectOptionsBuilder {
	public AGConnectOptions build(Context context) {
		try (InputStream in = context.getAssets().open("agconnect-services.json")) {
			return new AGConnectOptions(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
		} catch (Exception e) {
			throw new IllegalStateException("agconnect-services.json is not readable", e);
		}
	}
}
