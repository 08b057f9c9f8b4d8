/*
 * Static helpers used across the UI: toasts, an icon chosen by file extension, and opening files
 * with a viewer or the installer. They also turn IP text into an int, build and read hotspot names
 * that carry a user name, and turn face codes in chat text into image tags.
 */
package com.tj.feige.app.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.bridebex.AppInstaller;
import com.tj.feige.app.R;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

	/** Face icons; a face is written in text as ^name^, name being the drawable's name without "f_". */
	public static int[] iconResIds = { R.drawable.f_smile, R.drawable.f_laugh, R.drawable.f_cry, R.drawable.f_angry };

	/** Hotspots this app creates are named with this prefix and the user name. */
	private static final String TOKEN_PREFIX = "FG_";

	private static final Pattern EMOJI_PATTERN = Pattern.compile("\\^(\\w+)\\^");

	public static void showToast(Context context, String msg) {
		showToast(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	/**
	 * The type icon for a file, chosen by its extension.
	 */
	public static Bitmap getFileIconBitmap(Context context, String path) {
		String ext = FileUtils.getExtension(path).toLowerCase();
		int id = R.drawable.file_icon_default;
		// String.matches needs the whole extension to fit, so "jpg" matches but "jpgx" does not;
		// anything unmatched keeps the default icon.
		if (ext.matches("jpg|jpeg|png|bmp|gif")) {
			id = R.drawable.file_icon_image;
		} else if (ext.matches("mp3|wav|amr|ogg|wma|aac")) {
			id = R.drawable.file_icon_audio;
		} else if (ext.matches("mp4|3gp|avi|rmvb|mkv|wmv")) {
			id = R.drawable.file_icon_video;
		} else if (ext.equals("apk")) {
			id = R.drawable.file_icon_apk;
		} else if (ext.matches("txt|log|xml|html|doc|pdf")) {
			id = R.drawable.file_icon_text;
		}
		return BitmapFactory.decodeResource(context.getResources(), id);
	}

	/**
	 * Reads the public field of that name from the object's class.
	 */
	public static Object getFieldValue(Object obj, String name, Class type) throws Exception {
		// getField finds public fields only, inherited ones included. A missing name throws
		// NoSuchFieldException, and a value of another type throws ClassCastException.
		return type.cast(obj.getClass().getField(name).get(obj));
	}

	/**
	 * Opens the file with the viewer for its type; an APK goes to the installer.
	 */
	public static void openFile(Context context, String path) {
		File file = new File(path);
		String ext = FileUtils.getExtension(path).toLowerCase();
		if ("apk".equals(ext)) {
			AppInstaller.installApk(file, context);
			return;
		}
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The new-task flag lets a context that is not an activity, such as a service, start the
		// viewer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		context.startActivity(intent);
	}

	/** "a.b.c.d" as one int, a in the highest byte. */
	public static int ipToInt(String ip) {
		String[] parts = ip.split("\\.");
		int value = 0;
		for (int i = 0; i < 4; i++) {
			value = (value << 8) | Integer.parseInt(parts[i]);
		}
		return value;
	}

	/** The hotspot name that carries the user name. */
	public static String createToken(String userName) {
		return TOKEN_PREFIX + userName;
	}

	/** The user name a hotspot of this app carries, or "" for any other network. */
	public static String validateToken(String ssid) {
		// createToken("bob") gives "FG_bob", which this turns back into "bob"; null and the bare
		// prefix "FG_" both give "".
		if (ssid != null && ssid.startsWith(TOKEN_PREFIX) && ssid.length() > TOKEN_PREFIX.length()) {
			return ssid.substring(TOKEN_PREFIX.length());
		}
		return "";
	}

	/**
	 * Turns each ^name^ of a face icon into an image tag holding its resource id; other text stays.
	 */
	public static String replaceEmojis(String text) {
		if (text == null) {
			return "";
		}
		Matcher m = EMOJI_PATTERN.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String replacement = m.group();
			try {
				// The face's drawable id is looked up by reflection. A name with no f_ drawable
				// throws, and the empty catch leaves the matched text unchanged.
				int id = R.drawable.class.getField("f_" + m.group(1)).getInt(null);
				replacement = "<img src=\"" + id + "\"/>";
			} catch (Exception e) {
			}
			// quoteReplacement keeps any $ or \ in the replacement literal instead of letting them
			// be read as group references.
			m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
