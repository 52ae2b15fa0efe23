// Stand-in for the forum's server, for local runs and tests: the in-memory store, filled from seed.txt.
package forum.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Store {
    static final String[] GROUPS = {"电脑应用", "技术开发", "BBS系统", "华中科技大学", "校园公益", "学术科学",
            "文学艺术", "体育赛场", "人在旅途", "休闲娱乐", "地区/院校", "第九艺术"};
    private static final Pattern AT = Pattern.compile("@([A-Za-z][A-Za-z0-9_]*)");

    public static final class User {
        public final String id, password;
        public final Map<String, String> info = new HashMap<>();
        public final Set<String> bookmarks = new LinkedHashSet<>();
        public final Map<String, String> friends = new LinkedHashMap<>();
        public final List<Mail> inbox = new ArrayList<>(), outbox = new ArrayList<>();
        public final List<News> news = new ArrayList<>();
        public byte[] avatar;
        long lastDay = Long.MIN_VALUE;
        int contDays;

        User(String id, String password) {
            this.id = id;
            this.password = password;
        }
    }

    public static final class Board {
        public final String name, tag, title, masters, type, postLimit, uploadLimit, foundation;
        public final int group;

        Board(String[] f) {
            name = f[1];
            group = Integer.parseInt(f[2]);
            tag = f[3];
            title = f[4];
            masters = f[5];
            type = f[6];
            postLimit = f[7];
            uploadLimit = f[8];
            foundation = f[9];
        }
    }

    public static final class Post {
        public final String file, board, author, title, body, thread;
        public final long time;
        public final boolean top;
        public final Set<String> likes = new LinkedHashSet<>();
        final Set<String> readers = new HashSet<>();

        Post(String file, String board, String author, String title, String body, String thread, boolean top) {
            this.file = file;
            this.board = board;
            this.author = author;
            this.title = title;
            this.body = body;
            this.thread = thread;
            this.top = top;
            time = time(file);
        }
    }

    public static final class Mail {
        public final String file, from, to, title, body;
        public final long time;
        public boolean read;

        Mail(String file, String from, String to, String title, String body, boolean read) {
            this.file = file;
            this.from = from;
            this.to = to;
            this.title = title;
            this.body = body;
            this.read = read;
            time = time(file);
        }
    }

    public static final class News {
        public final String actor, type, board, file, title, t;
        public final long time;
        public boolean read;

        News(String actor, String type, Post p, String t, long time) {
            this.actor = actor;
            this.type = type;
            board = p.board;
            file = p.file;
            title = p.title;
            this.t = t;
            this.time = time;
        }
    }

    static final class Session {
        final int num;
        final String user, key;
        String board;

        Session(int num, String user, String key) {
            this.num = num;
            this.user = user;
            this.key = key;
        }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Board> boards = new LinkedHashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();
    private String lastUser;
    private long stamp;
    private int sessionNum, newsNum;
    int versionCode, splashColor;
    String versionName, changelog, updateUrl, splashPath;

    Store() throws IOException {
        InputStream in = Store.class.getResourceAsStream("seed.txt");
        if (in == null) {
            throw new IOException("forum/server/seed.txt is not on the classpath");
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.replace("\\n", "\n").split("\\|", -1);
                switch (f[0]) {
                    case "version": setVersion(Integer.parseInt(f[1]), f[2], f[3], f[4]); break;
                    case "splash": splashPath = f[1]; splashColor = Integer.parseInt(f[2], 16); break;
                    case "user":
                        User u = new User(f[1], f[2]);
                        for (int i = 3; i < f.length; i++) {
                            int e = f[i].indexOf('=');
                            u.info.put(f[i].substring(0, e), f[i].substring(e + 1));
                        }
                        users.put(u.id, u);
                        break;
                    case "board": boards.put(f[1], new Board(f)); break;
                    case "post":
                        Post re = null;
                        boolean top = false;
                        String likers = "";
                        for (String flag : f[5].split(",")) {
                            if (flag.equals("top")) top = true;
                            else if (flag.startsWith("re=")) re = posts.get(flag.substring(3));
                            else if (flag.startsWith("like=")) likers = flag.substring(5);
                        }
                        Post p = addPost(f[1], f[2], f[3], f[4], f[6], re, top);
                        for (String liker : likers.split("\\+")) {
                            if (!liker.isEmpty()) like(liker, p);
                        }
                        break;
                    case "mail": sendMail(f[1], f[2], f[3], f[4], f[5], true); break;
                    case "friend": users.get(f[1]).friends.put(f[2], f[3]); break;
                    case "book": users.get(f[1]).bookmarks.add(f[2]); break;
                    default: throw new IOException("bad seed line: " + line);
                }
            }
        }
    }

    static long time(String file) {
        return Long.parseLong(file.substring(2, file.length() - 2));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A new file id, M.<epoch>.A, never used before. */
    String newFile() {
        stamp = Math.max(stamp + 1, now());
        return "M." + stamp + ".A";
    }

    Post addPost(String file, String board, String author, String title, String body, Post re, boolean top) {
        Post p = new Post(file, board, author, title, body, re == null ? file : re.thread, top);
        stamp = Math.max(stamp, p.time);
        p.readers.add(author);
        posts.put(file, p);
        if (re != null) {
            notify(re.author, author, "Re", p, p.time);
        }
        Set<String> named = new HashSet<>();
        for (String line : body.split("\n")) {
            if (line.startsWith(":") || line.startsWith("【")) {
                continue;
            }
            Matcher m = AT.matcher(line);
            while (m.find()) {
                if (named.add(m.group(1))) notify(m.group(1), author, "@", p, p.time);
            }
        }
        return p;
    }

    private void notify(String to, String actor, String type, Post p, long time) {
        User u = users.get(to);
        if (u != null && !to.equals(actor)) {
            u.news.add(new News(actor, type, p, String.valueOf(++newsNum), time));
        }
    }

    /** Returns the reason when the user already liked the post, else null. */
    String like(String user, Post p) {
        if (!p.likes.add(user)) {
            return "您已经赞过了";
        }
        notify(p.author, user, "Like", p, now());
        return null;
    }

    Mail sendMail(String file, String from, String to, String title, String body, boolean backup) {
        stamp = Math.max(stamp, time(file));
        Mail m = new Mail(file, from, to, title, body, false);
        users.get(to).inbox.add(m);
        if (backup) {
            users.get(from).outbox.add(new Mail(file, from, to, title, body, true));
        }
        return m;
    }

    static Mail mail(List<Mail> box, String file) {
        for (Mail m : box) {
            if (m.file.equals(file)) return m;
        }
        return null;
    }

    Session login(User u) {
        long day = LocalDate.now().toEpochDay();
        u.contDays = u.lastDay == day ? u.contDays : u.lastDay == day - 1 ? u.contDays + 1 : 1;
        u.lastDay = day;
        u.info.merge("numlogins", "1", (a, b) -> String.valueOf(Integer.parseInt(a) + 1));
        Session s = new Session(++sessionNum, u.id, String.valueOf(10000000 + random.nextInt(90000000)));
        sessions.put(s.key, s);
        return s;
    }

    /** The session named by a "k=v; k2=v2" Cookie header, or null; record sets lastUser. */
    Session identify(String cookie, boolean record) {
        Map<String, String> c = new HashMap<>();
        if (cookie != null) {
            for (String kv : cookie.split(";")) {
                int i = kv.indexOf('=');
                if (i > 0) c.put(kv.substring(0, i).trim(), kv.substring(i + 1).trim());
            }
        }
        Session s = sessions.get(c.get("utmpkey"));
        if (s != null && !(s.user.equals(c.get("utmpuserid")) && String.valueOf(s.num).equals(c.get("utmpnum")))) {
            s = null;
        }
        if (record) {
            lastUser = s == null ? null : s.user;
        }
        return s;
    }

    Set<String> onlineUsers() {
        Set<String> o = new LinkedHashSet<>();
        for (Session s : sessions.values()) {
            o.add(s.user);
        }
        return o;
    }

    /** First posts of the threads of a board (null: all boards), newest first. */
    List<Post> threads(String board) {
        List<Post> l = new ArrayList<>();
        for (Post p : posts.values()) {
            if (p.file.equals(p.thread) && (board == null || p.board.equals(board))) l.add(0, p);
        }
        return l;
    }

    boolean isRead(Post thread, String user) {
        for (Post p : thread(thread.file)) {
            if (!p.readers.contains(user)) return false;
        }
        return true;
    }

    // Accessors for tests and the launcher.

    /** The user the most recent /cgi-bin/ request was identified as by its Cookie header, or null. */
    public synchronized String lastUser() {
        return lastUser;
    }

    public synchronized User user(String id) {
        return id == null ? null : users.get(id);
    }

    public synchronized Board board(String name) {
        return name == null ? null : boards.get(name);
    }

    public synchronized Post post(String file) {
        return file == null ? null : posts.get(file);
    }

    /** The whole thread the post belongs to, first post first; empty if there is no such post. */
    public synchronized List<Post> thread(String file) {
        Post p = post(file);
        List<Post> l = new ArrayList<>();
        for (Post x : posts.values()) {
            if (p != null && x.thread.equals(p.thread)) l.add(x);
        }
        return l;
    }

    /** Every post of a board (null: all boards) in posting order. */
    public synchronized List<Post> posts(String board) {
        List<Post> l = new ArrayList<>();
        for (Post p : posts.values()) {
            if (board == null || p.board.equals(board)) l.add(p);
        }
        return l;
    }

    public synchronized List<Mail> inbox(String user) {
        return new ArrayList<>(users.get(user).inbox);
    }

    public synchronized List<Mail> outbox(String user) {
        return new ArrayList<>(users.get(user).outbox);
    }

    public synchronized List<News> news(String user) {
        return new ArrayList<>(users.get(user).news);
    }

    public synchronized List<String> friends(String user) {
        return new ArrayList<>(users.get(user).friends.keySet());
    }

    public synchronized List<String> bookmarks(String user) {
        return new ArrayList<>(users.get(user).bookmarks);
    }

    public synchronized boolean online(String user) {
        return onlineUsers().contains(user);
    }

    /** Bytes of an uploaded photo by its URL path, e.g. /upload/Test/1.jpg, or null. */
    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    public synchronized void setVersion(int code, String name, String changelog, String url) {
        versionCode = code;
        versionName = name;
        this.changelog = changelog;
        updateUrl = url;
    }
}
