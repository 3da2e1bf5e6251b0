package com.e1c.mobile;

import com.e1c.mobile.huawei.MapImpl;
import com.e1c.mobile.huawei.Utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's native engine under Robolectric: shadows, named in
 * robolectric.properties, answer the module's native methods, each recording its call in calls. As
 * on a device, the engine is loaded with the App activity: before one has been created, a native
 * call throws UnsatisfiedLinkError.
 */
public class Engine {
	public static final List<String> calls = new ArrayList<>();

	static void record(String call) {
		if (App.sActivity == null)
			throw new UnsatisfiedLinkError("The engine is loaded with the App activity");
		calls.add(call);
	}

	@Implements(className = "com.e1c.mobile.huawei.GeofenceTools", isInAndroidSdk = false)
	public static class GeofenceToolsShadow {
		@Implementation
		protected static void NativeOnOperationFinished(long nativeHandle, boolean result) {
			record("NativeOnOperationFinished(" + nativeHandle + ", " + result + ")");
		}
	}

	@Implements(value = MapImpl.class, isInAndroidSdk = false)
	public static class MapImplShadow extends ShadowActivity {
		@Implementation
		protected void NativeOnFinish(long nativePointer) {
			record("NativeOnFinish(" + nativePointer + ")");
		}
	}

	@Implements(value = Utils.class, isInAndroidSdk = false)
	public static class UtilsShadow {
		@Implementation
		protected static void NativeProcessNotification(String base, String text, String title, String data, boolean local, boolean inactive) {
			record("NativeProcessNotification(" + base + ", " + text + ", " + title + ", " + data + ", " + local + ", " + inactive + ")");
		}
	}
}
