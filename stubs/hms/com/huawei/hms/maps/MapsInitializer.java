package com.huawei.hms.maps;

import android.content.Context;

/** Stand-in for HMS Maps' initializer: the plain map needs no set-up. */
public class MapsInitializer {
	public static void initialize(Context context) {
	}
}
