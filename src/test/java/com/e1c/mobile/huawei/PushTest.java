/*
 * Tests push tokens, notification posting, channels, the services check and the rating prompt
 * against HuaweiApiAvailability, HmsInstanceId and Robolectric's notification manager. Each test
 * starts with no recorded engine calls and no current activity in App.sActivity, so a message is
 * posted as a notification unless a test resumes an App. HMS Core is present only where a test
 * installs its package, and that decides whether the token service and the availability check
 * succeed.
 */
package com.e1c.mobile.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.e1c.mobile.App;
import com.e1c.mobile.Engine;
import com.huawei.hms.push.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Context context;

	@Before
	public void clearPlatform() {
		Engine.calls.clear();
		App.sActivity = null;
		context = RuntimeEnvironment.getApplication();
	}

	private void installHmsCore() {
		PackageInfo hmsCore = new PackageInfo();
		hmsCore.packageName = "com.huawei.hwid";
		shadowOf(context.getPackageManager()).installPackage(hmsCore);
	}

	private List<Notification> posted() {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private String stored() {
		// The token is kept in the notifications preferences under this key.
		return context.getSharedPreferences("notifications", 0).getString("hmsdevicepushtoken", null);
	}

	@Test
	public void pushTokenIsFetchedStoredAndKept() {
		assertFalse(DevicePushTokenGetter.hasPushToken(context));
		assertNull(DevicePushTokenGetter.getPushToken(context));
		installHmsCore();

		String token = DevicePushTokenGetter.getPushToken(context);
		// The value is HmsInstanceId's token plus the suffix ;104815162, and the same text is
		// stored.
		assertTrue(token, token.matches("\\w+;104815162"));
		assertEquals(token, stored());
		assertTrue(DevicePushTokenGetter.hasPushToken(context));

		shadowOf(context.getPackageManager()).deletePackage("com.huawei.hwid");
		// Once stored, the token is returned even without HMS Core; a null context gives null.
		assertEquals(token, DevicePushTokenGetter.getPushToken(context));
		assertNull(DevicePushTokenGetter.getPushToken(null));
	}

	@Test
	public void newTokenIsStored() {
		// A token from onNewToken is stored with the same suffix.
		Robolectric.setupService(PushNotificationReceiver.class).onNewToken("abc");
		assertEquals("abc;104815162", stored());
	}

	@Test
	public void messageWithoutEngineIsPostedWithPayload() {
		Robolectric.setupService(PushNotificationReceiver.class).onMessageReceived(
				new RemoteMessage("{\"text\": \"Order 5 is ready\", \"title\": \"Orders\", \"data\": \"order=5\", \"badge\": \"3\", \"sound\": \"default\"}"));

		Notification notification = posted().get(0);
		assertEquals("Order 5 is ready", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Orders", notification.extras.getString(Notification.EXTRA_TITLE));
		// The badge text 3 becomes the notification number, and with sound default the default
		// channel is used.
		assertEquals(3, notification.number);
		assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
		assertEquals("1c_mobile_channel_default", notification.getChannelId());
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(App.class.getName(), intent.getComponent().getClassName());
		// Tapping the notification opens App with the payload's data as an extra.
		assertEquals("order=5", intent.getStringExtra("data"));
	}

	@Test
	public void defaultSoundKeptBelowAndroidO() {
		// Below Android O there are no channels, so sound default is set on the notification as
		// DEFAULT_SOUND, together with lights and vibration.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
		Utils.showNotification(context, Map.of("text", "Hi", "sound", "default"));

		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE, posted().get(0).defaults);
	}

	@Test
	public void activeAppTakesMessageAndBackgroundAlsoPostsIt() {
		ActivityController<App> app = Robolectric.buildActivity(App.class).setup();
		Utils.showNotification(context, Map.of("text", "Hi", "base", "crm"));
		// A resumed App takes the message: it goes to the engine and no notification is posted.
		assertTrue(posted().isEmpty());

		app.pause();
		Utils.showNotification(context, Map.of("text", "Hi", "base", "crm", "localTitle", "NOTIFICATION_CHANNEL_NAME_CALLS"));
		Utils.showNotification(context, Map.of("text", "", "base", "crm"));

		// The empty-text call adds no engine call; the localTitle call shows Calls in the third
		// field and true in the last.
		assertEquals(List.of("NativeProcessNotification(crm, Hi, com.e1c.mobile.huawei, , false, false)",
				"NativeProcessNotification(crm, Hi, Calls, , false, true)"), Engine.calls);
		Notification notification = posted().get(0);
		// The two background calls post one notification between them; without a sound it goes to
		// the silent channel, and its intent carries no text extra.
		assertEquals(1, posted().size());
		assertEquals("1c_mobile_channel_silent", notification.getChannelId());
		assertNull(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("text"));
	}

	@Test
	public void ecsKindsGetTheirOwnChannels() {
		String conversation = "{\"conversationId\": \"0123456789abcdef0123456789abcdef\", \"x\": 1}";
		String conference = "{\"conferenceId\": \"0123456789abcdef0123456789abcdef\", \"x\": 1}";
		// conversationId in the data selects the messages channel, and conferenceId selects the
		// calls channel.
		Utils.showNotification(context, Map.of("text", "New message", "data", conversation));
		// The notification id comes from the clock, which Robolectric holds still.
		ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		Utils.showNotification(context, Map.of("text", "Call", "data", conference));

		assertEquals(Set.of("1c_mobile_channel_ecsmessages", "1c_mobile_channel_ecscalls"),
				posted().stream().map(Notification::getChannelId).collect(Collectors.toSet()));
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The channel is created with its visible name.
		assertEquals("Messages", manager.getNotificationChannel("1c_mobile_channel_ecsmessages").getName());
		// A custom sound is added to the channel id after an underscore, and a null sound adds
		// nothing.
		assertEquals("1c_mobile_channel_default_ding.mp3", Utils.getChannelId(ChannelKind.Default, "ding.mp3"));
		assertEquals("1c_mobile_channel_ecscalls", Utils.getChannelId(ChannelKind.EcsCalls, null));
	}

	@Test
	public void servicesAvailableOnlyWithHmsCore() {
		App app = Robolectric.buildActivity(App.class).setup().get();
		assertFalse(Utils.checkServices(app));
		installHmsCore();
		// checkServices follows whether the HMS Core package is installed.
		assertTrue(Utils.checkServices(app));
	}

	@Test
	public void ratingPromptStartsMarketComment() {
		App app = Robolectric.buildActivity(App.class).setup().get();
		Utils.showInputAppRate(app);
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		assertEquals("com.huawei.appmarket.intent.action.guidecomment", started.intent.getAction());
		assertEquals("com.huawei.appmarket", started.intent.getPackage());
		// The market's comment screen is started for a result, with request code 15002.
		assertEquals(15002, started.requestCode);
	}
}
