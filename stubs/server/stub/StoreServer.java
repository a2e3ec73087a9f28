/*
 * The constructor reads the catalog once into maps and lists (products, tabs, sorts, gifts, ads,
 * messages), seeds the in-memory user, points and income records, and then starts the HTTP server
 * on a cached pool of daemon threads. handle routes each exchange: a POST body goes to answer, and
 * frame prefixes its XML reply with a format byte, while a GET gets a generated APK zip, a PNG
 * file or a catalog page; the exchange is closed afterwards whatever happened. answer is
 * synchronized, so the per-act handlers it switches to change comments, points, stock, orders and
 * SMS codes one request at a time, and it files each body under its act for received(). Handlers
 * build their replies with the X string builder, starting from atom, which adds the user id, the
 * state and, when asked, the score block; list replies are paged through pages and slice using the
 * catalog's pagesize.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 商店服务器的替身：本机运行和测试用，不是真正的商店服务器。
 * <p>
 * Stand-in for the app's store server, for local runs and tests. Plain JDK (com.sun.net.httpserver),
 * listening on 127.0.0.1 only. Every answer is computed from the request and one catalog file
 * (stubs/catalog.xml); what users do (comments, points, orders, stock, phone binding, user info) is
 * kept in memory for the life of one instance, so each {@link #start} begins afresh.
 * <ul>
 * <li>POST (any path, e.g. /store): the app's protocol. The action is the body's &lt;act&gt;; the reply is
 * 0x00 + UTF-8 XML, or 0x01 + a zlib stream of it when long (what StringUtil.Jzip reads). Its atom's
 * state is "1" when the request is good, "-3" for an unknown product (rsdetail), "0" otherwise.</li>
 * <li>GET /files/apk/&lt;product id&gt;.apk (or store-&lt;version&gt;.apk): a generated zip of exactly the
 * catalog's size, Range "bytes=N-" answered 206. GET /files/&lt;name&gt;.png: the PNGs in stubs/files/.
 * GET /page/help|about|member: the catalog's pages as plain HTML.</li>
 * <li>smsverifycode does not send an SMS: it prints the code on the console ({@link #lastSmsCode()}).</li>
 * </ul>
 * Standalone: {@code java stubs/server/stub/StoreServer.java [port=8089] [catalog=stubs/catalog.xml]}.
 */
public class StoreServer {

	final SimpleDateFormat STAMP = new SimpleDateFormat("yyyyMMddHHmmss");
	final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");
	final SimpleDateFormat MINUTE = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	final HttpServer http;
	final ExecutorService pool;
	final File files;
	final int pageSize;
	final String mds;
	final Element store;
	final List<String> hotwords = new ArrayList<String>();
	final Map<String, Element> pages = new HashMap<String, Element>();
	final Element nominate;
	final String disable;
	final List<Element> ftabs;
	final Map<String, Element> ctabs = new HashMap<String, Element>();
	final Map<String, Element> sorts = new LinkedHashMap<String, Element>();
	final Map<String, Product> products = new LinkedHashMap<String, Product>();
	final List<Element> ads;
	final List<Element> messages;
	final Map<String, Element> gifts = new LinkedHashMap<String, Element>();
	final List<Element> rules;

	// 运行中的状态（内存）
	final Map<String, List<String[]>> comments = new HashMap<String, List<String[]>>();
	final Map<String, Integer> softdowns = new HashMap<String, Integer>();
	final Set<String> delivered = new HashSet<String>();
	final Set<String> awarded = new HashSet<String>();
	final Map<String, Integer> stock = new HashMap<String, Integer>();
	final Map<String, String> user = new HashMap<String, String>();
	int points, total;
	final List<String[]> traces = new ArrayList<String[]>(); // type, date, title, size, orderid
	final Map<String, String[]> orders = new HashMap<String, String[]>(); // gift id, date, score, code
	final Map<String, String> smsCodes = new HashMap<String, String>();
	String lastSmsCode;
	final Map<String, List<String>> received = new HashMap<String, List<String>>();
	final Random random = new Random();

	static class Product {
		String id, name, maker, fee, pkg, versionName, date, icon, ad, sort, signature, desc;
		int score, versionCode, size, downloads, points;
		boolean widget;
		List<String> tabs, shots, recommend;
	}

	/**
	 * Starts a fresh server on 127.0.0.1:port (0 = any free port) with the given catalog file; the
	 * PNGs are read from the "files" folder next to it.
	 */
	public static StoreServer start(int port, File catalog) throws Exception {
		return new StoreServer(port, catalog);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		File catalog = new File(args.length > 1 ? args[1] : "stubs/catalog.xml");
		StoreServer server = start(port, catalog);
		System.out.println("[store] stand-in store server at " + server.url() + " (catalog " + catalog + ")");
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The URL the app posts to (its store.url). */
	public String url() {
		return "http://127.0.0.1:" + port() + "/store";
	}

	/** The code the last smsverifycode printed, in place of the SMS; null before any. */
	public synchronized String lastSmsCode() {
		return lastSmsCode;
	}

	/** While set, APK downloads wait until it is counted down (a slow download). */
	public volatile CountDownLatch holdApks;

	/** The request bodies received so far for one act, oldest first. */
	public synchronized List<String> received(String act) {
		List<String> l = received.get(act);
		return l == null ? new ArrayList<String>() : new ArrayList<String>(l);
	}

	private StoreServer(int port, File catalog) throws Exception {
		byte[] bytes = Files.readAllBytes(catalog.toPath());
		Element root = parse(new ByteArrayInputStream(bytes)).getDocumentElement();
		files = new File(catalog.getAbsoluteFile().getParentFile(), "files");
		pageSize = Integer.parseInt(root.getAttribute("pagesize"));
		mds = md5(new String(bytes, StandardCharsets.UTF_8));
		store = kid(root, "store");
		for (Element e : kids(root, "hotword"))
			hotwords.add(e.getTextContent().trim());
		for (Element e : kids(root, "page"))
			pages.put(e.getAttribute("name"), e);
		nominate = kid(root, "nominate");
		disable = text(root, "disable");
		ftabs = kids(root, "ftab");
		for (Element f : ftabs)
			for (Element c : kids(f, "ctab"))
				ctabs.put(c.getAttribute("cid"), c);
		for (Element e : kids(root, "sort"))
			sorts.put(e.getAttribute("id"), e);
		for (Element e : kids(root, "product")) {
			Product p = new Product();
			p.id = e.getAttribute("id");
			p.name = e.getAttribute("name");
			p.maker = e.getAttribute("maker");
			p.fee = e.getAttribute("fee");
			p.pkg = e.getAttribute("package");
			p.versionName = e.getAttribute("versionName");
			p.date = e.getAttribute("date");
			p.icon = e.getAttribute("icon");
			p.ad = e.getAttribute("ad");
			p.sort = e.getAttribute("sort");
			p.signature = e.getAttribute("signature");
			p.desc = text(e, "desc");
			p.score = Integer.parseInt(e.getAttribute("score"));
			p.versionCode = Integer.parseInt(e.getAttribute("versionCode"));
			p.size = Integer.parseInt(e.getAttribute("size"));
			p.downloads = Integer.parseInt(e.getAttribute("downloads"));
			p.points = e.hasAttribute("points") ? Integer.parseInt(e.getAttribute("points")) : 0;
			p.widget = "Y".equals(e.getAttribute("widget"));
			p.tabs = words(e.getAttribute("tabs"));
			p.shots = words(e.getAttribute("shots"));
			p.recommend = words(e.getAttribute("recommend"));
			List<String[]> l = new ArrayList<String[]>();
			for (Element c : kids(e, "comment"))
				l.add(new String[] { c.getAttribute("user"), c.getAttribute("score"), c.getTextContent().trim(), c.getAttribute("time") });
			comments.put(p.id, l);
			products.put(p.id, p);
		}
		ads = kids(root, "ad");
		messages = kids(root, "message");
		for (Element e : kids(root, "gift")) {
			gifts.put(e.getAttribute("id"), e);
			stock.put(e.getAttribute("id"), Integer.valueOf(e.getAttribute("stock")));
		}
		rules = kids(root, "rule");
		Element u = kid(root, "user");
		user.put("userid", u.getAttribute("id"));
		user.put("usericon", u.getAttribute("icon"));
		points = Integer.parseInt(u.getAttribute("points"));
		total = Integer.parseInt(u.getAttribute("total"));
		for (Element e : kids(u, "income"))
			traces.add(new String[] { "INCOME", e.getAttribute("date"), e.getAttribute("title"), e.getAttribute("size"), null });

		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "store-stub");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			if ("POST".equals(ex.getRequestMethod())) {
				byte[] xml = answer(readBody(ex)).getBytes(StandardCharsets.UTF_8);
				send(ex, 200, "application/octet-stream", frame(xml));
			} else if (!"GET".equals(ex.getRequestMethod())) {
				send(ex, 405, "text/plain", new byte[0]);
			} else if (path.startsWith("/files/apk/") && path.endsWith(".apk")) {
				apk(ex, path.substring("/files/apk/".length(), path.length() - 4));
			} else if (path.startsWith("/files/") && path.substring(7).matches("[A-Za-z0-9_.-]+")
					&& new File(files, path.substring(7)).isFile()) {
				send(ex, 200, "image/png", Files.readAllBytes(new File(files, path.substring(7)).toPath()));
			} else if (path.startsWith("/page/") && pages.containsKey(path.substring(6))) {
				Element p = pages.get(path.substring(6));
				String html = "<html><head><meta charset=\"utf-8\"><title>" + esc(p.getAttribute("title"))
						+ "</title></head><body><h3>" + esc(p.getAttribute("title")) + "</h3><p>"
						+ esc(p.getTextContent().trim()) + "</p></body></html>";
				send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			ex.getResponseBody().write(body);
	}

	/** Reads exactly Content-Length bytes (or to the end without it). */
	private static byte[] readBody(HttpExchange ex) throws IOException {
		String cl = ex.getRequestHeaders().getFirst("Content-Length");
		int limit = cl == null ? Integer.MAX_VALUE : Integer.parseInt(cl.trim());
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while (out.size() < limit && (n = in.read(buf, 0, Math.min(buf.length, limit - out.size()))) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** 0x00 + XML, or 0x01 + zlib(XML) for replies over 4 KB. */
	private static byte[] frame(byte[] xml) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (xml.length <= 4096) {
			out.write(0);
			out.write(xml, 0, xml.length);
		} else {
			out.write(1);
			Deflater d = new Deflater();
			d.setInput(xml);
			d.finish();
			byte[] buf = new byte[4096];
			while (!d.finished())
				out.write(buf, 0, d.deflate(buf));
			d.end();
		}
		return out.toByteArray();
	}

	private void apk(HttpExchange ex, String name) throws IOException {
		CountDownLatch hold = holdApks;
		try {
			if (hold != null)
				hold.await();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		int size = -1;
		if (products.containsKey(name))
			size = products.get(name).size;
		else if (name.equals("store-" + store.getAttribute("version")))
			size = Integer.parseInt(store.getAttribute("size"));
		if (size < 0) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		byte[] data = zip(Math.max(0, size - zip(0).length));
		String type = "application/vnd.android.package-archive";
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
		if (m == null || !m.matches()) {
			send(ex, 200, type, data);
			return;
		}
		long from = Long.parseLong(m.group(1));
		long to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
		if (from >= data.length || from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			send(ex, 416, type, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		send(ex, 206, type, Arrays.copyOfRange(data, (int) from, (int) to + 1));
	}

	/** A zip holding one stored entry of n zero bytes; its length grows by exactly n. */
	private static byte[] zip(int n) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(n + 256);
		ZipOutputStream zo = new ZipOutputStream(out);
		ZipEntry e = new ZipEntry("assets/placeholder.bin");
		byte[] data = new byte[n];
		CRC32 crc = new CRC32();
		crc.update(data);
		e.setMethod(ZipEntry.STORED);
		e.setTime(1704067200000L);
		e.setSize(n);
		e.setCompressedSize(n);
		e.setCrc(crc.getValue());
		zo.putNextEntry(e);
		zo.write(data);
		zo.closeEntry();
		zo.close();
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- protocol

	synchronized String answer(byte[] body) {
		Element d;
		try {
			d = parse(new ByteArrayInputStream(body)).getDocumentElement();
		} catch (Exception e) {
			System.out.println("[store] unreadable request");
			return fail("0", "请求无法解析");
		}
		String act = text(d, "act");
		if (!"data".equals(d.getTagName()) || act == null)
			return fail("0", "请求无法解析");
		if (!received.containsKey(act))
			received.put(act, new ArrayList<String>());
		received.get(act).add(new String(body, StandardCharsets.UTF_8));
		System.out.println("[store] " + act);
		try {
			switch (act) {
			case "login":
				return login(d);
			case "serlist":
			case "reslist":
			case "sortlist":
				return list(d);
			case "search":
				return search(d);
			case "rsdetail":
				return rsdetail(d);
			case "score":
				return score(d);
			case "comment":
				return comment(d);
			case "widloop":
				return widloop(d);
			case "signature":
				return signature(d);
			case "downreport":
			case "softdown":
				return downreport(d, act);
			case "feedback":
			case "logout":
				System.out.println("[store] " + act + ": " + body(d));
				return atom(new X().o("data"), "1", null, false, null).c("data").toString();
			case "appinstall":
				return appinstall(d);
			case "userscore":
				return userscore(d);
			case "scoredetail":
				return scoredetail(d);
			case "orderdetail":
				return orderdetail(d);
			case "productdetail":
				return productdetail(d);
			case "productorder":
				return productorder(d);
			case "scorerule":
				return scorerule();
			case "userinfoupdate":
				return userinfoupdate(d);
			case "smsverifycode":
				return smsverifycode(d);
			case "checkbinding":
				return checkbinding(d);
			default:
				return fail("0", "未知的请求：" + act);
			}
		} catch (RuntimeException e) {
			// a missing or malformed field (page, uscore, ...) makes the request unreadable
			return fail("0", "请求无法解析");
		}
	}

	private String login(Element d) {
		X x = atom(new X().o("data"), "1", null, true, null);
		x.e("timestamp", STAMP.format(new Date())).e("mds", mds).e("smds", md5(hotwords.toString()));
		String version = text(kid(d, "atom"), "version");
		if (newer(store.getAttribute("version"), version))
			x.o("update").e("force", store.getAttribute("force")).e("instruction", store.getAttribute("instruction"))
					.e("url", fileUrl("apk/store-" + store.getAttribute("version") + ".apk")).c("update");
		x.o("search").e("sname", "搜索").c("search");
		for (String w : hotwords)
			x.e("sword", w);
		x.e("help", pageUrl("help")).e("about", pageUrl("about"));
		for (Element f : ftabs) {
			x.o("ftab").e("fid", f.getAttribute("fid")).e("ficon", f.getAttribute("ficon"));
			for (Element c : kids(f, "ctab")) {
				StringBuilder ids = new StringBuilder(c.getAttribute("cid"));
				for (Product p : productsIn(c.getAttribute("cid")))
					ids.append(',').append(p.id);
				x.o("ctab").e("cid", c.getAttribute("cid")).e("cname", c.getAttribute("name")).e("cmds", md5(ids.toString())).c("ctab");
			}
			x.c("ftab");
		}
		x.o("nominate").e("content", nominate.getTextContent()).e("url", pageUrl(nominate.getAttribute("page"))).c("nominate");
		messages(x, "login");
		x.e("disable", disable);
		x.e("clubber_url", pageUrl("member"));
		return x.c("data").toString();
	}

	/** serlist / reslist / sortlist: a ctab's products (or a sort ctab's sorts), or a sort's products. */
	private String list(Element d) {
		String cid = text(d, "cid");
		int page = Integer.parseInt(text(d, "page"));
		Element ctab = ctabs.get(cid);
		if (ctab == null && !sorts.containsKey(cid))
			return fail("0", "没有这个列表");
		X x = atom(new X().o("data"), "1", null, false, null);
		if ("sort".equals(ctab == null ? null : ctab.getAttribute("kind"))) {
			List<Element> l = new ArrayList<Element>();
			for (Element s : sorts.values())
				if (s.getAttribute("tab").equals(cid))
					l.add(s);
			x.e("ctpage", pages(l.size())).e("cpage", page);
			for (Element s : slice(l, page))
				x.o("sort").e("id", s.getAttribute("id")).e("name", s.getAttribute("name")).e("icon", fileUrl(s.getAttribute("icon")))
						.e("rad", s.getAttribute("ad")).e("num", productsIn(s.getAttribute("id")).size()).c("sort");
			return x.c("data").toString();
		}
		List<Product> l = productsIn(cid);
		x.e("ctpage", pages(l.size())).e("cpage", page);
		if (page == 1) {
			List<Element> gallery = ads(cid, "gallery");
			if (!gallery.isEmpty()) {
				x.o("advt");
				for (Element a : gallery)
					adv(x, "adv", a);
				x.c("advt");
			}
			for (Element a : ads(cid, "list"))
				adv(x, "advs", a);
		}
		for (Product p : slice(l, page))
			res(x, "res", p, text(d, "act") + "-" + cid);
		return x.c("data").toString();
	}

	private String search(Element d) {
		int page = Integer.parseInt(text(d, "page"));
		String word = text(d, "sword");
		List<Product> l = new ArrayList<Product>();
		for (Product p : products.values())
			if (word != null && !word.isEmpty() && p.name.toLowerCase().contains(word.toLowerCase()))
				l.add(p);
		X x = atom(new X().o("data"), "1", null, false, null);
		x.e("stpage", pages(l.size())).e("spage", page);
		for (Product p : slice(l, page))
			res(x, "res", p, "search");
		return x.c("data").toString();
	}

	private String rsdetail(Element d) {
		Product p = products.get(text(d, "rid"));
		if (p == null)
			p = byPackage(text(d, "rpack"));
		if (p == null)
			return fail("-3", "没有这个应用");
		X x = atom(new X().o("data"), "1", null, false, null);
		if (p.points > 0 && !awarded.contains(p.id))
			x.o("scorebox").e("scorenum", p.points).c("scorebox");
		res(x, "res", p, "rsdetail-" + p.id);
		for (String s : p.shots)
			x.e("rpics", fileUrl("shot" + s + "_s.png")).e("rbpic", fileUrl("shot" + s + ".png"));
		for (String r : p.recommend)
			res(x, "recommend", products.get(r), "recommend-" + p.id);
		comments(x, p, 3);
		Integer downs = softdowns.get(p.id);
		x.e("rdowns", p.downloads + (downs == null ? 0 : downs)).e("rv", p.versionName).e("rt", p.date).e("rfee", p.fee)
				.e("rurl", apkUrl(p)).e("rcots", comments.get(p.id).size()).e("rdesc", "开发商：" + p.maker + "\n" + p.desc);
		return x.c("data").toString();
	}

	private String score(Element d) {
		Product p = products.get(text(d, "rid"));
		if (p == null)
			return fail("-3", "没有这个应用");
		int score = Integer.parseInt(text(d, "uscore"));
		String content = text(d, "ucomment");
		if (score < 0 || score > 10 || content == null || content.isEmpty())
			return fail("0", "评论无效");
		String name = user.containsKey("nickname") ? user.get("nickname")
				: user.containsKey("username") ? user.get("username") : "用户" + user.get("userid");
		comments.get(p.id).add(0, new String[] { name, String.valueOf(score), content, MINUTE.format(new Date()) });
		X x = atom(new X().o("data"), "1", null, false, null);
		comments(x, p, Integer.MAX_VALUE);
		return x.c("data").toString();
	}

	private String comment(Element d) {
		Product p = products.get(text(d, "rid"));
		if (p == null)
			return fail("-3", "没有这个应用");
		X x = atom(new X().o("data"), "1", null, false, null);
		comments(x, p, Integer.MAX_VALUE);
		return x.c("data").toString();
	}

	private String widloop(Element d) {
		List<Product> updates = new ArrayList<Product>();
		for (Element r : kids(d, "res")) {
			String[] t = r.getTextContent().trim().split("\\|");
			Product p = byPackage(t[0]);
			if (p != null && p.versionCode > Integer.parseInt(t[1]))
				updates.add(p);
		}
		X x = atom(new X().o("data"), "1", null, false, null);
		x.e("timestamp", STAMP.format(new Date())).e("mds", mds);
		messages(x, "widloop");
		x.o("widget");
		for (Product p : products.values())
			if (p.widget)
				res(x, "res", p, "widget");
		x.c("widget");
		if (!updates.isEmpty()) {
			x.o("update");
			for (Product p : updates)
				res(x, "res", p, "update");
			x.c("update");
		}
		return x.c("data").toString();
	}

	/** Y where the apk's signature is the catalog's, N where it differs or the package is unknown. */
	private String signature(Element d) {
		List<Element> apks = kids(kid(d, "apks"), "apk");
		if (apks.isEmpty())
			return fail("0", "请求无法解析");
		X x = atom(new X().o("data"), "1", null, false, null).o("apks");
		for (Element a : apks) {
			Product p = byPackage(text(a, "apkname"));
			boolean same = p != null && p.signature.equalsIgnoreCase(String.valueOf(text(a, "signature")));
			x.o("apk").e("apkname", text(a, "apkname")).e("result", same ? "Y" : "N").c("apk");
		}
		return x.c("apks").c("data").toString();
	}

	private String downreport(Element d, String act) {
		String rid = text(d, "rid");
		if ("softdown".equals(act) && products.containsKey(rid))
			softdowns.put(rid, softdowns.containsKey(rid) ? softdowns.get(rid) + 1 : 1);
		return atom(new X().o("data"), "1", null, false, null).e("act", act).c("data").toString();
	}

	/** Records the installs; the first install of a product with points earns them. */
	private String appinstall(Element d) {
		String toast = null;
		for (Element i : kids(kid(d, "installlist"), "install")) {
			System.out.println("[store] appinstall: " + body(i));
			Product p = products.get(text(i, "appid"));
			if (p != null && p.points > 0 && awarded.add(p.id)) {
				points += p.points;
				total += p.points;
				traces.add(new String[] { "INCOME", DAY.format(new Date()), "安装" + p.name, String.valueOf(p.points), null });
				toast = "安装" + p.name + "，获得" + p.points + "积分";
			}
		}
		return atom(new X().o("data"), "1", null, toast != null, toast).c("data").toString();
	}

	private String userscore(Element d) {
		int page = Integer.parseInt(text(d, "page"));
		X x = atom(new X().o("data"), "1", null, true, null);
		x.o("userinfo");
		for (String f : new String[] { "userid", "usericon", "username", "nickname", "birthday", "livearea", "gender" })
			x.e(f, user.get(f));
		x.c("userinfo");
		List<Element> l = new ArrayList<Element>(gifts.values());
		x.e("totalpage", pages(l.size())).e("currentpage", page);
		for (Element g : slice(l, page))
			x.o("product").e("productid", g.getAttribute("id")).e("productname", g.getAttribute("name"))
					.e("exchangescore", g.getAttribute("score")).e("producticon", fileUrl(g.getAttribute("icon")))
					.e("reserve", stock.get(g.getAttribute("id"))).c("product");
		return x.c("data").toString();
	}

	/** The INCOME or CONSUME records, newest first, a page of them grouped by date. */
	private String scoredetail(Element d) {
		String type = text(d, "type");
		int page = Integer.parseInt(text(d, "page"));
		if (!"INCOME".equals(type) && !"CONSUME".equals(type))
			return fail("0", "请求无法解析");
		List<String[]> l = new ArrayList<String[]>();
		for (String[] t : traces)
			if (t[0].equals(type))
				l.add(0, t);
		X x = atom(new X().o("data"), "1", null, false, null);
		x.e("currentpage", page).e("totalpage", l.isEmpty() ? 0 : pages(l.size()));
		String date = null;
		for (String[] t : slice(l, page)) {
			if (!t[1].equals(date)) {
				if (date != null)
					x.c("detaillist").c("trace");
				date = t[1];
				x.o("trace").e("date", date).o("detaillist");
			}
			x.o("datail").e("tital", t[2]).e("size", t[3]).e("orderid", t[4]).c("datail");
		}
		if (date != null)
			x.c("detaillist").c("trace");
		return x.c("data").toString();
	}

	private String orderdetail(Element d) {
		String[] o = orders.get(text(d, "orderid"));
		if (o == null)
			return fail("0", "没有这个订单");
		X x = atom(new X().o("data"), "1", null, false, null).o("orderdetail");
		gift(x, gifts.get(o[0]));
		return x.e("ordernum", 1).e("orderdate", o[1]).e("score", o[2]).e("ordercontent", o[3]).c("orderdetail").c("data").toString();
	}

	private String productdetail(Element d) {
		X x = atom(new X().o("data"), "1", null, false, null);
		if (gifts.containsKey(text(d, "productid")))
			gift(x, gifts.get(text(d, "productid")));
		return x.c("data").toString();
	}

	/** Exchanges one piece of a points product: takes its points and one from stock, or refuses with ERR. */
	private String productorder(Element d) {
		String id = text(kid(d, "product"), "productid");
		Element g = gifts.get(id);
		String result = "ERR", msg;
		if (g == null) {
			msg = "没有这个商品";
		} else if (stock.get(id) <= 0) {
			msg = "提交失败，商品库存不足";
		} else if (points < Integer.parseInt(g.getAttribute("score"))) {
			msg = "积分不足，兑换失败";
		} else {
			int score = Integer.parseInt(g.getAttribute("score"));
			points -= score;
			stock.put(id, stock.get(id) - 1);
			String orderId = STAMP.format(new Date()) + (orders.size() + 1);
			String code = String.format("%08d", random.nextInt(100000000));
			orders.put(orderId, new String[] { id, DAY.format(new Date()), String.valueOf(score), code });
			traces.add(new String[] { "CONSUME", DAY.format(new Date()), "兑换" + g.getAttribute("name"), String.valueOf(score), orderId });
			result = "OK";
			msg = code;
		}
		return atom(new X().o("data"), "1", null, true, null).e("result", result).e("resultmsg", msg).c("data").toString();
	}

	private String scorerule() {
		X x = atom(new X().o("data"), "1", null, false, null).o("rulecontent");
		for (Element r : rules)
			x.e("title", r.getAttribute("title")).e("content", r.getTextContent());
		return x.c("rulecontent").c("data").toString();
	}

	/** Keeps each non-blank field; userscore returns them in its userinfo. */
	private String userinfoupdate(Element d) {
		Element u = kid(d, "userinfo");
		for (String f : new String[] { "usericon", "username", "nickname", "birthday", "livearea", "gender" }) {
			String v = text(u, f);
			if (v != null && !v.isEmpty())
				user.put(f, v);
		}
		return atom(new X().o("data"), "1", null, false, null).e("result", "OK").e("resultmsg", "个人信息已保存").c("data").toString();
	}

	/** Makes a 6-digit code for the phone and prints it here, standing in for the SMS gateway. */
	private String smsverifycode(Element d) {
		String phone = text(d, "phone");
		X x = atom(new X().o("data"), "1", null, false, null);
		if (phone == null || !phone.matches("1\\d{10}"))
			return x.e("result", "ERR").e("resultmsg", "请输入正确的手机号码").c("data").toString();
		lastSmsCode = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, lastSmsCode);
		System.out.println("[store] SMS to " + phone + ": 验证码 " + lastSmsCode);
		return x.e("result", "OK").e("resultmsg", "验证码已发送").e("phone", phone).c("data").toString();
	}

	/** Binds the phone when the code is the one smsverifycode made for it. */
	private String checkbinding(Element d) {
		String phone = text(d, "phone");
		String code = text(d, "verifycode");
		X x = atom(new X().o("data"), "1", null, false, null);
		if (phone == null || code == null || !code.equals(smsCodes.get(phone)))
			return x.e("result", "ERR").e("resultmsg", "验证码错误").e("phone", phone).c("data").toString();
		smsCodes.remove(phone);
		user.put("phone", phone);
		return x.e("result", "OK").e("resultmsg", "手机绑定成功").e("phone", phone).c("data").toString();
	}

	// ---------------------------------------------------------------- reply pieces

	/** e() writes no element for a null or blank value; a message's param is written even when blank. */
	static class X {
		final StringBuilder b = new StringBuilder();

		X o(String tag) {
			b.append('<').append(tag).append('>');
			return this;
		}

		X c(String tag) {
			b.append("</").append(tag).append('>');
			return this;
		}

		X e(String tag, Object value) {
			String s = value == null ? "" : value.toString().trim();
			if (!s.isEmpty())
				o(tag).b.append(esc(s)).append("</").append(tag).append('>');
			return this;
		}

		@Override
		public String toString() {
			return b.toString();
		}
	}

	private X atom(X x, String state, String content, boolean score, String toast) {
		x.o("atom").e("uid", user.get("userid")).e("state", state).e("content", content);
		if (score) {
			x.o("score").e("total", total).e("current", points);
			if (toast != null)
				x.o("scoretoast").e("toasttype", "A").e("toastcontent", toast).c("scoretoast");
			x.c("score");
		}
		return x.c("atom");
	}

	private String fail(String state, String content) {
		return atom(new X().o("data"), state, content, false, null).c("data").toString();
	}

	private void res(X x, String tag, Product p, String statistic) {
		x.o(tag).e("rid", p.id).e("rname", p.name).e("rmade", size(p.size)).e("rfee", p.fee).e("rscore", p.score).e("rtype", "res")
				.e("ricon", fileUrl(p.icon)).e("rad", p.ad).e("rpack", p.pkg).e("rversion", p.versionCode).e("rv", p.versionName)
				.e("rurls", apkUrl(p)).e("statisticparam", statistic).c(tag);
	}

	private void adv(X x, String tag, Element a) {
		x.o(tag).e("type", a.getAttribute("type")).e("prop", a.getAttribute("prop")).e("url", fileUrl(a.getAttribute("img")))
				.e("statisticparam", "adv-" + a.getAttribute("id")).c(tag);
	}

	private void comments(X x, Product p, int max) {
		List<String[]> l = comments.get(p.id);
		for (int i = 0; i < l.size() && i < max; i++)
			x.o("rcomment").e("rcuser", l.get(i)[0]).e("rcscore", l.get(i)[1]).e("rcontent", l.get(i)[2]).e("rctime", l.get(i)[3]).c("rcomment");
	}

	/** Each catalog message once, in the first reply of its kind (login or widloop); its product attribute adds that product as res. */
	private void messages(X x, String on) {
		for (Element m : messages) {
			if (!on.equals(m.getAttribute("on")) || !delivered.add(m.getAttribute("id")))
				continue;
			x.o("messages").o("msg").e("id", m.getAttribute("id")).e("name", m.getAttribute("name")).e("content", m.getAttribute("content"));
			if (m.hasAttribute("product"))
				res(x, "res", products.get(m.getAttribute("product")), "msg-" + m.getAttribute("id"));
			x.e("type", m.getAttribute("type")).e("value", m.getAttribute("value")).o("param");
			x.b.append(esc(m.getAttribute("param")));
			x.c("param").e("icon", m.getAttribute("icon")).e("buttonname", m.getAttribute("button"))
					.e("statisticparam", "msg-" + m.getAttribute("id")).c("msg").c("messages");
			return;
		}
	}

	private void gift(X x, Element g) {
		x.o("product").e("productid", g.getAttribute("id")).e("productname", g.getAttribute("name"))
				.e("producticon", fileUrl(g.getAttribute("icon"))).e("productdesc", g.getTextContent())
				.e("exchangescore", g.getAttribute("score")).e("reserve", stock.get(g.getAttribute("id"))).o("imgs");
		for (String i : words(g.getAttribute("imgs")))
			x.e("img", fileUrl(i));
		x.c("imgs").c("product");
	}

	// ---------------------------------------------------------------- helpers

	/** The ads shown on page 1 of list cid, in the gallery or as banners in the list. */
	private List<Element> ads(String cid, String place) {
		List<Element> l = new ArrayList<Element>();
		for (Element a : ads)
			if (words(a.getAttribute("tabs")).contains(cid) && place.equals(a.getAttribute("place")))
				l.add(a);
		return l;
	}

	private List<Product> productsIn(String cid) {
		List<Product> l = new ArrayList<Product>();
		for (Product p : products.values())
			if (p.tabs.contains(cid) || p.sort.equals(cid))
				l.add(p);
		return l;
	}

	private Product byPackage(String pkg) {
		for (Product p : products.values())
			if (p.pkg.equals(pkg))
				return p;
		return null;
	}

	private int pages(int count) {
		return Math.max(1, (count + pageSize - 1) / pageSize);
	}

	private <T> List<T> slice(List<T> l, int page) {
		if (page < 1)
			throw new IllegalArgumentException("page " + page);
		int from = (page - 1) * pageSize;
		return from >= l.size() ? Collections.<T>emptyList() : l.subList(from, Math.min(l.size(), from + pageSize));
	}

	private String fileUrl(String name) {
		return "http://127.0.0.1:" + port() + "/files/" + name;
	}

	private String apkUrl(Product p) {
		return fileUrl("apk/" + p.id + ".apk");
	}

	private String pageUrl(String name) {
		return "http://127.0.0.1:" + port() + "/page/" + name;
	}

	/** "1.2MB" or "512KB". */
	private static String size(int bytes) {
		return bytes >= 1048576 ? String.format("%.1fMB", bytes / 1048576f) : (bytes + 1023) / 1024 + "KB";
	}

	/** True when version a is above b, compared number by number ("1.10" above "1.9"). */
	private static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int u = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
			int v = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
			if (u != v)
				return u > v;
		}
		return false;
	}

	private static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static List<String> words(String s) {
		return s.trim().isEmpty() ? new ArrayList<String>() : Arrays.asList(s.trim().split("\\s+"));
	}

	/** The fields of an element as name=value pairs, for the console. */
	private static String body(Element e) {
		StringBuilder b = new StringBuilder();
		for (Element k : kids(e, null))
			if (!k.getTagName().equals("atom") && !k.getTagName().equals("act"))
				b.append(k.getTagName()).append('=').append(k.getTextContent().trim()).append(' ');
		return b.toString().trim();
	}

	private static Document parse(InputStream in) throws Exception {
		DocumentBuilder b = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		b.setErrorHandler(new ErrorHandler() {
			public void warning(SAXParseException e) {
			}

			public void error(SAXParseException e) throws SAXParseException {
				throw e;
			}

			public void fatalError(SAXParseException e) throws SAXParseException {
				throw e;
			}
		});
		return b.parse(in);
	}

	/** The child elements of e with the given name (all of them for null); none for a null e. */
	private static List<Element> kids(Element e, String name) {
		List<Element> l = new ArrayList<Element>();
		for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (name == null || ((Element) n).getTagName().equals(name)))
				l.add((Element) n);
		return l;
	}

	private static Element kid(Element e, String name) {
		List<Element> l = kids(e, name);
		return l.isEmpty() ? null : l.get(0);
	}

	/** The trimmed text of e's first child element of that name, or null. */
	private static String text(Element e, String name) {
		Element k = kid(e, name);
		return k == null ? null : k.getTextContent().trim();
	}
}
