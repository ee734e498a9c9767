package com.welvozo.workpulse.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * Device name and id sent when the device registers for push messages.
 */
public class DeviceUtil {

	/**
	 * Manufacturer and model, e.g. "Google Pixel 7".
	 */
	public static String getDeviceModelName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model != null && manufacturer != null && !model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
			model = manufacturer + " " + model;
		}
		if (model == null || model.length() == 0) {
			return "Android";
		}
		return Character.toUpperCase(model.charAt(0)) + model.substring(1);
	}

	/**
	 * A stable device id: ANDROID_ID, or a generated id kept in SharedPreferences when none is
	 * available.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0) {
			SharedPreferences preferences = context.getSharedPreferences("DeviceUtil", Context.MODE_PRIVATE);
			id = preferences.getString("device_id", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				preferences.edit().putString("device_id", id).apply();
			}
		}
		return id;
	}
}
