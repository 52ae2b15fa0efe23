// Stand-in for the forum's server, for local runs and tests: answers the app's requests (reached
// through the JVM's HTTP proxy setting) from the in-memory Store, in the forms the app's parsers read.
package forum.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import forum.server.Store.Board;
import forum.server.Store.Mail;
import forum.server.Store.News;
import forum.server.Store.Post;
import forum.server.Store.Session;
import forum.server.Store.User;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class ForumServer {
    private static final Charset GB = Charset.forName("GB2312");
    private static final String XML = "text/xml; charset=gb2312", HTML = "text/html; charset=gb2312";
    private static final DateTimeFormatter CTIME = DateTimeFormatter
            .ofPattern("EEE MMM dd HH:mm:ss yyyy", Locale.US).withZone(ZoneId.systemDefault());
    private static final DateTimeFormatter CN = DateTimeFormatter
            .ofPattern("yyyy年MM月dd日HH:mm:ss EEEE", Locale.CHINA).withZone(ZoneId.systemDefault());
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\""),
            FILENAME = Pattern.compile("filename=\"([^\"]*)\""), BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final String SITE = "测试站", FOOTER = "※ 来源: " + SITE, LOGIN = "请先登录",
            NO_BOARD = "版面不存在", NO_POST = "文章不存在", NO_USER = "用户不存在", NO_MAIL = "信件不存在";
    private static final String[] USER_KEYS = ("userid nick numlogins gender horoscope lastlogin newmail numposts"
            + " strposts netage strnetage life exp strexp money strmoney medals strmedals duty individual"
            + " onlinestate plans").split(" ");

    private final Store store;
    private final HttpServer server;
    private final ExecutorService pool;

    private ForumServer(int port) throws IOException {
        store = new Store();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "forum-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ForumServer start(int port) throws IOException {
        return new ForumServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public Store store() {
        return store;
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getPort());
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String host = ex.getRequestHeaders().getFirst("Host");
            byte[] in = ex.getRequestBody().readAllBytes();
            boolean multipart = type != null && type.startsWith("multipart/form-data");
            if (!multipart) {
                q.putAll(form(new String(in, UTF_8)));
            }
            int code = 200;
            String ctype = XML;
            byte[] out;
            synchronized (store) {
                Session s = store.identify(ex.getRequestHeaders().getFirst("Cookie"), path.startsWith("/cgi-bin/"));
                User me = s == null ? null : store.user(s.user);
                byte[] image = image(path);
                if (path.startsWith("/apps/latest")) {
                    ctype = "application/json; charset=utf-8";
                    String token = q.get("api_token");
                    code = token == null || token.isEmpty() ? 401 : 200;
                    out = (code == 401 ? "{\"error\":\"token required\"}" : "{\"version\":" + js("" + store.versionCode)
                            + ",\"versionShort\":" + js(store.versionName) + ",\"changelog\":" + js(store.changelog)
                            + ",\"update_url\":" + js(store.updateUrl) + "}").getBytes(UTF_8);
                } else if (multipart && path.equals("/cgi-bin/bbsdoupload")) {
                    ctype = HTML;
                    out = upload(type, in, me, host == null ? "bbs.whnet.edu.cn" : host).getBytes(GB);
                } else if (image != null) {
                    ctype = image[0] == (byte) 0x89 ? "image/png" : image[0] == 'G' ? "image/gif" : "image/jpeg";
                    out = image;
                } else {
                    String x = xml(path, q, s, me);
                    code = x == null ? 404 : 200;
                    out = x == null ? "not found".getBytes(UTF_8)
                            : ("<?xml version=\"1.0\" encoding=\"gb2312\"?>" + x).getBytes(GB);
                }
            }
            ex.getResponseHeaders().set("Content-Type", ctype);
            ex.getResponseHeaders().set("Cache-Control", "no-cache");
            ex.sendResponseHeaders(code, out.length);
            ex.getResponseBody().write(out);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : s == null ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) m.putIfAbsent(decode(i < 0 ? kv : kv.substring(0, i)), decode(i < 0 ? "" : kv.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private byte[] image(String path) throws IOException {
        if (path.equals(store.splashPath)) {
            return png(store.splashColor, 72, 128);
        }
        if (path.startsWith("/f/faceimg/")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            User u = name.endsWith(".jpg") ? store.user(name.substring(0, name.length() - 4)) : null;
            if (u == null || !path.equals(avatarPath(u.id))) {
                return null;
            }
            return u.avatar != null ? u.avatar : png(u.id.hashCode() & 0xffffff, 48, 48);
        }
        return store.files.get(path);
    }

    static String avatarPath(String user) {
        return "/f/faceimg/" + user.substring(0, 1).toUpperCase() + "/" + user + ".jpg";
    }

    private static byte[] png(int rgb, int w, int h) throws IOException {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < w * h; i++) {
            im.setRGB(i % w, i / w, rgb);
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(im, "png", b);
        return b.toByteArray();
    }

    private String upload(String type, byte[] in, User me, String host) {
        Map<String, String> fields = new HashMap<>();
        byte[] data = null;
        String name = "";
        Matcher bm = BOUNDARY.matcher(type);
        String body = "\r\n" + new String(in, ISO_8859_1);
        for (String part : bm.find() ? body.split(Pattern.quote("\r\n--" + bm.group(1))) : new String[0]) {
            int h = part.indexOf("\r\n\r\n");
            Matcher n = NAME.matcher(h < 0 ? "" : part.substring(0, h)), f = FILENAME.matcher(h < 0 ? "" : part.substring(0, h));
            if (!n.find()) {
                continue;
            }
            byte[] value = part.substring(h + 4).getBytes(ISO_8859_1);
            if (n.group(1).equals("up") && f.find()) {
                name = new String(f.group(1).getBytes(ISO_8859_1), UTF_8);
                data = value;
            } else {
                fields.put(n.group(1), new String(value, UTF_8));
            }
        }
        if (me == null || data == null || data.length == 0) {
            return uploadError(me == null ? LOGIN : "没有收到文件");
        }
        if ("1".equals(fields.get("uploadtype"))) {
            me.avatar = data;
            return "<html><body>头像上传成功</body></html>";
        }
        Board b = store.board(fields.get("board"));
        if (b == null) {
            return uploadError(NO_BOARD);
        }
        String safe = name.replaceAll("[^A-Za-z0-9._-]", "").replaceAll("^\\.+", "");
        safe = safe.isEmpty() ? "image.jpg" : safe;
        String path = "/upload/" + b.name + "/" + safe;
        for (int i = 1; store.files.containsKey(path); i++) {
            path = "/upload/" + b.name + "/" + i + "_" + safe;
        }
        store.files.put(path, data);
        return "<html><body>上传成功: <font color=blue>http://" + host + path + "</font></body></html>";
    }

    private static String uploadError(String reason) {
        return "<html><body>发生错误<table><tr><td>" + reason + "</td></tr></table></body></html>";
    }

    private String xml(String path, Map<String, String> q, Session s, User me) {
        String my = me == null ? null : me.id;
        Board board = store.board(q.get("board"));
        Post post = store.post(q.get("file"));
        if (post != null && board != null && !post.board.equals(board.name)) {
            post = null;
        }
        StringBuilder x = new StringBuilder();
        switch (path) {
            case "/cgi-bin/bbslogin": {
                User u = store.user(q.get("id"));
                if (u == null || !u.password.equals(q.get("pw"))) {
                    return error("login", u == null ? NO_USER : "密码错误");
                }
                Session n = store.login(u);
                u.info.put("lastlogin", ctime(Store.now()));
                return "<login>" + el("utmpnum", n.num) + el("utmpuserid", u.id) + el("utmpkey", n.key)
                        + el("invisible", 0) + el("contdays", u.contDays) + "</login>";
            }
            case "/cgi-bin/bbslogout":
                if (s == null) return error("logout", LOGIN);
                store.sessions.remove(s.key);
                return "<logout><result>ok</result></logout>";
            case "/xml/posttop10.xml": {
                List<Post> hot = store.threads(null);
                hot.sort(Comparator.comparingInt((Post p) -> -replies(p)).thenComparingInt(p -> -p.likes.size()));
                for (Post p : hot.subList(0, Math.min(10, hot.size()))) {
                    x.append("<post>").append(el("board", p.board)).append(el("title", p.title))
                            .append(el("title_esc", p.title)).append(el("reply_count", replies(p)))
                            .append(el("author", p.author)).append(el("file", p.file))
                            .append(el("summary", p.body)).append("</post>");
                }
                return "<posttop10>" + x + "</posttop10>";
            }
            case "/morecommend.xml": {
                List<Post> liked = store.threads(null);
                liked.removeIf(p -> p.likes.isEmpty());
                liked.sort(Comparator.comparingInt((Post p) -> -p.likes.size()));
                for (Post p : liked.subList(0, Math.min(10, liked.size()))) {
                    x.append("<item>").append(el("author", p.author)).append(el("board", p.board))
                            .append(el("filename", p.file)).append(el("title", p.title))
                            .append(el("summary", p.body)).append("</item>");
                }
                return "<morecommend>" + x + "</morecommend>";
            }
            case "/xml/topboard.xml": {
                Map<String, Integer> online = new HashMap<>();
                for (Session o : store.sessions.values()) {
                    if (o.board != null) online.merge(o.board, 1, Integer::sum);
                }
                List<Board> top = new ArrayList<>(store.boards.values());
                top.sort(Comparator.comparingInt((Board b) -> -online.getOrDefault(b.name, 0))
                        .thenComparingInt(b -> -store.posts(b.name).size()));
                for (int i = 0; i < Math.min(10, top.size()); i++) {
                    Board b = top.get(i);
                    x.append("<boardinfo>").append(el("id", i + 1)).append(el("boardname", b.name))
                            .append(el("boardtitle", "[" + b.tag + "] ○ " + b.title))
                            .append(el("onlinecount", online.getOrDefault(b.name, 0))).append("</boardinfo>");
                }
                return "<topboard>" + x + "</topboard>";
            }
            case "/cgi-bin/bbsbrd":
                for (String name : me == null ? new ArrayList<String>() : me.bookmarks) {
                    Board b = store.board(name);
                    boolean read = true;
                    for (Post p : store.threads(name)) {
                        read &= store.isRead(p, my);
                    }
                    x.append("<board>").append(el("hasread", read)).append(el("boardsec", b.group))
                            .append(el("boardname", b.name)).append(el("boardtitle", b.title))
                            .append(el("filenum", store.posts(name).size())).append("</board>");
                }
                return "<brd>" + x + "</brd>";
            case "/cgi-bin/bbsboa": {
                int group = number(q.isEmpty() ? "" : q.keySet().iterator().next(), -1);
                if (group < 0 || group >= Store.GROUPS.length) return error("boa", "分区不存在");
                for (Board b : store.boards.values()) {
                    if (b.group == group) x.append("<board>").append(el("ename", b.name)).append(el("cname", b.title)).append("</board>");
                }
                return "<boa>" + x + "</boa>";
            }
            case "/cgi-bin/bbsnewtdoc": {
                if (board == null) return "<titlelist numpost=\"0\">" + el("error", NO_BOARD) + "</titlelist>";
                if (s != null) s.board = board.name;
                List<Post> normal = store.threads(board.name);
                normal.removeIf(p -> p.top);
                int start = Math.max(1, number(q.get("start"), 1));
                for (Post p : store.threads(board.name)) {
                    if (p.top && start == 1) x.append(title(p, my));
                }
                for (Post p : normal.subList(Math.min(start - 1, normal.size()), Math.min(start + 19, normal.size()))) {
                    x.append(title(p, my));
                }
                return "<titlelist numpost=\"" + normal.size() + "\" start=\"" + start + "\">" + x + "</titlelist>";
            }
            case "/cgi-bin/bbsnewtcon": {
                if (board == null || post == null) return error("articles", board == null ? NO_BOARD : NO_POST);
                if (s != null) s.board = board.name;
                List<Post> thread = store.thread(post.file);
                int start = store.threads(board.name).indexOf(thread.get(0)) + 1;
                for (int i = 0; i < thread.size(); i++) {
                    Post p = thread.get(i);
                    if (my != null) p.readers.add(my);
                    x.append("<article num=\"").append(i).append("\">").append(el("title", p.title))
                            .append(el("owner", p.author)).append(el("filename", p.file))
                            .append(el("like", p.likes.size())).append(el("start", start))
                            .append(el("liked", p.likes.contains(my))).append(el("content", content(p))).append("</article>");
                }
                return "<articles board=\"" + esc(board.name) + "\">" + x + "</articles>";
            }
            case "/cgi-bin/bbsqry": {
                User u = store.user(q.get("userid"));
                if (u == null) return error("userinfo", NO_USER);
                Map<String, String> info = new HashMap<>(u.info);
                info.put("userid", u.id);
                info.put("newmail", "" + unread(u));
                info.put("numposts", "" + store.posts.values().stream().filter(p -> p.author.equals(u.id)).count());
                info.put("onlinestate", store.online(u.id) ? "在线" : "不在线");
                for (String k : USER_KEYS) {
                    x.append(el(k, info.getOrDefault(k, "")));
                }
                return "<userinfo>" + x + "</userinfo>";
            }
            case "/cgi-bin/bbsbinfo":
                if (board == null) {
                    return "<boardinfo board=\"" + esc(q.getOrDefault("board", "")) + "\"><boardmaster></boardmaster>"
                            + el("error", NO_BOARD) + "</boardinfo>";
                }
                return "<boardinfo board=\"" + esc(board.name) + "\">" + el("boardname", board.title)
                        + el("boardmaster", board.masters) + el("district", Store.GROUPS[board.group])
                        + el("type", board.type) + el("post_limit", board.postLimit)
                        + el("upload_limit", board.uploadLimit) + el("foundation", board.foundation) + "</boardinfo>";
            case "/cgi-bin/bbsmyposts": {
                List<Post> mine = new ArrayList<>();
                for (Post p : store.posts.values()) {
                    if (p.author.equals(my)) mine.add(p);
                }
                int start = Math.max(1, number(q.get("start"), mine.size() - 19));
                for (int i = start; i <= Math.min(mine.size(), start + 19); i++) {
                    Post p = mine.get(i - 1);
                    x.append("<title>").append(el("num", i)).append(el("board", p.board)).append(el("date", ctime(p.time)))
                            .append(el("name", p.title)).append(el("filename", p.file)).append("</title>");
                }
                return "<titlelist start=\"" + start + "\">" + x + (me == null ? el("error", LOGIN) : "") + "</titlelist>";
            }
            case "/cgi-bin/bbssnd": {
                String title = q.getOrDefault("title", "").trim();
                String reason = me == null ? LOGIN : title.isEmpty() ? "标题不能为空" : board == null ? NO_BOARD
                        : q.containsKey("file") && post == null ? NO_POST : null;
                if (reason != null) return error("post", reason);
                Post p = store.addPost(store.newFile(), board.name, my, title, q.getOrDefault("text", ""), post, false);
                return "<post>" + el("board", p.board) + el("file", p.file) + "</post>";
            }
            case "/cgi-bin/bbssndmail": {
                String title = q.getOrDefault("title", "").trim();
                User to = store.user(q.get("userid"));
                String reason = me == null ? LOGIN : to == null ? "收信人不存在" : title.isEmpty() ? "标题不能为空" : null;
                if (reason != null) return error("post", reason);
                Mail m = store.sendMail(store.newFile(), my, to.id, title, q.getOrDefault("text", ""), "on".equals(q.get("backup")));
                return "<post>" + el("file", m.file) + "</post>";
            }
            case "/cgi-bin/bbsbrdadd":
            case "/cgi-bin/bbsbrddel": {
                boolean add = path.endsWith("add");
                String reason = me == null ? LOGIN : board == null ? NO_BOARD
                        : add == me.bookmarks.contains(board.name) ? (add ? "已经订阅该版面" : "没有订阅该版面") : null;
                if (reason != null) return error("brd", reason);
                if (add) me.bookmarks.add(board.name);
                else me.bookmarks.remove(board.name);
                return "<brd>" + el("board", board.name) + "</brd>";
            }
            case "/cgi-bin/bbsfall":
                if (me == null) return error("friends", LOGIN);
                for (Map.Entry<String, String> f : me.friends.entrySet()) {
                    x.append("<friend>").append(el("userid", f.getKey())).append(el("exp", f.getValue())).append("</friend>");
                }
                return "<friends>" + x + "</friends>";
            case "/cgi-bin/bbsfadd":
            case "/cgi-bin/bbsfdel": {
                boolean add = path.endsWith("add");
                User u = store.user(q.get("userid"));
                String reason = me == null ? LOGIN : u == null ? NO_USER : add && u == me ? "不能添加自己"
                        : add == me.friends.containsKey(u.id) ? (add ? "已经是好友" : "不是好友") : null;
                if (reason != null) return error("friend", reason);
                if (add) me.friends.put(u.id, q.getOrDefault("exp", ""));
                else me.friends.remove(u.id);
                return "<friend>" + el("userid", u.id) + "</friend>";
            }
            case "/cgi-bin/bbsnewsfeed":
                return newsfeed(q, me);
            case "/cgi-bin/bbsgetmsg":
                return "<msgs newmail=\"" + (me == null ? 0 : unread(me)) + "\">" + (me == null ? el("error", LOGIN) : "") + "</msgs>";
            case "/cgi-bin/bbsmail": {
                if (me == null) return error("mails", LOGIN);
                List<Mail> box = "1".equals(q.get("backup")) ? me.outbox : me.inbox;
                for (int i = 0; i < box.size(); i++) {
                    Mail m = box.get(i);
                    x.append("<mail id=\"").append(i + 1).append("\">").append(el("filename", m.file))
                            .append(el("type", m.read ? " " : "N")).append(el("userid", box == me.inbox ? m.from : m.to))
                            .append(el("date", ctime(m.time))).append(el("title", m.title)).append("</mail>");
                }
                return "<mails>" + x + "</mails>";
            }
            case "/cgi-bin/bbsmailcon":
            case "/cgi-bin/bbsdelmail": {
                List<Mail> box = me == null ? null : "1".equals(q.get("backup")) ? me.outbox : me.inbox;
                Mail m = box == null ? null : Store.mail(box, q.get("file"));
                if (m == null) return error("mail", me == null ? LOGIN : NO_MAIL);
                if (path.endsWith("bbsdelmail")) {
                    box.remove(m);
                    return "<mail>" + el("file", m.file) + "</mail>";
                }
                m.read = true;
                return "<mail>" + el("content", "寄信人: " + m.from + " (" + nick(m.from) + ")\n标  题: " + m.title
                        + "\n发信站: " + SITE + " (" + cn(m.time) + ")\n.*\n" + m.body + "\n--\n" + FOOTER + "\n") + "</mail>";
            }
            case "/cgi-bin/bbsccc": {
                Board target = store.board(q.get("target"));
                String reason = me == null ? LOGIN : board == null ? NO_BOARD : post == null ? NO_POST
                        : target == null ? "目标版面不存在" : null;
                if (reason != null) return error("ccc", reason);
                Post p = store.addPost(store.newFile(), target.name, my, "[转载] " + post.title, "【 以下文字转载自 "
                        + board.name + " 讨论区 】\n【 原文由 " + post.author + " 所发表 】\n\n" + post.body, null, false);
                return "<ccc>" + el("board", p.board) + el("file", p.file) + "</ccc>";
            }
            case "/cgi-bin/bbssndlike": {
                String reason = me == null ? LOGIN : board == null ? NO_BOARD : post == null ? NO_POST : store.like(my, post);
                return "<like>" + el("status", reason == null ? "ok" : "false") + el("reason", reason == null ? "" : reason) + "</like>";
            }
            case "/xml/wwwlogin.xml":
                return "<wwwlogin>" + el("mobile", store.splashPath) + "</wwwlogin>";
            case "/cgi-bin/bbsfoot":
            case "/cgi-bin/bbsfriend": {
                int friends = 0;
                for (String u : store.onlineUsers()) {
                    if (me != null && me.friends.containsKey(u)) {
                        friends++;
                        x.append("<friend>").append(el("userid", u)).append(el("status", "在线")).append("</friend>");
                    }
                }
                if (path.endsWith("bbsfoot")) return "<foot>" + el("online", store.onlineUsers().size() + "/" + friends) + "</foot>";
                return me == null ? error("friends", LOGIN) : "<friends>" + x + "</friends>";
            }
            default:
                return null;
        }
    }

    private String newsfeed(Map<String, String> q, User me) {
        String action = q.getOrDefault("action", "");
        if (me == null) return error("newsfeeds", LOGIN);
        if (action.equals("clear")) {
            me.news.clear();
            return "<newsfeeds></newsfeeds>";
        }
        if (action.equals("read")) {
            for (News n : me.news) {
                Post p = store.post(n.file);
                if (n.t.equals(q.get("t")) && n.actor.equals(q.get("u")) && p != null) {
                    n.read = true;
                    return "<article>" + el("title", p.title) + el("owner", p.author) + el("filename", p.file)
                            + el("content", content(p)) + "</article>";
                }
            }
            return error("article", NO_POST);
        }
        StringBuilder x = new StringBuilder();
        int count = 0;
        for (News n : me.news) {
            if (n.read) continue;
            count++;
            x.append("<newsfeed>").append(el("userid", n.actor)).append(el("type", n.type)).append(el("board", n.board))
                    .append(el("filename", n.file)).append(el("time", ctime(n.time))).append(el("title", n.title))
                    .append(el("t", n.t)).append(el("u", n.actor)).append("</newsfeed>");
        }
        return "<newsfeeds>" + ("1".equals(q.get("onlycount")) ? el("count", count) : x) + "</newsfeeds>";
    }

    private String title(Post p, String my) {
        return "<title istop=\"" + (p.top ? 1 : 0) + "\">" + el("author", p.author) + el("date", ctime(p.time))
                + el("filename", p.file) + el("name", p.title) + el("reNum", replies(p)) + el("summary", p.body)
                + el("flag", my != null && store.isRead(p, my) ? " " : "N") + el("like", p.likes.size())
                + el("liked", p.likes.contains(my)) + "</title>";
    }

    private String content(Post p) {
        return "发信人: " + p.author + " (" + nick(p.author) + "), 信区: " + p.board + "\n标  题: " + p.title
                + "\n发信站: " + SITE + " (" + cn(p.time) + "), 安卓客户端\n\n" + p.body + "\n--\n" + FOOTER + "\n";
    }

    private String nick(String user) {
        User u = store.user(user);
        return u == null ? user : u.info.getOrDefault("nick", user);
    }

    private int replies(Post p) {
        return store.thread(p.file).size() - 1;
    }

    private static int unread(User u) {
        return (int) u.inbox.stream().filter(m -> !m.read).count();
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String ctime(long t) {
        return CTIME.format(Instant.ofEpochSecond(t));
    }

    private static String cn(long t) {
        return CN.format(Instant.ofEpochSecond(t));
    }

    private static String error(String root, String reason) {
        return "<" + root + ">" + el("error", reason) + "</" + root + ">";
    }

    private static String el(String tag, Object value) {
        return "<" + tag + ">" + esc(String.valueOf(value)) + "</" + tag + ">";
    }

    /** XML-escapes text; characters GB2312 lacks become numeric references, other controls are dropped. */
    private static String esc(String s) {
        CharsetEncoder gb = GB.newEncoder();
        StringBuilder b = new StringBuilder();
        s.codePoints().forEach(c -> {
            if (c == '&') b.append("&amp;");
            else if (c == '<') b.append("&lt;");
            else if (c == '>') b.append("&gt;");
            else if (c == '"') b.append("&quot;");
            else if (c < 32 && c != '\n' && c != '\t') return;
            else if (c < 128 || gb.canEncode(new String(Character.toChars(c)))) b.appendCodePoint(c);
            else b.append("&#").append(c).append(';');
        });
        return b.toString();
    }

    private static String js(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 32) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }
}
