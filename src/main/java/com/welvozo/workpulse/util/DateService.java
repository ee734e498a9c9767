package com.welvozo.workpulse.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers. Server timestamps are GMT in the form "yyyy-MM-dd'T'HH:mm:ss"; display texts use
 * the device time zone.
 */
public class DateService {

	private static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	/**
	 * True when the token expiry (epoch milliseconds) has been reached.
	 */
	public static boolean isAuthTokenExpired(long expiryMillis) {
		return System.currentTimeMillis() >= expiryMillis;
	}

	/**
	 * The device time zone id, e.g. "Europe/Berlin".
	 */
	public static String getDeviceTimeZone() {
		return TimeZone.getDefault().getID();
	}

	/**
	 * Parses a GMT server timestamp. Never null for non-null input: text that does not parse
	 * gives the epoch, so it sorts as oldest.
	 */
	public static Date getDateFromString(String date) {
		Date result = parseGMT(date);
		return result != null ? result : new Date(0);
	}

	/**
	 * Local date and time for a note line, e.g. "10 Dec 2026 03:00 PM". Never null.
	 */
	public static String convertGMTTODateTimeNOTE(Context context, String date) {
		return format(date, "dd MMM yyyy hh:mm a");
	}

	/**
	 * Readable local date and time, e.g. "Dec 10, 2026 03:00 PM". Does not use the context.
	 */
	public static String convertGMTTODateTimeUserReadableFormat(Context context, String date) {
		return format(date, "MMM dd, yyyy hh:mm a");
	}

	/**
	 * Time text for list rows: the local time for today's items, else the date.
	 */
	public static String convertGMTTODeviceDefaultTime(Context context, String date) {
		Date parsed = parseGMT(date);
		if (parsed == null) {
			return date == null ? "" : date;
		}
		Calendar then = Calendar.getInstance();
		then.setTime(parsed);
		Calendar now = Calendar.getInstance();
		if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
			return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(parsed);
		}
		return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(parsed);
	}

	/** Current device date. */
	public static String getDate() {
		return new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(new Date());
	}

	/** Current device time. */
	public static String getTime() {
		return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date());
	}

	/** Current device date and time. */
	public static String getCurrentDate() {
		return new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.getDefault()).format(new Date());
	}

	private static String format(String date, String pattern) {
		Date parsed = parseGMT(date);
		if (parsed == null) {
			return date == null ? "" : date;
		}
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(parsed);
	}

	/**
	 * Parses "yyyy-MM-dd'T'HH:mm:ss" (or with a space for 'T'); any fraction or zone suffix is
	 * ignored. Returns null when the text does not parse.
	 */
	private static Date parseGMT(String date) {
		if (date == null) {
			return null;
		}
		String text = date.trim().replace(' ', 'T');
		if (text.length() > 19) {
			text = text.substring(0, 19);
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(SERVER_FORMAT, Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			sdf.setLenient(false);
			return sdf.parse(text);
		} catch (Exception e) {
			return null;
		}
	}
}
