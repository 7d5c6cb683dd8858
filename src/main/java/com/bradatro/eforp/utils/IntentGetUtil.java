/*
 * Builds a view Intent for a local file, taking the MIME type from the file name's last extension
 * through a fixed table, with a wildcard type when the extension is unknown.
 */
package com.bradatro.eforp.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** 按文件类型生成打开文件的Intent */
public class IntentGetUtil {

	/**
	 * Keys are lower-case extensions without the dot; it is filled once in the static block and
	 * only read afterwards.
	 */
	private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

	static {
		MIME_TYPES.put("doc", "application/msword");
		MIME_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		MIME_TYPES.put("xls", "application/vnd.ms-excel");
		MIME_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		MIME_TYPES.put("ppt", "application/vnd.ms-powerpoint");
		MIME_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		MIME_TYPES.put("pdf", "application/pdf");
		MIME_TYPES.put("txt", "text/plain");
		MIME_TYPES.put("html", "text/html");
		MIME_TYPES.put("htm", "text/html");
		MIME_TYPES.put("jpg", "image/jpeg");
		MIME_TYPES.put("jpeg", "image/jpeg");
		MIME_TYPES.put("png", "image/png");
		MIME_TYPES.put("gif", "image/gif");
		MIME_TYPES.put("apk", "application/vnd.android.package-archive");
		MIME_TYPES.put("zip", "application/zip");
		MIME_TYPES.put("rar", "application/x-rar-compressed");
	}

	public static Intent getIntent(File file) {
		String name = file.getName();
		// Only the last dot counts, so "a.tar.zip" looks up "zip"; a name without a dot gets no
		// type.
		int dot = name.lastIndexOf('.');
		String type = null;
		if (dot >= 0) {
			// Lower-cased with Locale.US, so "REPORT.PDF" maps to application/pdf whatever the
			// device language is.
			type = MIME_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.US));
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Lets the caller start it from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		return intent;
	}
}
