/*
 * Gets the HMS push token for the app, appends the app id after a semicolon, caches the result in
 * the "notifications" preferences and returns it. When the fetch throws or gives nothing, the
 * previously cached value is returned instead. PushNotificationReceiver writes the same key when a
 * new token arrives, so hasPushToken reflects either source.
 */
package com.e1c.mobile.huawei;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Keep;

import com.huawei.agconnect.AGConnectOptions;
import com.huawei.agconnect.AGConnectOptionsBuilder;
import com.huawei.hms.aaid.HmsInstanceId;

public class DevicePushTokenGetter {
	@Keep
	public DevicePushTokenGetter(){
	}
	
	@Keep
	public static String getPushToken(Context context) {
		String pushToken = null;
		
		// A null context skips everything, and the method returns null.
		if (context != null) {
			try {
				AGConnectOptions config = new AGConnectOptionsBuilder().build(context);
				String appId = config.getString("client/app_id");
				pushToken = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
				
				// For token "abc" and app id "123", the value becomes "abc;123".
				if(pushToken != null && !pushToken.isEmpty())
					pushToken = pushToken.concat(";").concat(appId);
					
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// commit writes synchronously, so the cached token is on disk before it is returned.
			if (pushToken != null && !pushToken.isEmpty()) {
				SharedPreferences preferences = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = preferences.edit();
				edit.putString("hmsdevicepushtoken", pushToken);
				edit.commit();
			} else {
				SharedPreferences preferences = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
				pushToken = preferences.getString("hmsdevicepushtoken", null);
			}
		}
		
		return pushToken;
	}

	@Keep
	public static boolean hasPushToken(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
		String pushToken = preferences.getString("hmsdevicepushtoken", null);
		return pushToken != null && !pushToken.isEmpty();
	}
}
