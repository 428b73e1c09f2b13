/*
 * Stand-in for the afinal library (not served by any registry), written for this app.
 * Each request runs on its own thread over HttpURLConnection; the callback hears of it on the
 * main thread. When the system property weltetia.server is set (e.g. http://127.0.0.1:8765),
 * every request goes to that base, keeping the URL's path and query.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {

	private final Handler main = new Handler(Looper.getMainLooper());

	public void get(String url, AjaxCallBack<?> callBack) {
		send(url, null, null, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<?> callBack) {
		send(url, params == null ? new AjaxParams() : params, null, callBack);
	}

	public void download(String url, String target, AjaxCallBack<File> callBack) {
		send(url, null, new File(target), callBack);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void send(final String url, final AjaxParams params, final File target,
			final AjaxCallBack callBack) {
		main.post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			public void run() {
				try {
					final Object result = request(url, params, target, callBack);
					main.post(new Runnable() {
						public void run() {
							callBack.onSuccess(result);
						}
					});
				} catch (final HttpStatusException e) {
					fail(callBack, e, e.status);
				} catch (final IOException e) {
					fail(callBack, e, 0);
				}
			}
		}).start();
	}

	private void fail(final AjaxCallBack<?> callBack, final IOException e, final int status) {
		main.post(new Runnable() {
			public void run() {
				callBack.onFailure(e, status, String.valueOf(e.getMessage()));
			}
		});
	}

	private Object request(String url, AjaxParams params, File target, final AjaxCallBack<?> callBack)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(escape(redirect(url))).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try {
			if (params != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", params.getContentType());
				OutputStream out = conn.getOutputStream();
				params.writeTo(out);
				out.close();
			}
			int status = conn.getResponseCode();
			if (status >= 400) {
				throw new HttpStatusException(status, conn.getResponseMessage());
			}
			final long count = conn.getContentLengthLong();
			InputStream in = conn.getInputStream();
			OutputStream out;
			if (target != null) {
				target.getParentFile().mkdirs();
				out = new FileOutputStream(target);
			} else {
				out = new ByteArrayOutputStream();
			}
			try {
				byte[] buf = new byte[8192];
				long current = 0;
				long reported = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					current += n;
					long now = System.currentTimeMillis();
					if (callBack.isProgress() && now - reported >= callBack.getRate()) {
						reported = now;
						loading(callBack, count, current);
					}
				}
				if (callBack.isProgress()) {
					loading(callBack, count < 0 ? current : count, current);
				}
			} finally {
				in.close();
				out.close();
			}
			if (target != null) {
				return target;
			}
			return new String(((ByteArrayOutputStream) out).toByteArray(), StandardCharsets.UTF_8);
		} finally {
			conn.disconnect();
		}
	}

	private void loading(final AjaxCallBack<?> callBack, final long count, final long current) {
		main.post(new Runnable() {
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	/** The URL with its scheme and host replaced by the weltetia.server setting, when set. */
	static String redirect(String url) throws IOException {
		String base = System.getProperty("weltetia.server");
		if (base == null || base.isEmpty()) {
			return url;
		}
		URL u = new URL(url);
		String file = u.getFile();
		return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base)
				+ (file.isEmpty() ? "/" : file);
	}

	/** Percent-encodes, as UTF-8, the spaces and non-ASCII characters the app leaves in a URL. */
	private static String escape(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			if (b <= 0x20 || b == 0x7f) {
				sb.append('%').append(String.format("%02X", b & 0xff));
			} else {
				sb.append((char) b);
			}
		}
		return sb.toString();
	}

	private static class HttpStatusException extends IOException {
		final int status;

		HttpStatusException(int status, String message) {
			super("HTTP " + status + " " + message);
			this.status = status;
		}
	}
}
