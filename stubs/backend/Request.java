package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement of the app's backend: one request as a task sees it, its path after the host
 * (such as mobile/user_login.json) and its form fields, sent form-urlencoded or as multipart
 * form data. Files sent in a multipart body are stored before the task runs (Upload.url).
 */
public class Request {
	public final String path;
	public final Map<String, String> fields = new LinkedHashMap<String, String>();
	public final Map<String, Upload> files = new LinkedHashMap<String, Upload>();

	public static class Upload {
		public String name;
		public String filename;
		public String contentType;
		public byte[] bytes;
		/** Where the server serves the file back, set when it is stored. */
		public String url;
	}

	public Request(String path) {
		this.path = path;
	}

	/** The field's value, or null when it was not sent. */
	public String get(String name) {
		return fields.get(name);
	}

	/** The field's value, or otherwise when it was not sent. */
	public String get(String name, String otherwise) {
		String value = fields.get(name);
		return value == null ? otherwise : value;
	}

	/** The field's value; a missing or empty field refuses the task. */
	public String need(String name) throws Fail {
		String value = fields.get(name);
		if (value == null || value.length() == 0)
			throw new Fail("缺少参数：" + name);
		return value;
	}

	public int number(String name, int otherwise) {
		try {
			return Integer.parseInt(fields.get(name).trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	/** The part of all that start and length (size when not sent) pick. */
	public <T> List<T> page(List<T> all, int size) {
		int start = Math.min(Math.max(number("start", 0), 0), all.size());
		return new ArrayList<T>(all.subList(start, start + Math.min(Math.max(number("length", size), 0), all.size() - start)));
	}

	public Upload file(String name) {
		return files.get(name);
	}

	/** Reads the fields of a query string and of a body of the given content type. */
	public static Request parse(String path, String query, String contentType, InputStream in)
			throws IOException {
		Request request = new Request(path);
		if (query != null)
			request.readUrlEncoded(query);
		byte[] body = readAll(in);
		String type = contentType == null ? "" : contentType.toLowerCase();
		if (type.startsWith("multipart/"))
			request.readMultipart(body, parameter(contentType, "boundary"));
		else if (body.length > 0)
			request.readUrlEncoded(new String(body, StandardCharsets.UTF_8));
		return request;
	}

	private void readUrlEncoded(String text) throws IOException {
		for (String pair : text.split("&")) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	private void readMultipart(byte[] body, String boundary) throws IOException {
		if (boundary == null)
			throw new IOException("multipart body without boundary");
		byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, first, 0);
		if (at < 0)
			throw new IOException("multipart body without its boundary");
		at += first.length;
		// each part: CRLF, headers, CRLF CRLF, data, CRLF--boundary; the last boundary ends in "--"
		while (at + 1 < body.length && !(body[at] == '-' && body[at + 1] == '-')) {
			int headStart = at + 2;
			int dataStart = indexOf(body, headEnd, headStart);
			if (dataStart < 0)
				throw new IOException("multipart part without headers' end");
			int dataEnd = indexOf(body, next, dataStart + 4);
			if (dataEnd < 0)
				throw new IOException("multipart part without closing boundary");
			readPart(new String(body, headStart, dataStart - headStart, StandardCharsets.UTF_8),
					java.util.Arrays.copyOfRange(body, dataStart + 4, dataEnd));
			at = dataEnd + next.length;
		}
	}

	private void readPart(String headers, byte[] data) {
		String disposition = null;
		String type = null;
		for (String line : headers.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon < 0)
				continue;
			String name = line.substring(0, colon).trim().toLowerCase();
			if (name.equals("content-disposition"))
				disposition = line.substring(colon + 1);
			else if (name.equals("content-type"))
				type = line.substring(colon + 1).trim();
		}
		String name = parameter(disposition, "name");
		if (name == null)
			return;
		String filename = parameter(disposition, "filename");
		if (filename == null) {
			String charset = parameter(type, "charset");
			fields.put(name, new String(data, charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset)));
		} else {
			Upload upload = new Upload();
			upload.name = name;
			upload.filename = filename;
			upload.contentType = type == null ? "application/octet-stream" : type;
			upload.bytes = data;
			files.put(name, upload);
		}
	}

	/** The value of name=value or name="value" in a header value, or null. */
	static String parameter(String header, String name) {
		if (header == null)
			return null;
		for (String piece : header.split(";")) {
			int eq = piece.indexOf('=');
			if (eq < 0 || !piece.substring(0, eq).trim().equalsIgnoreCase(name))
				continue;
			String value = piece.substring(eq + 1).trim();
			if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
				value = value.substring(1, value.length() - 1);
			return value;
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
