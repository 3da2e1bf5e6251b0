/*
 * Integer codes for three notification channel kinds. channelName maps each code to its name, and
 * any other code throws a NullPointerException through throw null.
 */
package com.e1c.mobile.huawei;

abstract public class ChannelKind {
	public final static int Default = 1;
	public final static int EcsMessages = 2;
	public final static int EcsCalls = 3;

	public static String channelName(int channelType) {
		switch (channelType) {
			case Default:
				return "Default";
			case EcsMessages:
				return "EcsMessages";
			case EcsCalls:
				return "EcsCalls";
		}
		throw null;
	}
}
