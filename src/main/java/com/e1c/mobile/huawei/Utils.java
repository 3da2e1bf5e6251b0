/*
 * Posts push notifications, manages their Android notification channels and offers two Huawei
 * service helpers. showNotification reads a payload map, picks a channel kind from the data string
 * and hands the message to native code. It posts a system notification only when the app is
 * inactive or the native call threw. getOrCreateChannel finds channels through an id mapping kept
 * in the "notifications" SharedPreferences. When a channel's name, sound or vibration no longer
 * match, it deletes the channel and recreates it under a new random-suffixed id, because a created
 * channel keeps its original sound and vibration.
 */
package com.e1c.mobile.huawei;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;

import androidx.annotation.Keep;

import com.huawei.hms.api.HuaweiApiAvailability;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class Utils {

	/**
	 * Implemented in native code. showNotification calls it with local=false and treats any
	 * Throwable from it as a native-processing failure.
	 */
	public native static void NativeProcessNotification(String base, String text, String title, String data, boolean local, boolean inactive);

	/**
	 * Returns the live channel for a kind and sound, creating it or replacing it when its settings
	 * differ. The preference keyed by the base id from getChannelId holds the id currently in use
	 * and defaults to the base id itself. It uses NotificationChannel APIs, so it needs Android O
	 * or later.
	 */
	public static NotificationChannel getOrCreateChannel(
			Context context, NotificationManager notificationManager,
			int channelType, String sound
	) {
		NotificationChannel channel;

		SharedPreferences sharedPreferences =
				context.getSharedPreferences("notifications", Context.MODE_PRIVATE);

		// Looking up through the preference lets a channel recreated under a suffixed id still be
		// found; before any recreation the base id is used directly.
		channel = notificationManager.getNotificationChannel(
				sharedPreferences.getString(
						getChannelId(channelType, sound),
						getChannelId(channelType, sound)
				)
		);

		// These defaults stand in for a missing channel and are only compared in the else branch,
		// where the channel exists.
		String oldName = context.getString(R.string.NOTIFICATION_CHANNEL_NAME_DEFAULT);
		Uri oldSoundUri = null;
		AudioAttributes oldSoundAttr = null;
		long[] oldVibrationPattern = null;
		if (channel != null) {
			oldName = channel.getName().toString();
			oldSoundUri = channel.getSound();
			oldSoundAttr = channel.getAudioAttributes();
			oldVibrationPattern = channel.getVibrationPattern();
		}

		String name = oldName;
		Uri soundUri = getSoundUri(context, channelType, sound);
		AudioAttributes soundAttr = null;
		if (soundUri != null) {
			soundAttr = new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.setUsage(AudioAttributes.USAGE_NOTIFICATION)
					.build();
		}

		// Vibration is kept from the existing channel unless the kind is EcsCalls. EcsCalls forces
		// five cycles of 500 ms pause then 1000 ms vibration.
		long[] vibrationPattern = oldVibrationPattern;

		// For Default the name stays oldName, so the name check below never differs for that kind.
		if (channelType == ChannelKind.EcsMessages) {
			name = context.getString(R.string.NOTIFICATION_CHANNEL_NAME_MESSAGES);
		} else if (channelType == ChannelKind.EcsCalls) {
			name = context.getString(R.string.NOTIFICATION_CHANNEL_NAME_CALLS);
			vibrationPattern = new long[]{500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000};
		}

		// A missing channel is created under the mapped id, with vibration enabled even when no
		// pattern is set.
		if (channel == null) {
			channel = new NotificationChannel(
					sharedPreferences.getString(
							getChannelId(channelType, sound),
							getChannelId(channelType, sound)
					), name, NotificationManager.IMPORTANCE_HIGH);
			if (soundUri != null && soundAttr == null) {
				soundAttr = new AudioAttributes.Builder()
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						.setUsage(AudioAttributes.USAGE_NOTIFICATION)
						.build();
			}
			channel.setSound(soundUri, soundAttr);
			if (vibrationPattern != null) channel.setVibrationPattern(vibrationPattern);
			channel.enableVibration(true);

			notificationManager.createNotificationChannel(channel);
		} else {
			// For EcsMessages and EcsCalls only the name and vibration pattern decide recreation;
			// other kinds also compare the sound URI and audio attributes.
			boolean shouldCreate = !name.equals(oldName);
			if (channelType != ChannelKind.EcsMessages && channelType != ChannelKind.EcsCalls) {
				shouldCreate |= !Objects.equals(oldSoundUri, soundUri);
				shouldCreate |= !Objects.equals(oldSoundAttr, soundAttr);
			}
			// The |= inside the condition folds the vibration check into shouldCreate;
			// Arrays.equals treats two null patterns as equal.
			if (shouldCreate |= !Arrays.equals(oldVibrationPattern, vibrationPattern)) {

				// The old channel is deleted by its currently mapped id before that mapping is
				// overwritten.
				notificationManager.deleteNotificationChannel(
						sharedPreferences.getString(
								getChannelId(channelType, sound),
								getChannelId(channelType, sound)
						)
				);

				String baseChannelId = getChannelId(channelType, sound);
				// For example, a Default channel with sound "ding.mp3" has base id
				// 1c_mobile_channel_default_ding.mp3 and becomes
				// 1c_mobile_channel_default_ding.mp3_v_N. N is a random value from 1 up to about
				// Integer.MAX_VALUE.
				String newChannelId = baseChannelId + "_v_" +
						((int) (new Random(System.currentTimeMillis()).nextFloat() * Integer.MAX_VALUE) + 1);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(baseChannelId, newChannelId);
				// apply writes to disk asynchronously but updates the in-memory preferences at
				// once, so later lookups in this process see the new id.
				editor.apply();

				channel = new NotificationChannel(
						newChannelId, name, NotificationManager.IMPORTANCE_HIGH);
				if (soundUri != null && soundAttr == null) {
					soundAttr = new AudioAttributes.Builder()
							.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
							.setUsage(AudioAttributes.USAGE_NOTIFICATION)
							.build();
				}
				channel.setSound(soundUri, soundAttr);
				if (vibrationPattern != null) channel.setVibrationPattern(vibrationPattern);
				channel.enableVibration(true);

				notificationManager.createNotificationChannel(channel);
			}
		}
		return channel;
	}

	/**
	 * EcsMessages and EcsCalls always use bundled platform sounds and ignore eSound. For other
	 * kinds, null means silent, "default" gives the system notification sound, and any other value
	 * names a file under the sounds path of the package's soundasset content authority.
	 */
	public static Uri getSoundUri(Context context, int channelType, String eSound) {
		if (channelType == ChannelKind.EcsMessages) {
			return Uri.parse("content://" + context.getPackageName() + ".soundasset/platform_sounds/newMessage.wav.mp3");
		}
		if (channelType == ChannelKind.EcsCalls) {
			return Uri.parse("content://" + context.getPackageName() + ".soundasset/platform_sounds/ringin.wav.mp3");
		}
		if (eSound == null) {
			return null;
		}
		if (eSound.compareTo("default") == 0) {
			return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}
		return Uri.parse("content://" + context.getPackageName() + ".soundasset/sounds/" + eSound);
	}

	/**
	 * For example, Default with "beep" gives 1c_mobile_channel_default_beep and Default with
	 * "default" gives 1c_mobile_channel_default. Any non-ECS kind with a null sound gives
	 * 1c_mobile_channel_silent, and ECS kinds ignore the sound. An unknown kind throws from
	 * channelName.
	 */
	public static String getChannelId(int channelType, String sound) {

		String channelName = ChannelKind.channelName(channelType).toLowerCase();
		String channelId = "1c_mobile_channel_" + channelName;
		if ((channelType == ChannelKind.EcsMessages) || (channelType == ChannelKind.EcsCalls)) {
			return channelId;
		}
		if (sound == null) {
			return "1c_mobile_channel_silent";
		}
		if (sound.compareTo("default") == 0) {
			return channelId;
		}
		return channelId + "_" + sound;
	}

	/**
	 * Reads string values keyed text, localText, title, localTitle, base, data, sound and badge.
	 * An empty map, or text that is still missing or empty after localisation, returns before
	 * native processing and posts nothing.
	 */
	public static void showNotification(Context context, Map dict) {

		if (dict.keySet().isEmpty())
			return;

		String fltText_original = (String) dict.get("text");
		String fltLocalText = (String) dict.get("localText");

		// localText names a string resource, and when that resource resolves it replaces text;
		// localTitle works the same way for the title.
		if (context != null && fltLocalText != null) {
			int resID = context.getResources().getIdentifier(fltLocalText, "string", context.getPackageName());
			if (resID != 0)
				fltText_original = context.getString(resID);
		}

		final String fltText = fltText_original;
		if (fltText == null || fltText.isEmpty())
			return;

		String fltBase = (String) dict.get("base");
		if (fltBase == null) fltBase = "";

		String fltTitle_original = (String) dict.get("title");
		String fltLocalTitle = (String) dict.get("localTitle");

		if (context != null && fltLocalTitle != null) {
			int resID = context.getResources().getIdentifier(fltLocalTitle, "string", context.getPackageName());
			if (resID != 0)
				fltTitle_original = context.getString(resID);
		}

		// Without a title, the application label becomes the title.
		if (fltTitle_original == null)
			fltTitle_original = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		final String fltTitle = fltTitle_original;


		String fltData = (String) dict.get("data");
		if (fltData == null) fltData = "";

		String fltSound = (String) dict.get("sound");

		String fltBadge = (String) dict.get("badge");
		int fltBadgeNum = 0;
		if (fltBadge != null) {
			// A badge that is not an integer is ignored and leaves 0, and 0 later means no number
			// is set on the notification.
			try {
				fltBadgeNum = Integer.parseInt(fltBadge);
			} catch (NumberFormatException e) {
			}
		}

		// One random id, from 1 up to about Integer.MAX_VALUE, serves as the PendingIntent request
		// code, the runid extra and the notification id.
		int intRunId = (int) (new Random(System.currentTimeMillis()).nextFloat() * Integer.MAX_VALUE) + 1;

		// The data string is matched by position. For example, in {"conversationId":... the key
		// starts at index 2, and with length above 54 this marks EcsMessages. conferenceId with
		// length above 52 marks EcsCalls.
		int channelType = ChannelKind.Default;
		if (fltData.length() > 54 && fltData.startsWith("conversationId", 2)) {
			channelType = ChannelKind.EcsMessages;
		}
		if (fltData.length() > 52 && fltData.startsWith("conferenceId", 2)) {
			channelType = ChannelKind.EcsCalls;
		}

		boolean vibrate = true;

		// ECS kinds read per-kind sound and vibration switches that default to on. A cleared
		// fltSound and the vibrate flag only change the pre-O path, since ECS channel ids and URIs
		// ignore the sound.
		if (channelType == ChannelKind.EcsCalls) {
			SharedPreferences sharedPreferences =
					context.getSharedPreferences("notifications", Context.MODE_PRIVATE);

			if (!sharedPreferences.getBoolean("ecsvideosound", true))
				fltSound = null;

			vibrate = sharedPreferences.getBoolean("ecsvideovibro", true);
		} else if (channelType == ChannelKind.EcsMessages) {
			SharedPreferences sharedPreferences =
					context.getSharedPreferences("notifications", Context.MODE_PRIVATE);

			if (!sharedPreferences.getBoolean("ecsntfsound", true))
				fltSound = null;

			vibrate = sharedPreferences.getBoolean("ecsntfvibro", true);
		}

		Class appClass;

		// The app class is found by name and probed through reflection for a static sActivity and
		// an isActive method. Any failure leaves the app treated as in the background.
		try {
			appClass = Class.forName("com.e1c.mobile.App");
		} catch (Throwable e) {
			appClass = null;
		}

		boolean isAppInForeground = false;
		if (appClass != null) {
			try {
				Field sActivityField = appClass.getDeclaredField("sActivity");
				sActivityField.setAccessible(true);
				Object sActivity = sActivityField.get(null);

				if (sActivity != null) {
					Method isActiveMethod = appClass.getDeclaredMethod("isActive");
					isActiveMethod.setAccessible(true);
					final Boolean isActive = (Boolean) isActiveMethod.invoke(sActivity);
					if (isActive != null) {
						isAppInForeground = isActive;
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		final String base = fltBase;
		// Native code receives inactive=true when the app is not in the foreground. If the native
		// call throws, the notification is still posted and the payload travels in the intent.
		boolean inactive = !isAppInForeground;
		boolean nativeProcessingFailed = false;
		try {
			NativeProcessNotification(base, fltText, fltTitle, fltData, false, inactive);
		} catch (Throwable e) {
			inactive = true;
			nativeProcessingFailed = true;
		}

		// Nothing is posted when the app is in the foreground and native processing succeeded.
		if (inactive) {
			final Intent intent = new Intent(context, appClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// Pass the payload through the intent when it could not be handled natively
			if (nativeProcessingFailed || (channelType == ChannelKind.EcsMessages) || (channelType == ChannelKind.EcsCalls)) {
				intent.putExtra("text", fltText);
				intent.putExtra("title", fltTitle);
				intent.putExtra("base", fltBase);
				intent.putExtra("data", fltData);
				intent.putExtra("local", false);
				intent.putExtra("runid", intRunId);
			}

			// From API 23 the PendingIntent is immutable and replaces the extras of a matching
			// earlier intent; below that the flags stay 0.
			int flags = 0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
			}

			final PendingIntent pIntent =
					PendingIntent.getActivity(context, intRunId, intent, flags);

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			assert notificationManager != null;

			Notification.Builder mBuilder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

				SharedPreferences variablesPreferences =
						context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
				// When the stored channel version is below 18, each kind's channel is ensured with
				// the default sound. Version 18 is then committed, so later calls skip this step.
				float fVersion = variablesPreferences.getFloat("notificationchannelversion", 0.f);
				if (fVersion < 18.f) {
					int[] channelTypes = ChannelTypes.copyChannelTypes(ChannelTypes.channelTypes.length);
					for (int chType : channelTypes) {
						getOrCreateChannel(context, notificationManager, chType, "default");
					}

					SharedPreferences.Editor editor = variablesPreferences.edit();
					editor.putFloat("notificationchannelversion", 18.f);
					editor.commit();
				}

				SharedPreferences sharedPreferences =
						context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
				// The channel is found through the id mapping and created only if missing, so an
				// existing channel is used as is, without comparing its settings.
				NotificationChannel channel = notificationManager.getNotificationChannel(
						sharedPreferences.getString(
								getChannelId(channelType, fltSound),
								getChannelId(channelType, fltSound)
						)
				);

				if (channel == null) {
					channel = getOrCreateChannel(context, notificationManager, channelType, fltSound);
				}

				mBuilder = new Notification.Builder(context, channel.getId());
			} else {
				// Before O, sound, priority and vibration are set on each notification. A null or
				// empty sound stays silent at default priority, "default" adds the system sound,
				// and any other name sets a URI from getSoundUri.
				mBuilder = new Notification.Builder(context);
				int defaults = Notification.DEFAULT_LIGHTS;
				if (fltSound != null && !fltSound.isEmpty()) {
					if (fltSound.compareTo("default") == 0) {
						defaults |= Notification.DEFAULT_SOUND;
					} else {
						mBuilder.setSound(getSoundUri(context, channelType, fltSound));
					}
					mBuilder.setPriority(Notification.PRIORITY_HIGH);
				}
				if (vibrate) defaults |= Notification.DEFAULT_VIBRATE;
				mBuilder.setDefaults(defaults);
			}

			Notification.BigTextStyle notifyStyle = new Notification.BigTextStyle();

			// The large icon is optional; the small icon prefers pushsmallicon and falls back to
			// icon.
			int resID = context.getResources().getIdentifier("pushlargeicon", "drawable", context.getPackageName());
			if (resID != 0) {
				mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), resID));
			}
			resID = context.getResources().getIdentifier("pushsmallicon", "drawable", context.getPackageName());
			if (resID != 0) {
				mBuilder.setSmallIcon(resID);
			} else {
				resID = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
				if (resID != 0) {
					mBuilder.setSmallIcon(resID);
				}
			}

			if (fltTitle != null) {
				notifyStyle.setBigContentTitle(fltTitle);
				mBuilder.setContentTitle(fltTitle);
			}
			notifyStyle.bigText(fltText);
			mBuilder.setContentText(fltText);
			if (pIntent != null)
				mBuilder.setContentIntent(pIntent);
			if (fltBadgeNum > 0)
				mBuilder.setNumber(fltBadgeNum);
			mBuilder.setStyle(notifyStyle);
			mBuilder.setAutoCancel(true);
			mBuilder.setTicker(fltText);
			mBuilder.setShowWhen(true);

			// From API 23, data, only when non-empty, and base are carried in the notification
			// extras.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Bundle extras = new Bundle();
				if (!fltData.isEmpty())
					extras.putString("data", fltData);
				extras.putString("base", fltBase);
				mBuilder.setExtras(extras);
				try {
					// Keep at most 48 of the currently shown notifications
					StatusBarNotification[] sbn = notificationManager.getActiveNotifications();
					// With 50 active notifications, i runs over 0 and 1, cancelling the first two
					// in the returned array before the new one is posted.
					for (int i = 0; i < sbn.length - 48; i++) {
						notificationManager.cancel(sbn[i].getTag(), sbn[i].getId());
					}
				} catch (Exception e) {
				}
			}

			notificationManager.notify(intRunId, mBuilder.build());

			try {
				// A five-second partial wake lock keeps the CPU awake briefly after posting.
				// acquire with a timeout releases it on its own, and any exception is ignored.
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"MyApp::MyWakelockTag");
				wakeLock.acquire(5000);
			} catch (Exception e) {
			}
		}
	}

	@Keep
	public static boolean checkServices(Activity activity) {
		HuaweiApiAvailability instance = HuaweiApiAvailability.getInstance();
		return instance.isHuaweiMobileServicesAvailable(activity) == 0;
	}

	/**
	 * Starts the guide-comment action of the com.huawei.appmarket package with request code 15002.
	 * Any failure, for example when no activity handles the intent, is printed and swallowed.
	 */
	@Keep
	public static void showInputAppRate(Activity activity) {

		try {
			final Intent intent = new Intent("com.huawei.appmarket.intent.action.guidecomment");
			intent.setPackage("com.huawei.appmarket");
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			activity.startActivityForResult(intent, 15002);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
