// Backend stand-in for the app's server (tests only): HTTPS :443 and HTTP :80 for every placeholder host.
// Keeps users, codes, avatars, records, plans and map/competition choices in memory; catalogue from data/catalogue.txt.
import com.sun.net.httpserver.*;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.*;
import java.util.concurrent.Executors;
import static java.nio.charset.StandardCharsets.*;

public class Server {
	static final String[] PROFILE = {"uid", "username", "password", "nickname", "state", "country", "province", "city",
			"gender", "birthday", "height", "weight", "distance", "interest", "settings", "level", "times", "runtime",
			"calories", "count", "image", "cover", "signature", "summary", "regdate", "timestamp", "photo", "email"};
	static final String[] RECORD = {"model", "runtime", "calories", "score", "datetime", "type", "serial", "distance",
			"steps", "sportdata", "datatype", "refid"};
	static final Map<String, Map<String, String>> users = new LinkedHashMap<>(); // uid -> profile
	static final Map<String, String> codes = new HashMap<>(); // email -> verification code sent
	static final Map<String, byte[]> avatars = new HashMap<>(), pngs = new HashMap<>();
	static final Map<Integer, Map<String, String>> records = new TreeMap<>(); // rid -> record
	static final Map<String, Plan> plans = new HashMap<>(); // uid -> current plan
	static final Map<String, List<String>> myMaps = new HashMap<>(); // uid -> collected map ids
	static final Map<String, Set<String>> applied = new HashMap<>(); // competition id -> uids
	static int nextUid = 10001, nextRid = 1001, nextPlan = 501, nextImg = 1;
	static final Random rnd = new Random();
	static Path data, override;
	static List<String[]> cat;

	static class Plan {
		String id, pid, lid; LocalDate start; Set<String> done = new HashSet<>();
	}

	public static void main(String[] a) throws Exception {
		data = Paths.get(a[0], "data", "catalogue.txt");
		override = Paths.get(a[0], "work", "catalogue.txt");
		char[] pw = "changeit".toCharArray();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(KeyStore.getInstance(Paths.get(a[0], "work", "keystore.p12").toFile(), pw), pw);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 64);
		s.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer x : new HttpServer[]{s, HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 64)}) {
			x.createContext("/", Server::serve);
			x.setExecutor(Executors.newCachedThreadPool());
			x.start();
		}
		log("listening on https 127.0.0.1:443 and http 127.0.0.1:80");
	}

	static void log(String s) {
		System.out.println(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").format(LocalDateTime.now()) + " " + s);
	}

	static void serve(HttpExchange x) throws IOException {
		int status = 200;
		byte[] out;
		String type = "application/json; charset=utf-8", shown;
		Map<String, String> p = new LinkedHashMap<>();
		try {
			byte[] body = x.getRequestBody().readAllBytes(), file = null;
			String ct = x.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/form-data")) file = part(body, ct.substring(ct.indexOf("boundary=") + 9));
			else form(new String(body, UTF_8), p);
			form(x.getRequestURI().getRawQuery(), p); // query wins over body
			String path = x.getRequestURI().getPath();
			String k = path.substring(path.lastIndexOf('/') + 1).replace(".php", "") + "." + p.getOrDefault("method", "");
			Object r;
			synchronized (Server.class) {
				cat = load();
				r = handle(k, p, file);
			}
			if (r == null) {
				status = 404;
				r = o("err", "unknown request");
			}
			if (r instanceof byte[]) {
				out = (byte[]) r;
				type = out.length > 3 && out[1] == 'P' ? "image/png" : (out[0] & 0xff) == 0xff ? "image/jpeg" : "application/vnd.android.package-archive";
				shown = "<" + out.length + " bytes>";
			} else out = (shown = json(r)).getBytes(UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = (shown = json(o("err", e.toString()))).getBytes(UTF_8);
		}
		if (p.containsKey("password")) p.put("password", "***");
		shown = shown.replaceAll("\"password\":\"[^\"]*\"", "\"password\":\"***\"");
		log(x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Host") + x.getRequestURI().getPath() + " " + p
				+ " -> " + status + " " + (shown.length() > 300 ? shown.substring(0, 300) + "..." : shown));
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = x.getResponseBody()) {
			os.write(out);
		}
	}

	// form body or query: k=v&k=v, values URL-decoded as UTF-8 (raw when not decodable)
	static void form(String s, Map<String, String> p) {
		if (s == null) return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			p.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
		}
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	// the bytes of the multipart part named "file"
	static byte[] part(byte[] b, String boundary) {
		String s = new String(b, ISO_8859_1);
		int n = s.indexOf("name=\"file\""), i = n < 0 ? -1 : s.indexOf("\r\n\r\n", n), j = i < 0 ? -1 : s.indexOf("\r\n--" + boundary, i);
		return j < 0 ? null : Arrays.copyOfRange(b, i + 4, j);
	}

	// the catalogue; kinds given in the override file replace those of the data file
	static List<String[]> load() throws IOException {
		List<String[]> l = new ArrayList<>(), o = new ArrayList<>();
		read(data, l);
		if (Files.exists(override)) read(override, o);
		for (String[] r : o) l.removeIf(x -> x[0].equals(r[0]));
		for (String[] r : o) if (r.length > 1) l.add(r);
		return l;
	}

	static void read(Path f, List<String[]> l) throws IOException {
		for (String s : Files.readAllLines(f, UTF_8))
			if (!s.isBlank() && !s.startsWith("#")) l.add(Arrays.stream(s.split("\\|", -1)).map(String::trim).toArray(String[]::new));
	}

	static List<String[]> rows(String kind) {
		List<String[]> l = new ArrayList<>();
		for (String[] r : cat) if (r[0].equals(kind)) l.add(r);
		return l;
	}

	static String[] row(String kind, int col, String v) {
		for (String[] r : rows(kind)) if (r.length > col && r[col].equals(v)) return r;
		return null;
	}

	static Object handle(String k, Map<String, String> p, byte[] file) throws IOException {
		String uid = p.getOrDefault("uid", ""), mid = p.getOrDefault("mid", "");
		Map<String, String> u = users.get(uid);
		switch (k) {
			case "user.login": {
				String name = p.getOrDefault("username", "");
				u = byName(name);
				if (u == null) return o("err", email(name) ? "2" : "4");
				if (!u.get("password").equals(p.get("password"))) return o("err", "3");
				u.put("times", "" + (i(u.get("times")) + 1));
				return profile(u);
			}
			case "smtp.register": {
				String name = p.getOrDefault("username", "").trim(), pw = p.getOrDefault("password", "");
				if (!email(name)) return o("code", "1100");
				if (pw.length() < 6 || pw.length() > 16) return o("code", "1101");
				if (byName(name) != null) return o("code", "1102");
				u = new LinkedHashMap<>();
				for (String f : PROFILE) u.put(f, "");
				String id = "" + nextUid++;
				String[] kv = {"uid", id, "username", name, "password", pw, "email", name, "state", "1", "country", "1",
						"province", "295", "city", "10000", "gender", "0", "birthday", "1990-01-01", "height", "170",
						"weight", "60", "level", "1", "times", "0", "image", "0.png", "photo", "0.png",
						"regdate", LocalDate.now().toString(), "timestamp", "" + System.currentTimeMillis() / 1000};
				for (int i = 0; i < kv.length; i += 2) u.put(kv[i], kv[i + 1]);
				users.put(id, u);
				Map<String, Object> r = profile(u);
				r.put("newuser", 1);
				return o("result", List.of(r));
			}
			case "smtp.getverify": {
				String mail = p.getOrDefault("email", "");
				if (!email(mail)) return o("code", "2");
				if (byName(mail) == null) return o("code", "1");
				String c = String.format("%06d", rnd.nextInt(1000000));
				codes.put(mail.toLowerCase(), c);
				log("verification code for " + mail + ": " + c);
				return o("code", "0", "data", c);
			}
			case "smtp.alter": {
				String mail = p.getOrDefault("email", ""), pw = p.getOrDefault("password", "");
				if (!email(mail)) return o("code", 3);
				if ((u = byName(mail)) == null) return o("code", 4);
				if (pw.length() < 6 || pw.length() > 16) return o("code", 2);
				if (codes.remove(mail.toLowerCase()) == null) return o("code", 1); // no code was sent
				u.put("password", pw);
				return o("code", 0);
			}
			case "user.savedetail": {
				if (u == null) return o("err", 2);
				String nick = p.get("nickname");
				if (nick != null) {
					if (nick.isBlank() || nick.length() > 32) return o("err", 12);
					for (Map<String, String> x : users.values())
						if (x != u && x.get("nickname").equalsIgnoreCase(nick.trim())) return o("err", 13);
					u.put("nickname", nick.trim());
				}
				for (String f : new String[]{"gender", "birthday", "height", "weight", "signature"})
					if (p.containsKey(f)) u.put(f, p.get(f));
				String js = p.get("json");
				if (js != null && js.matches("(?s).*\"settings\"\\s*:\\s*\".*\".*"))
					u.put("settings", js.replaceAll("(?s).*\"settings\"\\s*:\\s*\"(.*?)\".*", "$1"));
				Map<String, Object> r = new LinkedHashMap<>();
				for (String f : new String[]{"birthday", "gender", "height", "nickname", "image", "signature", "weight", "settings"})
					r.put(f, u.get(f));
				return r;
			}
			case "user.saveimage": {
				if (u == null) return o("err", "2");
				if (file == null || file.length == 0) return o("err", "5");
				String name = "u" + uid + "_" + nextImg++ + ".jpg";
				avatars.put(name, file);
				u.put("image", name);
				u.put("photo", name);
				return o("image", name);
			}
			case "user.loadimage": case "device.loadimage": case "group.loadevent": case "plan.image": {
				String n = p.getOrDefault("image", p.getOrDefault("photo", ""));
				if (n.isEmpty()) n = p.getOrDefault("model", "");
				return avatars.containsKey(n) ? avatars.get(n) : png(n);
			}
			case "version.": {
				String[] v = rows("version").isEmpty() ? null : rows("version").get(0);
				if (p.containsKey("download")) return v == null ? null : apk(v[1]);
				if (v == null || !"sunny".equals(p.get("name"))) return o("err", "1");
				return o("version", v[1], "update", v[2], "date", v[3], "file", "sunny.apk");
			}
			case "plan.select": {
				List<Object> l = new ArrayList<>();
				for (String[] r : rows("plan")) l.add(o("id", r[1], "name", r[2], "image", r[3], "type", r[4]));
				return l.isEmpty() ? List.of(o("code", 1000)) : l;
			}
			case "plan.selevel": {
				List<Object> l = new ArrayList<>();
				for (String[] r : rows("level")) if (r[1].equals(p.get("pid"))) l.add(o("id", r[2], "name", r[3], "summary", r[4]));
				return l.isEmpty() ? List.of(o("code", 1000)) : l;
			}
			case "plan.detail": {
				if (u == null) return o("code", 1001);
				Plan pl = plans.get(uid);
				Map<String, Object> r = pl == null ? null : plan(pl.id, pl.pid, pl.lid, pl.start, pl);
				return r == null ? o("code", 1000) : r;
			}
			case "plan.training": {
				if (u == null) return o("code", 1001);
				String d = p.getOrDefault("datetime", "").trim();
				LocalDate start;
				try {
					start = LocalDate.parse(d.substring(0, Math.min(10, d.length())));
				} catch (Exception e) {
					return o("code", 1002);
				}
				Plan pl = new Plan();
				pl.id = "1".equals(p.get("state")) ? "" + nextPlan : "0";
				pl.pid = p.get("pid");
				pl.lid = p.get("lid");
				pl.start = start;
				Map<String, Object> r = plan(pl.id, pl.pid, pl.lid, start, pl.id.equals("0") ? null : pl);
				if (r == null) return o("code", 1002);
				if (!pl.id.equals("0")) {
					nextPlan++;
					plans.put(uid, pl);
				}
				return r;
			}
			case "plan.finish": {
				if (u == null) return o("code", 1001);
				Plan pl = plans.get(uid);
				Map<String, Object> r = pl == null ? null : plan(pl.id, pl.pid, pl.lid, pl.start, pl);
				if (r == null) return o("code", 1000);
				String d = p.getOrDefault("datetime", "").trim();
				d = d.substring(0, Math.min(10, d.length()));
				for (Object t : (List<?>) r.get("task"))
					if (((Map<?, ?>) t).get("t").equals(d)) {
						pl.done.add(d);
						return o("code", 0);
					}
				return o("code", 1004); // no task that day
			}
			case "plan.revokePlan":
				if (u == null) return o("code", 1001);
				return o("code", plans.remove(uid) == null ? 1000 : 0);
			case "device.getdetail": {
				String[] d = row("device", 1, p.getOrDefault("model", ""));
				return d == null ? o("err", "1") : o("model", d[1], "url", d[5], "image", d[4], "name", d[2],
						"manufacturer", d[3], "remark", d[6], "params", d[7]);
			}
			case "record.save": {
				String dt = p.getOrDefault("datetime", "");
				if (u == null || dt.isEmpty() || !p.getOrDefault("runtime", "").matches("\\d+") || !p.getOrDefault("steps", "").matches("\\d+"))
					return o("rid", "", "err", "21");
				for (Map<String, String> r : records.values()) // the same run sent again
					if (r.get("uid").equals(uid) && r.get("datetime").equals(dt)) return o("rid", r.get("rid"), "err", "0");
				Map<String, String> r = new LinkedHashMap<>();
				String rid = "" + nextRid++, m = p.getOrDefault("mid", "");
				if (m.isEmpty()) m = p.getOrDefault("mapid", "");
				r.put("rid", rid);
				r.put("uid", uid);
				r.put("mid", m.isEmpty() ? "0" : m);
				for (String f : RECORD) r.put(f, p.getOrDefault(f, ""));
				if (r.get("refid").isEmpty()) r.put("refid", "0");
				String[] kv = {"mapid", r.get("mid"), "gid", "0", "state", "1", "device", r.get("model"), "freetime", "0",
						"count", "1", "timestamp", "" + System.currentTimeMillis() / 1000};
				for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
				records.put(Integer.valueOf(rid), r);
				return o("rid", rid, "err", "0");
			}
			case "record.sync": {
				List<String> l = new ArrayList<>();
				for (Map<String, String> r : records.values()) if (r.get("uid").equals(uid)) l.add(r.get("rid"));
				l.add("0"); // the app's readers skip the last id
				return o("count", "" + (l.size() - 1), "rids", String.join(",", l));
			}
			case "record.load": {
				String rid = p.getOrDefault("rid", "");
				if (!rid.isEmpty()) {
					Map<String, String> r = records.get(i(rid));
					return r == null || !r.get("uid").equals(uid) ? o("err", "31") : r;
				}
				List<Map<String, String>> l = new ArrayList<>();
				for (Map<String, String> r : records.values()) if (r.get("uid").equals(uid)) l.add(r);
				l.sort(Comparator.comparing((Map<String, String> r) -> r.get("datetime")).thenComparing(r -> i(r.get("rid"))).reversed());
				return page(new ArrayList<>(l), p);
			}
			case "record.delete": {
				Map<String, String> r = records.get(i(p.getOrDefault("rid", "")));
				if (r == null || !r.get("uid").equals(uid)) return o("err", "31");
				records.remove(i(r.get("rid")));
				return o("rid", r.get("rid"));
			}
			case "model.match": {
				List<Object> l = new ArrayList<>();
				for (String[] m : rows("map"))
					if (p.getOrDefault("type", "").isEmpty() || m[2].equals(p.get("type"))) l.add(map(m, false));
				return o("result", o("match", page(l, p)));
			}
			case "model.info": {
				String[] m = row("map", 1, mid);
				return o("result", o("info", m == null ? List.of() : List.of(map(m, true))));
			}
			case "model.point": {
				String[] m = row("map", 1, mid);
				return m == null ? o("message", "fail") : o("message", "成功", "result", o("points", List.of(o("data", m[8]))));
			}
			case "model.add": {
				if (u == null || row("map", 1, mid) == null) return o("msg", "add fail");
				List<String> l = myMaps.computeIfAbsent(uid, x -> new ArrayList<>());
				if (!l.contains(mid)) l.add(mid);
				return o("msg", "add success");
			}
			case "model.delete": {
				List<String> l = myMaps.get(uid);
				return o("msg", l != null && l.remove(mid) ? "delete success" : "delete fail");
			}
			case "model.sync": {
				List<String> l = new ArrayList<>(myMaps.getOrDefault(uid, List.of()));
				if (l.isEmpty()) return o("count", 0);
				l.add("0"); // two of the app's three readers skip the last id
				return o("count", l.size() - 1, "maps", String.join(",", l));
			}
			case "model.ranking": {
				String[] m = row("map", 1, mid);
				if (m == null) return o("code", 2);
				List<Map.Entry<String, Long>> b = board(mid, i(m[7]), true);
				List<Object> l = new ArrayList<>();
				String rank = "0";
				long rt = 0;
				for (int n = 0; n < b.size(); n++) {
					Map<String, String> x = users.get(b.get(n).getKey());
					l.add(o("uid", x.get("uid"), "rank", "" + (n + 1), "runtime", b.get(n).getValue(), "nickname", x.get("nickname"),
							"image", x.get("image"), "gender", x.get("gender"), "city", x.get("city")));
					if (x == u) {
						rank = "" + (n + 1);
						rt = b.get(n).getValue();
					}
				}
				Object me = o("rank", rank, "runtime", rt, "image", u == null ? "0.png" : u.get("image"),
						"gender", u == null ? "0" : u.get("gender"), "city", u == null ? "10000" : u.get("city"));
				return o("code", l.isEmpty() ? 1 : 0, "result", o("myself", List.of(me), "ranking", l));
			}
			case "model.score": {
				List<Map<String, String>> l = new ArrayList<>();
				for (Map<String, String> r : records.values()) if (r.get("uid").equals(uid) && r.get("mid").equals(mid)) l.add(r);
				l.sort(Comparator.comparing((Map<String, String> r) -> r.get("datetime")).reversed());
				List<Object> res = new ArrayList<>();
				for (Map<String, String> r : l) res.add(o("runtime", i(r.get("runtime")), "datetime", r.get("datetime"), "distance", i(r.get("distance"))));
				return o("message", "success", "result", page(res, p));
			}
			case "model.matchs": case "model.mine": {
				List<Object> l = new ArrayList<>();
				for (String[] c : rows("match")) {
					boolean in = applied(c[1]).contains(uid);
					if (in || k.equals("model.matchs")) l.add(match(c, in));
				}
				return page(l, p);
			}
			case "model.apply": {
				String[] c = row("match", 1, mid);
				if (u == null) return o("err", 3);
				if (c == null) return o("err", 2);
				if (i(c[4]) < 0) return o("err", 4); // over
				return o("err", applied(mid).add(uid) ? 0 : 1);
			}
			case "model.rank": {
				String[] c = row("match", 1, mid);
				if (c == null) return o("err", 1);
				List<Map.Entry<String, Long>> b = board(mid, i(c[7]), "2".equals(c[5]));
				List<Object> l = new ArrayList<>();
				Set<String> ranked = new HashSet<>();
				Map<String, Object> me = null;
				for (int n = 0; n < b.size(); n++) {
					Map<String, Object> e = person(b.get(n).getKey(), n + 1, b.get(n).getValue());
					e.put("state", 1);
					l.add(e);
					ranked.add(b.get(n).getKey());
					if (b.get(n).getKey().equals(uid)) me = person(uid, n + 1, b.get(n).getValue());
				}
				for (String a : applied(mid))
					if (!ranked.contains(a)) {
						Map<String, Object> e = person(a, 0, 0);
						e.put("state", 0);
						l.add(e);
					}
				return o("myself", List.of(me != null ? me : person(uid, 0, 0)), "ranking", page(l, p));
			}
		}
		return null;
	}

	static boolean email(String s) {
		return s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	static Map<String, String> byName(String name) {
		for (Map<String, String> u : users.values()) if (u.get("username").equalsIgnoreCase(name.trim())) return u;
		return null;
	}

	// the profile as login and register return it; totals come from the user's records
	static Map<String, Object> profile(Map<String, String> u) {
		long d = 0, t = 0, n = 0;
		double c = 0;
		for (Map<String, String> r : records.values())
			if (r.get("uid").equals(u.get("uid"))) {
				d += i(r.get("distance"));
				t += i(r.get("runtime"));
				c += dbl(r.get("calories"));
				n++;
			}
		Map<String, Object> r = new LinkedHashMap<>(u);
		r.put("distance", "" + d);
		r.put("runtime", "" + t);
		r.put("calories", String.format(Locale.ROOT, "%.1f", c));
		r.put("count", "" + n);
		return r;
	}

	static int i(String s) {
		return (int) dbl(s);
	}

	static double dbl(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static Map<String, Object> o(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static List<Object> page(List<Object> l, Map<String, String> p) {
		int s = Math.max(0, i(p.getOrDefault("start", "0"))), n = p.containsKey("length") ? i(p.get("length")) : l.size();
		return s >= l.size() ? List.of() : l.subList(s, Math.min(l.size(), s + Math.max(0, n)));
	}

	// a plan built by rule from its level; pl == null gives the preview (no states)
	static Map<String, Object> plan(String id, String pid, String lid, LocalDate start, Plan pl) {
		String[] p = row("plan", 1, pid), lv = row("level", 2, lid);
		if (p == null || lv == null || !lv[1].equals(pid)) return null;
		String[] sp = lv[7].split(",");
		int weeks = i(lv[5]), min = i(lv[9]), n = 0;
		double km = 0;
		List<Object> tasks = new ArrayList<>();
		String end = "";
		for (int w = 0; w < weeks; w++)
			for (String d : lv[6].split(",")) {
				StringJoiner v = new StringJoiner(",");
				double sum = 0;
				for (String s : sp) {
					double x = dbl(s) + 0.5 * w;
					sum += x;
					v.add(String.format(Locale.ROOT, "%.1f", x));
				}
				int time = min + 5 * w;
				km += sum / sp.length * time / 60;
				end = start.plusDays(7 * w + i(d)).toString();
				Map<String, Object> t = o("t", end, "name", "Week " + (w + 1) + ", run " + ++n,
						"signature", time + " min in steps of " + v + " km/h", "v", v.toString(), "p", lv[8], "time", "" + time);
				// 0 a day reached and not done, 1 done; days after today carry no state (not started yet)
				if (pl != null && !LocalDate.parse(end).isAfter(LocalDate.now())) t.put("state", pl.done.contains(end) ? "1" : "0");
				tasks.add(t);
			}
		Map<String, Object> r = o("id", id, "name", p[2], "level", lv[3], "image", p[3], "type", p[4], "training", "" + weeks,
				"distance", String.format(Locale.ROOT, "%.1f", km), "endtime", end, "count", "" + n);
		if (pl != null) r.put("state", "0");
		r.put("task", tasks);
		return r;
	}

	static Map<String, Object> map(String[] m, boolean info) {
		int hot = 0, member = 0;
		for (Map<String, String> r : records.values()) if (r.get("mid").equals(m[1])) hot++;
		for (List<String> l : myMaps.values()) if (l.contains(m[1])) member++;
		Map<String, Object> r = o("mid", i(m[1]), "name_cn", m[4], "name_en", m[3], "image", m[5], "mtype", i(m[6]),
				"value", i(m[7]), "type", i(m[2]), "member", member);
		if (info) r.put("data", m[8]);
		else r.put("hot", hot);
		return r;
	}

	static Set<String> applied(String mid) {
		return applied.computeIfAbsent(mid, x -> new LinkedHashSet<>());
	}

	static Map<String, Object> match(String[] c, boolean in) {
		LocalDate s = LocalDate.now().plusDays(i(c[3])), e = LocalDate.now().plusDays(i(c[4])), now = LocalDate.now();
		return o("mid", i(c[1]), "name", c[2], "starttime", s + " 00:00:00", "endtime", e + " 23:59:59",
				"state", now.isBefore(s) ? 0 : now.isAfter(e) ? 2 : 1, "type", i(c[5]), "image", c[6],
				"member", applied(c[1]).size(), "value", i(c[7]), "bool", in ? 1 : 0);
	}

	static Map<String, Object> person(String uid, int rank, long res) {
		Map<String, String> u = users.getOrDefault(uid, Map.of());
		return o("rank", rank > 0 ? (Object) rank : "--", "res", res, "uid", i(uid), "nickname", u.getOrDefault("nickname", ""),
				"gender", i(u.getOrDefault("gender", "0")), "image", u.getOrDefault("image", "0.png"));
	}

	// best result per user on a map or competition: fastest run of at least `need` m, or longest run
	static List<Map.Entry<String, Long>> board(String mid, int need, boolean byTime) {
		Map<String, Long> best = new HashMap<>();
		for (Map<String, String> r : records.values())
			if (r.get("mid").equals(mid) && (!byTime || i(r.get("distance")) >= need))
				best.merge(r.get("uid"), (long) i(r.get(byTime ? "runtime" : "distance")), byTime ? Math::min : Math::max);
		List<Map.Entry<String, Long>> l = new ArrayList<>(best.entrySet());
		Comparator<Map.Entry<String, Long>> c = Map.Entry.comparingByValue();
		l.sort(byTime ? c : c.reversed());
		return l;
	}

	// a small solid-colour PNG, colour by name
	static byte[] png(String name) throws IOException {
		byte[] b = pngs.get(name);
		if (b != null) return b;
		BufferedImage im = new BufferedImage(96, 72, BufferedImage.TYPE_INT_RGB);
		int c = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.9f);
		for (int y = 0; y < 72; y++) for (int x = 0; x < 96; x++) im.setRGB(x, y, c);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(im, "png", o);
		pngs.put(name, b = o.toByteArray());
		return b;
	}

	static byte[] apk(String version) {
		byte[] t = ("sunny " + version + " stand-in package\n").getBytes(UTF_8), b = new byte[64 * 1024];
		for (int i = 0; i < b.length; i++) b[i] = t[i % t.length];
		return b;
	}

	// JSON text, non-ASCII escaped (the app decodes replies with the platform charset)
	static String json(Object v) {
		if (v == null) return "null";
		if (v instanceof Number || v instanceof Boolean) return v.toString();
		StringJoiner j;
		if (v instanceof Map) {
			j = new StringJoiner(",", "{", "}");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) j.add(json(e.getKey().toString()) + ":" + json(e.getValue()));
			return j.toString();
		}
		if (v instanceof Collection) {
			j = new StringJoiner(",", "[", "]");
			for (Object x : (Collection<?>) v) j.add(json(x));
			return j.toString();
		}
		StringBuilder b = new StringBuilder("\"");
		for (char c : v.toString().toCharArray())
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		return b.append('"').toString();
	}
}
