/*
 * Holds the channel kinds in order. copyChannelTypes returns the first length entries and throws
 * if length is negative or above three.
 */
package com.e1c.mobile.huawei;

abstract public class ChannelTypes {

	public final static int[] channelTypes = { ChannelKind.Default, ChannelKind.EcsMessages, ChannelKind.EcsCalls };

	public static int[] copyChannelTypes(int length) {
		int[] ret = new int[length];
		System.arraycopy(channelTypes, 0, ret, 0, length);
		return ret;
	}
}
