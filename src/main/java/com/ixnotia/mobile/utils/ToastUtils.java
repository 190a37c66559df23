package com.ixnotia.mobile.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 用于替换 {@link android.widget.Toast#makeText(Context, CharSequence, int)}
 * 的担忧
 * 
 */
public class ToastUtils {
	/**
	 * One shared Toast, so a new call replaces the visible text instead of queueing another toast.
	 * It keeps the application Context of the first call.
	 */
	private static Toast toast;

	/**
	 * 显示时间较短的 Toast
	 */
	public static void show(Context context, CharSequence text) {
		if (toast == null) {
			System.out.println(text + "Toast");
			toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		} else {
			// setText changes only the text, so the duration is set again for every later call.
			toast.setText(text);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	/**
	 * 显示时间较短的 Toast
	 */
	public static void show(Context context, int resId) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
		} else {
			toast.setText(resId);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	/**
	 * 显示时间较长的 Toast
	 */
	public static void showLong(Context context, CharSequence text) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG);
		} else {
			toast.setText(text);
			toast.setDuration(Toast.LENGTH_LONG);
		}
		toast.show();
	}

	/**
	 * 显示时间较长的 Toast
	 */
	public static void showLong(Context context, int resId) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_LONG);
		} else {
			toast.setText(resId);
			toast.setDuration(Toast.LENGTH_LONG);
		}
		toast.show();
	}

	/**
	 * 显示自定义时间的 Toast
	 */
	public static void show(Context context, CharSequence text, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), text, duration);
		} else {
			toast.setText(text);
			toast.setDuration(duration);
		}
		toast.show();
	}

	/**
	 * 显示自定义时间的 Toast
	 */
	public static void show(Context context, int resId, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), resId, duration);
		} else {
			toast.setText(resId);
			toast.setDuration(duration);
		}
		toast.show();
	}

	/**
	 * 隐藏 Toast
	 */
	public static void cancel() {
		if (toast != null) {
			toast.cancel();
		}
	}
}
