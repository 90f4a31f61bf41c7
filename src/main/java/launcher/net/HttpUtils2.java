package launcher.net;

import com.wellelor.parameter.util.HttpUtils;

public class HttpUtils2 {
	/**
	 * GETs url and gives the body, or "" when the request fails, so that the caller can retry.
	 */
	public static String get(String url) {
		String body = HttpUtils.doGet(url);
		return body == null ? "" : body;
	}
}
