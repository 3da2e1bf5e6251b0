/*
 * Gson type token that describes Map<String, String>, for generic deserialization.
 */
package com.e1c.mobile.huawei;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public final class StringMapTypeToken extends TypeToken<Map<String, String>> {
}
