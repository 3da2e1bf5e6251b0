package com.huawei.hms.api;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for HMS's availability check: 0 where HMS Core (package com.huawei.hwid) is installed,
 * else 1, the code for missing services.
 */
public class HuaweiApiAvailability {
	private static final HuaweiApiAvailability instance = new HuaweiApiAvailability();

	public static HuaweiApiAvailability getInstance() {
		return instance;
	}

	/**
	 * Checks installation only; unlike HMS, it never reports an outdated HMS Core.
	 */
	public int isHuaweiMobileServicesAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
			return 0;
		} catch (PackageManager.NameNotFoundException e) {
			return 1;
		}
	}

	public int isHuaweiMobileNoticeAvailable(Context context) {
		return isHuaweiMobileServicesAvailable(context);
	}
}
