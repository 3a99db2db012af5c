/*
 * Performs blocking HTTP GET and POST requests and hands the response text to caller-supplied
 * callbacks. A process-wide instance, created on the first getInstance call, owns a single-thread
 * scheduled executor that callers can use to run the httpRunnable tasks it builds. Each task
 * dispatches to requestGet or requestPost by its type string. Both request methods open the
 * connection, add headers, then share getResponse, which reads a 200 body (gzip, deflate or plain)
 * and reports any other status or read failure to the error listener. Success callbacks run
 * synchronously on whichever thread executed the request.
 */
package com.ly.adpoymer.http;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.ly.adpoymer.util.CryptoUtil;
import com.ly.adpoymer.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;

public class HttpConnect {
	private Context context;
	/**
	 * A single worker thread, so tasks submitted here execute one at a time.
	 */
	private ScheduledExecutorService scheduler;
	private static HttpConnect mHttpConnect;

	private HttpConnect(Context context) {
		this.context = context;
		scheduler = Executors.newSingleThreadScheduledExecutor();
	}

	public static final String POST = "post";
	public static final String GET = "get";

	/**
	 * Lazily creates the shared instance; the Context from the first call is kept and later
	 * arguments are ignored.
	 */
	public static HttpConnect getInstance(Context context) {
		if (mHttpConnect == null)
			mHttpConnect = new HttpConnect(context);
		return mHttpConnect;
	}

	public final ScheduledExecutorService getScheduler() {
		return scheduler;
	}

	/**
	 * Only builds the task; nothing is sent until its run method is called, e.g. by submitting it
	 * to getScheduler().
	 */
	public httpRunnable getHttpRunable(String url, String type,
			Map<String, String> parms, Map<String, String> headerParms,
			String[] sign, Response.Listener reponseListener,
			Response.ErrorListener errorListener) {
		return new httpRunnable(url, type, parms, headerParms, sign,
				reponseListener, errorListener);

	}

	public class httpRunnable implements Runnable {

		private String type;
		private String url;
		private Map<String, String> parms;
		private Map<String, String> headerParms;
		private Response.Listener reponseListener;
		private Response.ErrorListener errorListener;
		private String[] sign;

		public httpRunnable(String url, String type, Map<String, String> parms,
				Map<String, String> headerParms, String[] sign,
				Response.Listener reponseListener,
				Response.ErrorListener errorListener) {
			this.url = url;
			this.parms = parms;
			this.type = type;
			this.headerParms = headerParms;
			this.reponseListener = reponseListener;
			this.errorListener = errorListener;
			this.sign = sign;
		}

		@Override
		public final void run() {
			// The type is compared case-sensitively to "post" or "get"; any other value makes run
			// do nothing, and a null type throws NullPointerException.
			if (type.equals(HttpConnect.POST)) {
				requestPost(url, parms, headerParms, sign, errorListener, reponseListener);
			} else if (type.equals(HttpConnect.GET)) {
				// GET ignores parms and sign, so any query values must already be part of url.
				requestGet(url, headerParms, errorListener, reponseListener);
			}
		}

	}

	/**
	 * Returns the response body, or null after reporting to errorListener; responseListener is
	 * invoked only for a non-null body.
	 */
	public String requestGet(String path, Map<String, String> headParms,
			Response.ErrorListener errorListener, Response.Listener responseListener) {
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(path);
			// For an https URL, openConnection yields an HttpsURLConnection, so the cast matches
			// the scheme.
			if (path.startsWith("https://")) {
				urlConnection = (HttpsURLConnection) url.openConnection();
			} else {
				urlConnection = (HttpURLConnection) url.openConnection();
			}
			urlConnection.setDoInput(true);
			urlConnection.setRequestMethod("GET");
			urlConnection.setUseCaches(false);
			// 15 s limits for both connecting and each read; a timeout raises an exception handled
			// by the catch below.
			urlConnection.setConnectTimeout(15000);
			urlConnection.setReadTimeout(15000);
			if (headParms != null && headParms.size() > 0) {
				Iterator<Map.Entry<String, String>> it = headParms.entrySet()
						.iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> entry = it.next();
					// addRequestProperty appends rather than replaces, so a key already set on the
					// connection keeps its earlier value as well.
					urlConnection.addRequestProperty(entry.getKey(),
							entry.getValue());
				}
			}
			// path is reused to hold the body; a non-200 status yields null here without reaching
			// the catch block.
			path = getResponse(urlConnection, errorListener);
		} catch (Exception e) {
			Log.w("Adpoymer","Caught Exception in PingUrlRunnable ");
			errorListener.onErrorResponse("Caught Exception in PingUrlRunnable " + path);
			path = null;
		} finally {
			if (urlConnection != null) {
				try {
					urlConnection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// A failure was reported to the error listener and leaves path null.
		if (path != null) {
			responseListener.onResponse(path);
		}
		LogUtil.i("request result "+path);
		return path;
	}

	/**
	 * Sends the Base64 of parms' "cp" value as the request body. parms must contain "cp" and sign
	 * must have at least two elements; otherwise the exception escapes before the try block and no
	 * listener is called.
	 */
	public String requestPost(String path, Map<String, String> parms,
			Map<String, String> headParms, String[] sign,
			Response.ErrorListener errorListener, Response.Listener responListener) {
		HttpURLConnection urlConnection = null;
		URL url = null;
		byte[] entity;
		StringBuffer params = getRequestData(parms, "utf-8");
		CryptoUtil.encrypt(params.toString(), sign[1]);
		// NO_WRAP keeps the encoded body on one line without inserted newlines; getBytes uses the
		// platform default charset.
		entity = Base64.encode(parms.get("cp").getBytes(),
				Base64.NO_WRAP);
		try {
			url = new URL(path);
			if (path.startsWith("https://")) {
				urlConnection = (HttpsURLConnection) url.openConnection();
			} else {
				urlConnection = (HttpURLConnection) url.openConnection();
			}
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setUseCaches(false);
			// Shorter limits than GET: 5 s to connect, 10 s per read.
			urlConnection.setConnectTimeout(5000);
			urlConnection.setReadTimeout(10000);
			if (headParms != null && headParms.size() > 0) {
				for (Map.Entry<String, String> entry : headParms.entrySet()) {
					urlConnection.addRequestProperty(entry.getKey(),
							entry.getValue());
				}
			}
			// The body is written and the stream closed before getResponse reads the status, which
			// completes the exchange.
			DataOutputStream dos = new DataOutputStream(
					urlConnection.getOutputStream());
			dos.write(entity);
			dos.flush();
			dos.close();
			path = getResponse(urlConnection, errorListener);
	} catch (Exception e) {
			Log.w("Adpoymer","Caught Exception in PingUrlRunnable ");
			// The message includes the URL object, which is null if the URL constructor itself
			// failed.
			errorListener.onErrorResponse("Caught Exception in PingUrlRunnable " + url);
			path = null;
		} finally {
			if (urlConnection != null) {
				try {
					urlConnection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (path != null) {
			responListener.onResponse(path);
		}
		return path;
	}

	/**
	 * Reads the body only for status 200; readLine strips line terminators, so a body "a\nb" is
	 * returned as "ab". Any other status reports the code as text, e.g. "404", and returns null;
	 * read errors report the exception text.
	 */
	private static String getResponse(HttpURLConnection urlConnection,
			Response.ErrorListener errorListener) {
		String result = null;
		StringBuilder builder = new StringBuilder();
		try {
			InputStream inputStream = null;
			int responseCode = urlConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// Header values are compared exactly and case-sensitively against "gzip" and
				// "deflate"; anything else is read as uncompressed UTF-8 text.
				if (urlConnection.getHeaderField("Content-Encoding") != null
						&& urlConnection.getHeaderField("Content-Encoding")
								.equals("gzip")) {
					GZIPInputStream gzipInput = new GZIPInputStream(
							new BufferedInputStream(
									urlConnection.getInputStream()));
					InputStreamReader inReader = new InputStreamReader(
							gzipInput);
					BufferedReader bufReader = new BufferedReader(inReader);
					String line;
					while ((line = bufReader.readLine()) != null) {
						builder.append(line);
					}
					result = builder.toString();
					return result;
				} else if (urlConnection.getHeaderField("Content-Encoding") != null
						&& urlConnection.getHeaderField("Content-Encoding")
								.equals("deflate")) {
					// The whole deflate body is buffered in memory, then inflated in one pass by
					// getHttpByte.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[100];
					InputStream is = urlConnection.getInputStream();
					int read = 0;
					while ((read = is.read(buffer, 0, 100)) > 0) {
						baos.write(buffer, 0, read);
					}
					byte[] byteData = baos.toByteArray();
					inputStream = new ByteArrayInputStream(
							getHttpByte(byteData));
				}
				// Still null only when no recognised encoding was found.
				if (inputStream == null) {
					inputStream = urlConnection.getInputStream();
				}
				BufferedReader bufReader = new BufferedReader(
						new InputStreamReader(inputStream, Charset.forName(
								"UTF-8").name()));
				String line;
				while ((line = bufReader.readLine()) != null) {
					builder.append(line);
				}
				result = builder.toString();
				return result;
			} else {
				errorListener.onErrorResponse(responseCode+"");
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorListener.onErrorResponse(e.toString());
		}
		return result;
	}

	/**
	 * Builds "key=value&..." with values URL-encoded and keys left as is, e.g. {a="x y", b="1"}
	 * gives "a=x+y&b=1" in the map's iteration order. The trailing "&" is dropped; for an empty
	 * map that deletion throws, is caught, and an empty buffer is returned.
	 */
	public static StringBuffer getRequestData(Map<String, String> params,
			String encode) {
		StringBuffer stringBuffer = new StringBuffer();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				stringBuffer.append(entry.getKey()).append("=")
						.append(URLEncoder.encode(entry.getValue(), encode))
						.append("&");
			}
			stringBuffer.deleteCharAt(stringBuffer.length() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return stringBuffer;
	}

	/**
	 * Inflates zlib-wrapped data, as InflaterInputStream's default Inflater expects a zlib header,
	 * into a buffer presized to five times the input. On an IOException the bytes inflated so far
	 * are returned.
	 */
	public static byte[] getHttpByte(byte[] bt) {
		ByteArrayOutputStream outPutStream = new ByteArrayOutputStream(
				bt.length * 5);
		InflaterInputStream inflaterInputStream = new InflaterInputStream(
				new ByteArrayInputStream(bt));
		byte[] buffer = new byte[4096];
		try {
			int read = -1;
			while ((read = inflaterInputStream.read(buffer)) > 0) {
				outPutStream.write(buffer, 0, read);
			}
			outPutStream.close();
			inflaterInputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return outPutStream.toByteArray();
	}

}
