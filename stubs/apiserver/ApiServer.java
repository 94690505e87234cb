package apiserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's API server (the real one can't be had), on loopback, answering in the app's JSON shape
 * {"success","code","message","data"} from each request's own values:
 * appVersion/auth/getVersion (the latest version published to it; 204 with no body while there is none),
 * user/auth/refreshToken (a new token for a token it issued, code 531 otherwise),
 * logisticsCostPay|cardPay/wxPrePay (WeChat pay params made for that order and token) and
 * logisticsCostPay|cardPay/zfbPrePay (the url of its pay page for that order; 531 for an unknown token).
 * It is a billing stand-in: nothing it answers says paid. Other GET paths get a plain page.
 */
public class ApiServer {

	public static final String WX_APP_ID = "wx_stand_in";

	private final HttpServer server;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private volatile Map<String, String> version;

	private ApiServer(HttpServer server) {
		this.server = server;
	}

	public static ApiServer start() throws IOException {
		final ApiServer api = new ApiServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
		api.server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				api.handle(exchange);
			}
		});
		api.server.start();
		return api;
	}

	// the server_url setting for the app
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public String issueToken() {
		String token = UUID.randomUUID().toString();
		tokens.add(token);
		return token;
	}

	// a null versionNum withdraws it
	public void publishVersion(String versionNum, String versionDesc, String downloadUrl) {
		if (versionNum == null) {
			version = null;
			return;
		}
		Map<String, String> latest = new LinkedHashMap<String, String>();
		latest.put("fVersionNum", versionNum);
		latest.put("fVersionDesc", versionDesc);
		latest.put("fDownloadUrl", downloadUrl);
		version = latest;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		if (!"POST".equals(exchange.getRequestMethod())) {
			String order = exchange.getRequestURI().getQuery();
			send(exchange, 200, "text/html", path.equals("zfbPay")
					? "<html><body>支付宝支付：" + order + "，待支付</body></html>"
					: "<html><body>" + path + "</body></html>");
			return;
		}
		Map<String, String> params = form(exchange.getRequestBody());
		String token = params.get("token");
		Object answer;
		if (path.equals("appVersion/auth/getVersion")) {
			answer = version == null ? null : answer(true, "200", version);
		} else if (path.equals("user/auth/refreshToken")) {
			answer = token != null && tokens.remove(token) ? answer(true, "200", one("newToken", issueToken())) : answer(false, "531", null);
		} else if (path.matches("(logisticsCostPay|cardPay)/(wx|zfb)PrePay")) {
			String order = params.get("odrId");
			if (token == null || !tokens.contains(token)) {
				answer = answer(false, "531", null);
			} else if (order == null) {
				answer = answer(false, "400", null);
			} else {
				answer = answer(true, "200", one("payInfo", path.endsWith("wxPrePay") ? wxPayInfo(order, token) : url() + "zfbPay?odrId=" + URLEncoder.encode(order, "UTF-8")));
			}
		} else {
			send(exchange, 404, "text/plain", "");
			return;
		}
		if (answer == null) {
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		} else {
			send(exchange, 200, "application/json", new Gson().toJson(answer));
		}
	}

	private String wxPayInfo(String order, String token) {
		Map<String, String> pay = new LinkedHashMap<String, String>();
		pay.put("appid", WX_APP_ID);
		pay.put("partnerid", "stand_in_partner");
		pay.put("prepayid", "wx_prepay_" + order);
		pay.put("package", "Sign=WXPay");
		pay.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
		pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		pay.put("sign", md5(pay.toString() + token));
		return new Gson().toJson(pay);
	}

	private static Map<String, Object> answer(boolean success, String code, Object data) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("success", success);
		answer.put("code", code);
		answer.put("message", success ? "成功" : code.equals("531") ? "token失效" : "参数错误");
		answer.put("data", data);
		return answer;
	}

	private static Map<String, String> one(String key, String value) {
		Map<String, String> data = new HashMap<String, String>();
		data.put(key, value);
		return data;
	}

	private static Map<String, String> form(InputStream body) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = body.read(buffer)) != -1; ) {
			bytes.write(buffer, 0, n);
		}
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : bytes.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static String md5(String text) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
