package app.database;

import android.content.Context;

import com.gov.in.R;
import com.velvaza.utils.AppConstants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP(S) calls made from background threads. Every failure, including a non-2xx status,
 * comes back as the failedtoconnect text instead of an exception.
 */
public class NetworkHelper {
	private static final NetworkHelper instance = new NetworkHelper();

	public static NetworkHelper getInstance() {
		return instance;
	}

	/**
	 * POST to an https URL; a null body is sent as an empty one.
	 */
	public String postData(Context context, String url, String body) {
		return request(context, url, "POST", body);
	}

	/**
	 * POST to an http URL; a null body is sent as an empty one.
	 */
	public String postJson(Context context, String url, String body) {
		return request(context, url, "POST", body);
	}

	/**
	 * GET, used for the time server, which answers with epoch milliseconds.
	 */
	public String getText(Context context, String url) {
		return request(context, url, "GET", null);
	}

	/**
	 * The offset in seconds saved by the last clock sync.
	 */
	public long getServerTimeOffset(Context context) {
		return AuthPushDbHelper.readStoredOffset(context);
	}

	private String request(Context context, String url, String method, String body) {
		HttpURLConnection connection = null;
		try {
			// https URLs get an HttpsURLConnection with the default SSL context.
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(AppConstants.TIMEOUT_MS);
			connection.setReadTimeout(AppConstants.TIMEOUT_MS);
			connection.setRequestMethod(method);
			if (method.equals("POST")) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				OutputStream out = connection.getOutputStream();
				out.write((body == null ? "" : body).getBytes("UTF-8"));
				out.close();
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				text.write(buffer, 0, read);
			}
			in.close();
			return text.toString("UTF-8").trim();
		} catch (Exception e) {
			return context.getString(R.string.failedtoconnect);
		} finally {
			if (connection != null) connection.disconnect();
		}
	}
}
