// Stand-in for the app's web API (api.example /tesou/api/v1/users/..., sp.example /thetesou/..., the licence page on sp.license.example): one HTTPS server,
// records in memory, what sp.example publishes (news, sale) read from a data file on each request.
// Run: java stubs/server/TesouServer.java <keystore.p12> <storepass> [port] [published data]   (default 127.0.0.1:443, stubs/server/news.json)
import com.sun.net.httpserver.*;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.*;

public class TesouServer {
	static final String KEY = "tesou-standin-k1";	// the engine stand-in's tesoueng.getKey()
	static final String API = "/tesou/api/v1/users/";
	static final String API_URL = "https://api.example" + API + "tesou/";
	static final int MAX_HISTORY = 50;
	static final long LIMIT_MS = 30L * 24 * 60 * 60 * 1000;	// a partner stays in the history 30 days after a reading
	static final String CODE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	static class Hist { long limit; boolean isNew; Hist(long l, boolean n) { limit = l; isNew = n; } }
	static class Rec {
		String uid, gameid, name = "", data, os, appVersion;
		int color;
		boolean sample;
		long time, updated;
		LinkedHashMap<String, Hist> history = new LinkedHashMap<>();	// partner gameid -> entry
	}

	static final Map<String, Rec> byUid = new HashMap<>();
	static final Map<String, Rec> byCode = new HashMap<>();
	static final SecureRandom rnd = new SecureRandom();
	// what sp.example publishes (news_msg per language, whether a sale runs): a data file, read on each request
	static String published = "stubs/server/news.json";

	public static void main(String[] a) throws Exception {
		int port = a.length > 2 ? Integer.parseInt(a[2]) : 443;
		if (a.length > 3) published = a[3];
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(a[0])) { ks.load(in, a[1].toCharArray()); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, a[1].toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		seed();
		HttpsServer srv = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		srv.setHttpsConfigurator(new HttpsConfigurator(ssl));
		srv.createContext("/", TesouServer::handle);
		srv.start();
		System.out.println("TesouServer listening on https://127.0.0.1:" + port);
	}

	static void seed() {
		String hand = "\"version\":300,\"tesou_type\":\"111\",\"status_simian\":0,\"num_marriage_lines\":1,\"fateline_strength\":2,"
			+ "\"finger_length\":[1,1,2,1,1],\"base_width\":602,\"base_height\":802,";
		String lines = "\"life_line\":[250,350,200,500,260,650],\"head_line\":[250,350,400,420,480,470],\"heart_line\":[180,300,330,280,500,300]";
		String json = "{\"version\":\"1.0.0\",\"name\":\"Sample\",\"kikite\":0,"
			+ "\"left\":{" + hand + "\"image_is_flipped\":0,\"out_line\":[100,700,80,300,300,80,520,300,500,700,100,700]," + lines + "},"
			+ "\"right\":{" + hand + "\"image_is_flipped\":1,\"out_line\":[502,700,522,300,302,80,82,300,102,700,502,700]," + lines + "}}";
		Rec r = new Rec();
		r.uid = "sample"; r.gameid = "SAMPLE"; r.name = "Sample"; r.sample = true;
		r.data = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
		byUid.put(r.uid, r); byCode.put(r.gameid, r);
	}

	static synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
		byte[] body = ex.getRequestBody().readAllBytes();
		String out;
		try {
			if (path.equals("/thetesou/news_msg/")) {
				Map<String, Object> data = published();
				out = write(data.getOrDefault(query(ex).getOrDefault("lang", "en"), data.get("en")));
			}
			else if (path.equals("/thetesou/tesou_license_android/sale.php")) out = write(Map.of("sale", Boolean.TRUE.equals(published().get("sale")) ? "1" : "0"));
			else if (path.equals("/thetesou/tesou_license_android/")) { reply(ex, 200, "text/html", licencePage(query(ex))); return; }
			else if (path.startsWith(API)) out = write(Map.of("data", aes(Cipher.ENCRYPT_MODE, write(api(path.substring(API.length()), body)))));
			else { reply(ex, 404, "{}"); return; }
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "{}");
			return;
		}
		reply(ex, 200, out);
	}

	static void reply(HttpExchange ex, int status, String s) throws IOException { reply(ex, status, "application/json", s); }

	static void reply(HttpExchange ex, int status, String type, String s) throws IOException {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(b); }
	}

	/**
	 * The licence page that InAppWindow shows (sp.license.example, ?status=<licence>&req=<licence the menu needs>):
	 * what the licence can still buy as item://<sku> links, and the restore link. Licence 0 buys the full version (10),
	 * or self reading (1) unless the menu needs 10; licence 1 buys the upgrade to 10.
	 */
	static String licencePage(Map<String, String> q) {
		int status = num(q.get("status"), 0), req = num(q.get("req"), -1);
		StringBuilder sb = new StringBuilder("<html><body>");
		if (status == 0) {
			sb.append("<p><a href=\"item://tesou_perfect\">Full version: every reading</a></p>");
			if (req < 10) sb.append("<p><a href=\"item://tesou_self\">Self reading: your own palm</a></p>");
		} else if (status == 1) sb.append("<p><a href=\"item://tesou_upgrade\">Upgrade to the full version</a></p>");
		else sb.append("<p>Every reading is unlocked.</p>");
		return sb.append("<p><a href=\"restore://purchases\">Restore purchases</a></p></body></html>").toString();
	}

	static int num(String s, int otherwise) {
		try { return Integer.parseInt(s); } catch (RuntimeException e) { return otherwise; }
	}

	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String query = ex.getRequestURI().getQuery();
		for (String kv : query == null ? new String[0] : query.split("&")) {
			String[] p = kv.split("=", 2);
			q.put(p[0], p.length > 1 ? p[1] : "");
		}
		return q;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> published() throws IOException {
		try (InputStream in = new FileInputStream(published)) {
			return (Map<String, Object>) new Json(new String(in.readAllBytes(), StandardCharsets.UTF_8)).parse();
		}
	}

	static Map<String, Object> ret(int r) { Map<String, Object> m = new LinkedHashMap<>(); m.put("ret", r); return m; }

	/** One users/... call: decrypted request in, answer object out (encrypted by the caller). */
	@SuppressWarnings("unchecked")
	static Map<String, Object> api(String op, byte[] body) {
		Map<String, Object> req;
		try {
			Object env = new Json(new String(body, StandardCharsets.UTF_8)).parse();
			req = (Map<String, Object>) new Json(aes(Cipher.DECRYPT_MODE, (String) ((Map<String, Object>) env).get("data"))).parse();
		} catch (Exception e) {
			return ret(-1);
		}
		String[] p = op.split("/", 2);
		String code = p.length > 1 ? p[1] : null;
		Object u = req.get("uid");
		Rec me = u instanceof String ? byUid.get(u) : null;
		long now = System.currentTimeMillis();
		if (p[0].equals("regist")) return regist(req, me, now);
		if (p[0].equals("tesou") && code != null) { Rec r = byCode.get(code); return r == null ? ret(-1) : record(r); }
		if (p[0].equals("sampletesou")) return record(byCode.get("SAMPLE"));
		if (me == null || me.sample) return ret(-1);
		Map<String, Object> m = ret(1);
		switch (p[0]) {
			case "mytesou":
				m = record(me);
				m.put("new_count", newCount(me, now));
				m.put("history_count", visible(me, now).size());
				return m;
			case "history": {
				List<Object> rows = new ArrayList<>();
				for (Map.Entry<String, Hist> e : visible(me, now))
					rows.add(Map.of("gameid", e.getKey(), "limit_time", e.getValue().limit, "new", e.getValue().isNew));
				m.put("total", rows.size()); m.put("api", API_URL); m.put("history_user", rows); m.put("max_history", MAX_HISTORY);
				return m;
			}
			case "newclear": {
				Hist h = code == null ? null : me.history.get(code);
				if (h != null) h.isNew = false;
				m.put("new_count", newCount(me, now));
				return m;
			}
			case "notify": {
				Rec partner = code == null ? null : byCode.get(code);
				if (partner == null) return ret(-1);
				if (partner.sample || partner == me) return m;
				partner.history.remove(me.gameid);
				partner.history.put(me.gameid, new Hist(now + LIMIT_MS, true));
				me.history.remove(partner.gameid);
				me.history.put(partner.gameid, new Hist(now + LIMIT_MS, false));
				return m;
			}
			case "name": {
				Object n = req.get("name");
				if (!(n instanceof String) || ((String) n).trim().isEmpty() || ((String) n).codePointCount(0, ((String) n).length()) > 20) return ret(2);
				me.name = (String) n;
				me.updated = now;
				m.put("name", me.name);
				return m;
			}
			case "color": {
				Object c = req.get("color");
				if (!(c instanceof Long) || (Long) c < 0 || (Long) c > 5) return ret(-1);
				me.color = (int) (long) (Long) c;
				return m;
			}
			case "delete":
				byUid.remove(me.uid); byCode.remove(me.gameid);
				for (Rec r : byUid.values()) r.history.remove(me.gameid);
				return m;
			case "info":
				if ("NEWCLR".equals(req.get("op"))) for (Hist h : me.history.values()) h.isNew = false;
				else if (!"NEWGET".equals(req.get("op"))) return ret(-1);
				m.put("new_count", newCount(me, now));
				return m;
		}
		return ret(-1);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> regist(Map<String, Object> req, Rec me, long now) {
		Object d = req.get("data");
		try {
			Map<String, Object> share = (Map<String, Object>) new Json(new String(Base64.getMimeDecoder().decode((String) d), StandardCharsets.UTF_8)).parse();
			if (!share.containsKey("kikite") || !(share.get("left") instanceof Map) || !(share.get("right") instanceof Map)) return ret(-1);
		} catch (Exception e) {
			return ret(-1);
		}
		Map<String, Object> m = ret(2);
		if (me == null || me.sample) {
			me = new Rec();
			do me.uid = UUID.randomUUID().toString(); while (byUid.containsKey(me.uid));
			do {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < 6; i++) sb.append(CODE_CHARS.charAt(rnd.nextInt(CODE_CHARS.length())));
				me.gameid = sb.toString();
			} while (byCode.containsKey(me.gameid));
			byUid.put(me.uid, me); byCode.put(me.gameid, me);
			m.put("ret", 1);
		}
		me.data = (String) d;
		if (req.get("name") instanceof String) me.name = (String) req.get("name");
		me.os = String.valueOf(req.get("os"));
		me.appVersion = String.valueOf(req.get("app_version"));
		me.time = req.get("time") instanceof Long ? (Long) req.get("time") : now;
		me.updated = now;
		m.put("uid", me.uid);
		return m;
	}

	static Map<String, Object> record(Rec r) {
		Map<String, Object> m = ret(1);
		m.put("data", r.data); m.put("name", r.name); m.put("gameid", r.gameid); m.put("color", r.color); m.put("sample", r.sample);
		return m;
	}

	/** Unexpired history entries whose partner still exists, newest first, at most MAX_HISTORY. */
	static List<Map.Entry<String, Hist>> visible(Rec r, long now) {
		r.history.entrySet().removeIf(e -> e.getValue().limit < now || !byCode.containsKey(e.getKey()));
		List<Map.Entry<String, Hist>> l = new ArrayList<>(r.history.entrySet());
		l.sort((x, y) -> Long.compare(y.getValue().limit, x.getValue().limit));
		return l.size() > MAX_HISTORY ? l.subList(0, MAX_HISTORY) : l;
	}

	static int newCount(Rec r, long now) {
		int n = 0;
		for (Map.Entry<String, Hist> e : visible(r, now)) if (e.getValue().isNew) n++;
		return n;
	}

	/** AES/CBC/PKCS5Padding, zero IV, Base64 without wrapping (decoded leniently). */
	static String aes(int mode, String s) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(new byte[16]));
		if (mode == Cipher.ENCRYPT_MODE) return Base64.getEncoder().encodeToString(c.doFinal(s.getBytes(StandardCharsets.UTF_8)));
		return new String(c.doFinal(Base64.getMimeDecoder().decode(s)), StandardCharsets.UTF_8);
	}

	/** Minimal JSON writer: Map, List, String, Number, Boolean, null. */
	static String write(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	static void write(StringBuilder sb, Object o) {
		if (o instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) { sb.append(sep); write(sb, e.getKey().toString()); sb.append(':'); write(sb, e.getValue()); sep = ","; }
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			String sep = "";
			for (Object v : (List<?>) o) { sb.append(sep); write(sb, v); sep = ","; }
			sb.append(']');
		} else if (o instanceof String) {
			sb.append('"');
			for (char c : ((String) o).toCharArray()) {
				if (c == '"' || c == '\\') sb.append('\\').append(c);
				else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
			sb.append('"');
		} else sb.append(o);
	}

	/** Minimal JSON reader: objects -> LinkedHashMap, arrays -> ArrayList, integers -> Long, other numbers -> Double. */
	static class Json {
		final String s; int i;
		Json(String s) { this.s = s; }

		Object parse() {
			Object v = value();
			ws();
			if (i != s.length()) throw new IllegalArgumentException("trailing text at " + i);
			return v;
		}

		void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

		char next() {
			ws();
			if (i >= s.length()) throw new IllegalArgumentException("unexpected end");
			return s.charAt(i);
		}

		void expect(char c) { if (next() != c) throw new IllegalArgumentException("expected " + c + " at " + i); i++; }

		Object value() {
			char c = next();
			if (c == '{') {
				i++;
				Map<String, Object> m = new LinkedHashMap<>();
				if (next() == '}') { i++; return m; }
				do { String k = string(); expect(':'); m.put(k, value()); } while (more('}'));
				return m;
			}
			if (c == '[') {
				i++;
				List<Object> l = new ArrayList<>();
				if (next() == ']') { i++; return l; }
				do l.add(value()); while (more(']'));
				return l;
			}
			if (c == '"') return string();
			for (String w : new String[] {"true", "false", "null"})
				if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
			int st = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
			String n = s.substring(st, i);
			if (n.isEmpty()) throw new IllegalArgumentException("bad value at " + st);
			return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
		}

		boolean more(char close) {
			char c = next();
			i++;
			if (c == ',') return true;
			if (c == close) return false;
			throw new IllegalArgumentException("expected , or " + close + " at " + (i - 1));
		}

		String string() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			while (true) {
				char c = s.charAt(i++);
				if (c == '"') return sb.toString();
				if (c != '\\') { sb.append(c); continue; }
				char e = s.charAt(i++);
				switch (e) {
					case 'b': sb.append('\b'); break;
					case 'f': sb.append('\f'); break;
					case 'n': sb.append('\n'); break;
					case 'r': sb.append('\r'); break;
					case 't': sb.append('\t'); break;
					case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
					default: sb.append(e);	// \" \\ \/
				}
			}
		}
	}
}
