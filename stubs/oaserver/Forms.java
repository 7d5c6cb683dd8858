/** 替身服务器的一部分: 表单和 multipart 解析 (part of the stand-in company OA server) */
package oaserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 请求参数的解析: 查询串/表单 (application/x-www-form-urlencoded) 和 multipart/form-data 里的文件.
 * (Part of the stand-in for the company OA server.)
 */
final class Forms {

	/** multipart 的一个文件部分 */
	static final class Part {
		final String name;
		final String contentType;
		final byte[] data;

		Part(String name, String contentType, byte[] data) {
			this.name = name;
			this.contentType = contentType;
			this.data = data;
		}
	}

	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final Pattern TYPE = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)");

	private Forms() {
	}

	/** "a=1&b=2" -> {a=1, b=2} (UTF-8) */
	static Map<String, String> urlencoded(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return into;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return into;
	}

	static Map<String, String> urlencoded(String raw) {
		return urlencoded(raw, new LinkedHashMap<String, String>());
	}

	/** multipart/form-data 请求体里带文件名的部分, 同名部分可重复 */
	static List<Part> files(byte[] body, String contentType) {
		List<Part> parts = new ArrayList<Part>();
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0) {
			return parts;
		}
		String boundary = contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			// "--" 紧跟分隔线表示结束
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headEnd = indexOf(body, blank, start);
			if (headEnd < 0) {
				break;
			}
			int end = indexOf(body, next, headEnd + 4);
			if (end < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			if (head.contains("filename=")) {
				Matcher name = NAME.matcher(head);
				Matcher type = TYPE.matcher(head);
				parts.add(new Part(name.find() ? name.group(1) : "", type.find() ? type.group(1).trim() : "",
						Arrays.copyOfRange(body, headEnd + 4, end)));
			}
			pos = end + 2;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
