/*
 * Handles HMS push callbacks. Incoming message data is parsed from JSON into a string map and
 * passed to Utils.showNotification. Each new token is stored with the app id under the same
 * "notifications" key that DevicePushTokenGetter reads.
 */
package com.e1c.mobile.huawei;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.huawei.agconnect.AGConnectOptions;
import com.huawei.agconnect.AGConnectOptionsBuilder;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import java.util.Map;

public class PushNotificationReceiver extends HmsMessageService {

	@Override
	public final void onMessageReceived(RemoteMessage message) {
		super.onMessageReceived(message);
		
		if (message != null) {
			final Gson gson = new Gson();
			// The data payload is read as a JSON object whose keys and values are strings.
			Map<String, String> content = gson.fromJson(message.getData(), new StringMapTypeToken().getType());
			Utils.showNotification(this, content);
		}
		else {
			Log.e("MyPushKitMsgService", "Received message entity is null!");
		}
	}

	@Override
	public final void onNewToken(String token) {
		super.onNewToken(token);

		if (token != null && !token.isEmpty()) {
			AGConnectOptions config = new AGConnectOptionsBuilder().build(this);
			String appId = config.getString("client/app_id");
			// Uses the same "token;appId" format that getPushToken builds, so readers see one
			// format from either writer.
			String pushToken = token.concat(";").concat(appId);
			SharedPreferences preferences = getSharedPreferences("notifications", MODE_PRIVATE);
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("hmsdevicepushtoken", pushToken);
			edit.commit();
		}
	}
}
