/*
 * Keeps pre-made and uploaded files in one in-memory map by key, fills it through Qiniu-style form
 * and resumable uploads that must carry a token signed with this instance's random secret, and
 * serves the files back over HTTP on 127.0.0.1.
 */
package com.obvetro.socialgram.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the cloud storage the app uploads to with the Qiniu SDK, and for the media hosts
 * (userResdomain, usResdomain, sharedomain) that serve the files back by key.
 * <ul>
 * <li>Upload tokens: {@code <accessKey>:<sign>:<policy>}, the policy signed with HMAC-SHA1;
 * uploads with a token this host did not sign, or past its deadline, are refused.</li>
 * <li>Form upload {@code POST /} (multipart: file, key, token, crc32) and resumable upload
 * ({@code /mkblk/{size}}, {@code /bput/{ctx}/{offset}}, {@code /mkfile/{size}/.../key/{b64}}).</li>
 * <li>{@code GET /{key}} serves the stored bytes (query ignored, Range supported);
 * {@code ?tusdk-face/detection} answers {@code {"data":<stored>}}.</li>
 * <li>A few solid-colour gift, ad and system images and pages are made at start.</li>
 * </ul>
 */
public class MediaHost {

	private static final String ACCESS_KEY = "standin";
	private static final String BUCKET = "socialgram";

	private final Map<String, byte[]> objects = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, ByteArrayOutputStream> blocks = new ConcurrentHashMap<String, ByteArrayOutputStream>();
	private final byte[] secret = new byte[20];
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;
	private String host;

	public MediaHost() {
		random.nextBytes(secret);
		int[] giftColours = {0xE53935, 0x8D6E63, 0xFFB300, 0xAB47BC, 0x29B6F6, 0x43A047};
		for (int i = 0; i < giftColours.length; i++) {
			objects.put("gift/" + (i + 1) + ".png", png(96, 96, giftColours[i]));
		}
		objects.put("ad/1.png", png(90, 160, 0x3949AB));
		objects.put("ad/3a.png", png(160, 60, 0x00897B));
		objects.put("ad/3b.png", png(160, 60, 0xF4511E));
		objects.put("ad/4.png", png(160, 90, 0x6D4C41));
		objects.put("sys/head.png", png(96, 96, 0x1E88E5));
		objects.put("sys/welcome.png", png(160, 90, 0xEC407A));
		page("ad/1.html", "Socialgram: what is new");
		page("ad/3a.html", "Socialgram: moments of the week");
		page("ad/3b.html", "Socialgram: VIP members see who likes them");
		page("ad/4.html", "Socialgram: send a gift to your match");
		page("sys/welcome.html", "Welcome to Socialgram");
		page("invite.html", "Join me on Socialgram");
		objects.put("app/socialgram.apk", "Socialgram update package".getBytes(StandardCharsets.UTF_8));
		page("h5/home.html", "Socialgram help and feedback");
		page("privacy_zh.html", "Socialgram privacy policy");
		page("eula_zh.html", "Socialgram user agreement");
	}

	int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(ApiServer.DAEMON));
		server.start();
		host = "http://127.0.0.1:" + server.getAddress().getPort();
		return server.getAddress().getPort();
	}

	void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** A new upload token for the bucket, valid for an hour. */
	String uploadToken() {
		JSONObject policy = Backend.obj("scope", BUCKET, "deadline", System.currentTimeMillis() / 1000 + 3600);
		String encoded = b64(policy.toString().getBytes(StandardCharsets.UTF_8));
		return ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
	}

	boolean exists(String key) {
		return objects.containsKey(key);
	}

	private boolean tokenValid(String token) {
		if (token == null) {
			return false;
		}
		String[] parts = token.split(":");
		// Only the access key, the signature and the deadline are checked, and the policy's scope
		// is never compared with the bucket or the upload key, unlike Qiniu, which refuses an
		// upload whose key falls outside the token's scope.
		if (parts.length != 3 || !parts[0].equals(ACCESS_KEY) || !parts[1].equals(sign(parts[2]))) {
			return false;
		}
		JSONObject policy = Backend.parse(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8));
		return policy.optLong("deadline") > System.currentTimeMillis() / 1000;
	}

	private String sign(String data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secret, "HmacSHA1"));
			return b64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (ex.getRequestMethod().equals("POST")) {
				byte[] body = read(ex.getRequestBody());
				if (path.equals("/")) {
					formUpload(ex, body);
				} else if (path.startsWith("/mkblk/")) {
					// The size in /mkblk/{size} is ignored in this stub, while Qiniu takes it as
					// the full size of the block, at most 4 MB.
					chunk(ex, newBlock(), body);
				} else if (path.startsWith("/bput/")) {
					String[] p = path.split("/");
					bput(ex, p[2], Long.parseLong(p[3]), body);
				} else if (path.startsWith("/mkfile/")) {
					mkfile(ex, path, new String(body, StandardCharsets.UTF_8));
				} else {
					error(ex, 404, "no such entry");
				}
			} else {
				serve(ex, path.substring(1), ex.getRequestURI().getRawQuery());
			}
		} catch (RuntimeException e) {
			error(ex, 400, String.valueOf(e.getMessage()));
		} finally {
			ex.close();
		}
	}

	private void formUpload(HttpExchange ex, byte[] body) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			error(ex, 400, "multipart form expected");
			return;
		}
		String boundary = type.substring(at + 9).replace("\"", "").split(";")[0].trim();
		Map<String, byte[]> fields = multipart(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1));
		String token = text(fields.get("token"));
		byte[] file = fields.get("file");
		if (!tokenValid(token)) {
			error(ex, 401, "bad token");
			return;
		}
		if (file == null) {
			error(ex, 400, "file is missing");
			return;
		}
		String crc = text(fields.get("crc32"));
		if (crc != null && Long.parseLong(crc.trim()) != crc32(file, 0, file.length)) {
			error(ex, 406, "crc32 not match");
			return;
		}
		String key = text(fields.get("key"));
		store(ex, key, file);
	}

	private String newBlock() {
		byte[] id = new byte[12];
		random.nextBytes(id);
		StringBuilder ctx = new StringBuilder();
		for (byte b : id) {
			ctx.append(String.format("%02x", b));
		}
		blocks.put(ctx.toString(), new ByteArrayOutputStream());
		return ctx.toString();
	}

	private void bput(HttpExchange ex, String ctx, long offset, byte[] body) throws IOException {
		ByteArrayOutputStream block = blocks.get(ctx);
		if (block == null || block.size() != offset) {
			error(ex, 701, "block or offset does not match");
			return;
		}
		chunk(ex, ctx, body);
	}

	/** Appends a chunk to its block and answers the block's state as the SDK reads it. */
	private void chunk(HttpExchange ex, String ctx, byte[] body) throws IOException {
		if (!tokenValid(upToken(ex))) {
			blocks.remove(ctx);
			error(ex, 401, "bad token");
			return;
		}
		ByteArrayOutputStream block = blocks.get(ctx);
		block.write(body);
		long crc = crc32(body, 0, body.length);
		uploadReply(ex, 200, Backend.obj("ctx", ctx, "checksum", Long.toHexString(crc), "crc32", crc,
				"offset", block.size(), "host", host));
	}

	private void mkfile(HttpExchange ex, String path, String body) throws IOException {
		if (!tokenValid(upToken(ex))) {
			error(ex, 401, "bad token");
			return;
		}
		String[] p = path.split("/");
		long size = Long.parseLong(p[2]);
		String key = null;
		// Only the key segment is read, so mimeType, fname and custom-variable segments, which
		// Qiniu applies to the stored file, are skipped here.
		for (int i = 3; i + 1 < p.length; i += 2) {
			if (p[i].equals("key")) {
				key = new String(Base64.getUrlDecoder().decode(p[i + 1]), StandardCharsets.UTF_8);
			}
		}
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		for (String ctx : body.trim().split(",")) {
			ByteArrayOutputStream block = blocks.get(ctx.trim());
			if (block == null) {
				error(ex, 701, "unknown ctx");
				return;
			}
			block.writeTo(file);
		}
		if (file.size() != size) {
			error(ex, 400, "size does not match");
			return;
		}
		for (String ctx : body.trim().split(",")) {
			blocks.remove(ctx.trim());
		}
		store(ex, key, file.toByteArray());
	}

	private void store(HttpExchange ex, String key, byte[] data) throws IOException {
		// The hash is the CRC32 in hex followed by the length in hex, unlike Qiniu, whose hash is
		// the SHA-1-based etag of the content.
		String hash = Long.toHexString(crc32(data, 0, data.length)) + Integer.toHexString(data.length);
		if (key == null || key.isEmpty()) {
			key = hash;
		}
		objects.put(key, data);
		uploadReply(ex, 200, Backend.obj("key", key, "hash", hash));
	}

	private static String upToken(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		return auth != null && auth.startsWith("UpToken ") ? auth.substring(8).trim() : null;
	}

	private void error(HttpExchange ex, int status, String message) throws IOException {
		uploadReply(ex, status, Backend.obj("error", message));
	}

	private void uploadReply(HttpExchange ex, int status, JSONObject body) throws IOException {
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
	}

	/**
	 * The query is ignored except for face detection, so image-processing queries such as Qiniu's
	 * imageView2 get the stored bytes unchanged here, not a processed image.
	 */
	private void serve(HttpExchange ex, String key, String query) throws IOException {
		byte[] data = objects.get(key);
		if (query != null && query.startsWith("tusdk-face/detection")) {
			byte[] bytes = Backend.obj("data", data != null).toString().getBytes(StandardCharsets.UTF_8);
			send(ex, 200, "application/json", bytes, 0, bytes.length);
			return;
		}
		if (data == null && key.contains(".html/")) {
			data = html("Socialgram: " + key.substring(0, key.indexOf(".html/")));
		}
		if (data == null) {
			send(ex, 404, "text/plain", new byte[0], 0, 0);
			return;
		}
		String type = contentType(key);
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && data.length > 0) {
			String[] r = range.substring(6).split(",")[0].split("-", 2);
			long start;
			long end;
			if (r[0].isEmpty()) {
				start = Math.max(0, data.length - Long.parseLong(r[1].trim()));
				end = data.length - 1;
			} else {
				start = Long.parseLong(r[0].trim());
				end = r[1].trim().isEmpty() ? data.length - 1 : Math.min(Long.parseLong(r[1].trim()), data.length - 1);
			}
			if (start >= data.length || start > end) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				send(ex, 416, type, new byte[0], 0, 0);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
			send(ex, 206, type, data, (int) start, (int) (end - start + 1));
			return;
		}
		send(ex, 200, type, data, 0, data.length);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data, int offset, int length) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, length == 0 ? -1 : length);
		ex.getResponseBody().write(data, offset, length);
	}

	private static String contentType(String key) {
		String lower = key.toLowerCase();
		if (lower.endsWith(".mp4")) {
			return "video/mp4";
		} else if (lower.endsWith(".mp3")) {
			return "audio/mpeg";
		} else if (lower.endsWith(".amr")) {
			return "audio/amr";
		} else if (lower.endsWith(".webp")) {
			return "image/webp";
		} else if (lower.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		String type = URLConnection.guessContentTypeFromName(lower);
		return type != null ? type : "application/octet-stream";
	}

	/** The parts of a multipart/form-data body by field name. */
	private static Map<String, byte[]> multipart(byte[] body, byte[] delimiter) {
		Map<String, byte[]> fields = new HashMap<String, byte[]>();
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			if (next < 0 || start > body.length) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int nameAt = headers.indexOf("name=\"");
			if (nameAt >= 0) {
				String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
				byte[] value = new byte[next - 2 - (headerEnd + 4)];
				System.arraycopy(body, headerEnd + 4, value, 0, value.length);
				fields.put(name, value);
			}
			at = next;
		}
		return fields;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String text(byte[] value) {
		return value == null ? null : new String(value, StandardCharsets.UTF_8);
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static long crc32(byte[] data, int offset, int length) {
		CRC32 crc = new CRC32();
		crc.update(data, offset, length);
		return crc.getValue();
	}

	private static String b64(byte[] data) {
		return Base64.getUrlEncoder().encodeToString(data);
	}

	private void page(String key, String title) {
		objects.put(key, html(title));
	}

	private static byte[] html(String title) {
		return ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>")
				.getBytes(StandardCharsets.UTF_8);
	}

	/** A PNG of one solid colour. */
	static byte[] png(int width, int height, int rgb) {
		byte[] rows = new byte[height * (width * 3 + 1)];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int at = y * (width * 3 + 1) + 1 + x * 3;
				rows[at] = (byte) (rgb >> 16);
				rows[at + 1] = (byte) (rgb >> 8);
				rows[at + 2] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(rows);
		deflater.finish();
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!deflater.finished()) {
			zipped.write(buffer, 0, deflater.deflate(buffer));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
		byte[] header = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
		putInt(header, 0, width);
		putInt(header, 4, height);
		chunk(out, "IHDR", header);
		chunk(out, "IDAT", zipped.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] all = new byte[data.length + 4];
		System.arraycopy(type.getBytes(StandardCharsets.ISO_8859_1), 0, all, 0, 4);
		System.arraycopy(data, 0, all, 4, data.length);
		byte[] length = new byte[4];
		putInt(length, 0, data.length);
		byte[] crc = new byte[4];
		putInt(crc, 0, (int) crc32(all, 0, all.length));
		out.write(length, 0, 4);
		out.write(all, 0, all.length);
		out.write(crc, 0, 4);
	}

	private static void putInt(byte[] to, int at, int value) {
		to[at] = (byte) (value >>> 24);
		to[at + 1] = (byte) (value >>> 16);
		to[at + 2] = (byte) (value >>> 8);
		to[at + 3] = (byte) value;
	}
}
