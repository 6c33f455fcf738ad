/*
 * Stand-in for the Sina Weibo REST API: https://api.weibo.com/2/..., https://api.weibo.com/oauth2/...
 * and the upload host https://upload.api.weibo.com/2/statuses/upload.json. A loopback HTTP server
 * (the JDK's com.sun.net.httpserver) for tests and the start command; the app reaches it through
 * the system property fuubo.api.base, which start() sets. Accounts and tokens, statuses, reposts,
 * comments, favourites, follows, groups, mentions, unread counts and pictures live in memory, and
 * every answer is built from them in the JSON shapes of the Weibo API (errors as
 * {"error":..,"error_code":..,"request":..}). It also serves the pictures and avatars its
 * statuses point to, and small HTML pages at /page/NAME. It also stands in for Zhihu's question
 * search (https://www.zhihu.com/api/search/questions), answered from the public statuses.
 */
package stub.weibo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.weibo.StubHttp.ApiError;
import stub.weibo.StubHttp.Req;

public class WeiboStubServer {

    public static final String PROPERTY_API_BASE = "fuubo.api.base";

    private static final String[] UNREAD_FIELDS = {"status", "follower", "cmt", "dm", "mention_status",
            "mention_cmt", "group", "private_group", "notice", "invite", "badge", "photo"};
    private static final Set<String> POSTS = new HashSet<>(Arrays.asList(
            "/2/statuses/update.json", "/2/statuses/upload.json", "/2/statuses/upload_url_text.json",
            "/2/statuses/repost.json", "/2/statuses/destroy.json", "/2/comments/create.json",
            "/2/comments/reply.json", "/2/comments/destroy.json", "/2/favorites/create.json",
            "/2/favorites/destroy.json", "/2/friendships/create.json", "/2/friendships/destroy.json",
            "/2/remind/set_count.json", "/oauth2/access_token"));
    private static final Pattern MENTION = Pattern.compile("@([\\w\\u4e00-\\u9fa5-]+)");
    private static final String EXPIRES_IN = "157679999";

    public static class Account {
        public long uid;
        public String screenName;
        public String token;
        final long created = System.currentTimeMillis();
        final Set<Long> following = new LinkedHashSet<>();
        final LinkedHashMap<Long, Long> favorites = new LinkedHashMap<>(); // status id -> time
        final Map<String, Integer> unread = new HashMap<>();
    }

    public static class Status {
        public long id;
        Account author;
        String text;
        String source;
        long time;
        final List<String> pics = new ArrayList<>();
        Status via;  // the status this one reposts
        Status root; // the original at the start of the repost chain
        int visible;
        long listId;
        boolean deleted;
    }

    public static class Comment {
        public long id;
        Account author;
        Status status;
        Comment reply;
        String text;
        long time;
    }

    public static class Group {
        public long id;
        public String name;
        Account owner;
        long time;
        final Set<Long> members = new LinkedHashSet<>();
    }

    private final List<Account> mAccounts = new ArrayList<>();
    private final Map<String, Account> mTokens = new HashMap<>();
    private final Set<String> mExpired = new HashSet<>();
    private final Map<String, Account> mCodes = new HashMap<>();
    private final List<Status> mStatuses = new ArrayList<>();
    private final List<Comment> mComments = new ArrayList<>();
    private final List<Group> mGroups = new ArrayList<>();
    private final Map<String, byte[]> mPictures = new ConcurrentHashMap<>();
    private final Map<String, Integer> mGenerated = new ConcurrentHashMap<>(); // picture key -> colour
    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    // Shared by every server in the process, as Weibo's ids are unique: the app keeps caches keyed
    // by status id and uid for the life of the process, which a later server must not meet again.
    private static long sNextId = 4100000000000001L;
    private static long sNextUid = 1000000001L;
    private HttpServer mServer;
    private ExecutorService mExecutor;
    private String mBaseUrl;

    public static WeiboStubServer start() {
        WeiboStubServer s = new WeiboStubServer();
        try {
            s.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.mExecutor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "weibo-stub");
            t.setDaemon(true);
            return t;
        });
        s.mServer.setExecutor(s.mExecutor);
        s.mServer.createContext("/", s::handle);
        s.mServer.start();
        s.mBaseUrl = "http://127.0.0.1:" + s.mServer.getAddress().getPort();
        System.setProperty(PROPERTY_API_BASE, s.mBaseUrl);
        return s;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
        if (mBaseUrl.equals(System.getProperty(PROPERTY_API_BASE))) {
            System.clearProperty(PROPERTY_API_BASE);
        }
    }

    // ---- seeding ----

    public synchronized Account addAccount(String screenName) {
        Account a = new Account();
        a.uid = sNextUid++;
        a.screenName = screenName;
        a.token = issueToken(a);
        mAccounts.add(a);
        return a;
    }

    /** Each picture name gets a generated plain PNG, served in three sizes. */
    public synchronized Status addStatus(Account author, String text, String... picNames) {
        List<String> pics = new ArrayList<>();
        for (String name : picNames) {
            String key = sNextId++ + "_" + name.replaceAll("\\.[^.]*$", "").replaceAll("[^\\w-]", "_") + ".png";
            mGenerated.put(key, name.hashCode() & 0xffffff | 0x303030);
            pics.add(key);
        }
        return newStatus(author, text, "weibo.com", null, pics, 0, 0);
    }

    public synchronized Status addRepost(Account author, long statusId, String text) {
        return newStatus(author, text, "weibo.com", find(statusId), Collections.emptyList(), 0, 0);
    }

    public synchronized Comment addComment(Account account, long statusId, String text) {
        return newComment(account, find(statusId), null, text);
    }

    public synchronized void setUnread(Account account, String field, int n) {
        account.unread.put(field, n);
    }

    public synchronized void follow(Account a, Account b) {
        if (a != b && a.following.add(b.uid)) {
            inc(b, "follower");
        }
    }

    public synchronized Group addGroup(Account owner, String name, Account... members) {
        Group g = new Group();
        g.id = sNextId++;
        g.name = name;
        g.owner = owner;
        g.time = System.currentTimeMillis();
        for (Account m : members) {
            g.members.add(m.uid);
        }
        mGroups.add(g);
        return g;
    }

    /** Makes the account's current token answer "expired_token" (21327) from now on. */
    public synchronized void expireToken(Account account) {
        mExpired.add(account.token);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            Req r = StubHttp.read(ex);
            if (path.startsWith("/pic/") || path.startsWith("/avatar/")) {
                byte[] b = picture(path);
                if (b == null) {
                    StubHttp.send(ex, 404, "text/plain", new byte[0]);
                } else {
                    StubHttp.send(ex, 200, StubHttp.imageType(b), b);
                }
            } else if (path.startsWith("/page/")) {
                String name = path.substring(6).replace("&", "&amp;").replace("<", "&lt;");
                StubHttp.send(ex, 200, "text/html; charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                        + name + "</title></head><body><h1>" + name + "</h1><p>A page served by the Weibo stub server.</p>"
                        + "</body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/oauth2/authorize")) {
                // The authorize step redirects straight back to redirect_uri with a code for the
                // account named by screen_name, or for the first account held when none is named.
                // Weibo instead shows its login and consent page first.
                String code;
                synchronized (this) {
                    code = UUID.randomUUID().toString().replace("-", "");
                    mCodes.put(code, account(r.params.get("screen_name")));
                }
                String redirect = require(r, "redirect_uri");
                ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
                StubHttp.send(ex, 302, "text/plain", new byte[0]);
            } else {
                if (POSTS.contains(path) != "POST".equals(r.method)) {
                    throw new ApiError(400, 10021, "HTTP method is not suported for this request!");
                }
                Object result;
                synchronized (this) {
                    result = api(r);
                }
                StubHttp.send(ex, 200, "application/json; charset=UTF-8", mGson.toJson(result).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            ApiError error = e instanceof ApiError ? (ApiError) e : new ApiError(500, 10001, "system error: " + e);
            StubHttp.send(ex, error.http, "application/json; charset=UTF-8", mGson.toJson(obj("error",
                    error.getMessage(), "error_code", error.code, "request", path)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object api(Req r) {
        if (r.path.equals("/oauth2/sso_authorize")) {
            Account a = account(r.params.get("screen_name"));
            return obj("uid", String.valueOf(a.uid), "access_token", currentToken(a), "expires_in", EXPIRES_IN,
                    "remind_in", EXPIRES_IN);
        }
        if (r.path.equals("/oauth2/access_token")) {
            // Only code and grant_type are checked here. Weibo's access_token call also requires
            // client_id, client_secret and redirect_uri. Each code works once, because remove
            // takes it out of mCodes.
            Account a = mCodes.remove(require(r, "code"));
            if (a == null || !"authorization_code".equals(r.params.get("grant_type"))) {
                throw new ApiError(400, 21325, "invalid_grant");
            }
            return obj("access_token", currentToken(a), "expires_in", Long.parseLong(EXPIRES_IN), "remind_in", EXPIRES_IN,
                    "uid", String.valueOf(a.uid));
        }
        // Results come from this server's public statuses, not from Zhihu's questions. The request
        // needs no access token.
        if (r.path.equals("/api/search/questions")) {
            return questions(require(r, "q"));
        }
        final Account me = me(r);
        switch (r.path) {
            case "/2/statuses/friends_timeline.json":
                if (num(r, "max_id", 0) <= 0) {
                    me.unread.put("status", 0);
                }
                return statusPage(r, "statuses", me, s -> s.author == me || me.following.contains(s.author.uid));
            case "/2/statuses/bilateral_timeline.json":
                return statusPage(r, "statuses", me, s -> s.author == me || mutual(me, s.author));
            case "/2/friendships/groups/timeline.json": {
                Group g = ownGroup(num(r, "list_id", 0), me);
                return statusPage(r, "statuses", me, s -> g.members.contains(s.author.uid));
            }
            case "/2/statuses/user_timeline.json": {
                Account u = r.params.containsKey("uid") || r.params.containsKey("screen_name") ? user(r) : me;
                return statusPage(r, "statuses", me, s -> s.author == u);
            }
            case "/2/statuses/mentions.json":
                return statusPage(r, "statuses", me, s -> mentioned(s.text).contains(me) && byAuthor(r, me, s.author));
            case "/2/search/topics.json": {
                String q = require(r, "q").toLowerCase(Locale.ROOT);
                return statusPage(r, "statuses", me, s -> s.text.toLowerCase(Locale.ROOT).contains(q));
            }
            case "/2/statuses/repost_timeline.json": {
                Status t = status(r, me);
                return statusPage(r, "reposts", me, s -> s.via == t || s.root == t);
            }
            case "/2/statuses/show.json":
                return statusJson(status(r, me), me);
            case "/2/statuses/count.json": {
                List<Object> out = new ArrayList<>();
                for (String id : require(r, "ids").split(",")) {
                    Status s = id.trim().isEmpty() ? null : find(parse("ids", id.trim()));
                    if (s != null && canSee(me, s)) {
                        // The attitudes count here is always 0, unlike Weibo, which reports the
                        // status's real count of likes.
                        out.add(obj("id", s.id, "idstr", String.valueOf(s.id), "comments", comments(s).size(),
                                "reposts", reposts(s).size(), "attitudes", 0));
                    }
                }
                return out;
            }
            case "/2/statuses/update.json":
                return statusJson(post(r, me, Collections.emptyList()), me);
            case "/2/statuses/upload.json": {
                byte[] pic = r.files.get("pic");
                if (pic == null || pic.length == 0) {
                    throw new ApiError(400, 10016, "miss required parameter (pic) , see doc for more info.");
                }
                String type = StubHttp.imageType(pic);
                String key = sNextId++ + "_upload" + (type.equals("image/png") ? ".png"
                        : type.equals("image/gif") ? ".gif" : ".jpg");
                mPictures.put(key, pic);
                return statusJson(post(r, me, Collections.singletonList(key)), me);
            }
            case "/2/statuses/upload_url_text.json": {
                String url = require(r, "url");
                String key = url.replaceAll("^.*/pic/(thumbnail|bmiddle|large)/", "");
                if (!url.startsWith(mBaseUrl + "/pic/") || !mPictures.containsKey(key) && !mGenerated.containsKey(key)) {
                    throw new ApiError(400, 10017, "parameter (url)'s value invalid");
                }
                return statusJson(post(r, me, Collections.singletonList(key)), me);
            }
            case "/2/statuses/repost.json": {
                Status t = status(r, me);
                Status root = t.root != null ? t.root : t;
                if (root.deleted) {
                    throw notFound();
                }
                String text = r.params.getOrDefault("status", "").trim();
                Status s = newStatus(me, checkLength(text.isEmpty() ? "转发微博" : text), "Fuubo", t,
                        Collections.emptyList(), 0, 0);
                long isComment = num(r, "is_comment", 0);
                if (isComment == 1 || isComment == 3 || isComment == 2 && root == t) {
                    newComment(me, t, null, s.text);
                }
                if ((isComment == 2 || isComment == 3) && root != t) {
                    newComment(me, root, null, s.text);
                }
                return statusJson(s, me);
            }
            case "/2/statuses/destroy.json": {
                Status s = status(r, me);
                if (s.author != me) {
                    throw new ApiError(400, 20102, "not your own weibo!");
                }
                Object json = statusJson(s, me);
                s.deleted = true;
                return json;
            }
            case "/2/comments/show.json": {
                Status t = status(r, me);
                return commentPage(r, me, c -> c.status == t && byAuthor(r, me, c.author));
            }
            case "/2/comments/timeline.json":
                return commentPage(r, me, c -> c.author == me || toMe(c, me));
            case "/2/comments/to_me.json":
                return commentPage(r, me, c -> toMe(c, me) && byAuthor(r, me, c.author));
            case "/2/comments/by_me.json":
                return commentPage(r, me, c -> c.author == me);
            case "/2/comments/mentions.json":
                return commentPage(r, me, c -> mentioned(c.text).contains(me) && byAuthor(r, me, c.author));
            case "/2/comments/create.json": {
                Status t = status(r, me);
                Comment c = newComment(me, t, null, checkLength(require(r, "comment")));
                commentOnRoot(r, me, t, c.text);
                return commentJson(c, me, true);
            }
            case "/2/comments/reply.json": {
                Comment to = comment(r, me);
                status(r, me);
                String text = checkLength(require(r, "comment"));
                if (num(r, "without_mention", 0) != 1) {
                    text = "回复@" + to.author.screenName + ":" + text;
                }
                Comment c = newComment(me, to.status, to, text);
                commentOnRoot(r, me, to.status, c.text);
                return commentJson(c, me, true);
            }
            case "/2/comments/destroy.json": {
                Comment c = comment(r, me);
                if (c.author != me && c.status.author != me) {
                    throw new ApiError(400, 20203, "not your own comment!");
                }
                mComments.remove(c);
                return commentJson(c, me, true);
            }
            case "/2/favorites.json": {
                List<Long> ids = new ArrayList<>(me.favorites.keySet());
                Collections.reverse(ids);
                return page(r, "favorites", ids, id -> id, id -> favoriteJson(find(id), me.favorites.get(id), me));
            }
            case "/2/favorites/create.json": {
                Status s = status(r, me);
                if (me.favorites.containsKey(s.id)) {
                    throw new ApiError(400, 20704, "this status has been collected!");
                }
                long time = System.currentTimeMillis();
                me.favorites.put(s.id, time);
                return favoriteJson(s, time, me);
            }
            case "/2/favorites/destroy.json": {
                long id = num(r, "id", -1);
                Status s = find(id);
                if (s == null) {
                    throw notFound();
                }
                Long time = me.favorites.remove(id);
                if (time == null) {
                    throw new ApiError(400, 20705, "this status has not been collected!");
                }
                return favoriteJson(s, time, me);
            }
            case "/2/users/show.json":
                return userJson(user(r), me, true);
            case "/2/friendships/friends.json":
            case "/2/friendships/followers.json": {
                Account u = friendsOf(r);
                List<Account> list = r.path.endsWith("friends.json") ? following(u) : followers(u);
                Collections.reverse(list);
                int count = (int) Math.max(1, Math.min(200, num(r, "count", 50)));
                int from = (int) Math.min(list.size(), Math.max(0, num(r, "cursor", 0)));
                int to = Math.min(list.size(), from + count);
                List<Object> users = new ArrayList<>();
                for (Account a : list.subList(from, to)) {
                    users.add(userJson(a, me, true));
                }
                return obj("users", users, "next_cursor", to < list.size() ? to : 0,
                        "previous_cursor", Math.max(0, from - count), "total_number", list.size());
            }
            case "/2/friendships/create.json": {
                Account u = user(r);
                if (u == me) {
                    throw new ApiError(400, 20504, "can not follow yourself!");
                }
                if (me.following.contains(u.uid)) {
                    throw new ApiError(400, 20506, "already followed");
                }
                follow(me, u);
                return userJson(u, me, false);
            }
            case "/2/friendships/destroy.json": {
                Account u = user(r);
                if (!me.following.remove(u.uid)) {
                    throw new ApiError(400, 20522, "not followed");
                }
                return userJson(u, me, false);
            }
            case "/2/friendships/groups.json": {
                List<Object> lists = new ArrayList<>();
                for (Group g : mGroups) {
                    if (g.owner == me) {
                        lists.add(obj("id", g.id, "idstr", String.valueOf(g.id), "name", g.name, "mode", "private",
                                "visible", 0, "like_count", 0, "member_count", g.members.size(), "description", "",
                                "profile_image_url", avatar(me, 50), "created_at", StubHttp.date(g.time)));
                    }
                }
                return obj("lists", lists, "total_number", lists.size());
            }
            case "/2/search/suggestions/users.json": {
                String q = require(r, "q").toLowerCase(Locale.ROOT);
                List<Object> out = new ArrayList<>();
                for (Account a : mAccounts) {
                    if (a.screenName.toLowerCase(Locale.ROOT).contains(q) && out.size() < num(r, "count", 10)) {
                        out.add(obj("screen_name", a.screenName, "followers_count", followers(a).size(), "uid", a.uid));
                    }
                }
                return out;
            }
            case "/2/search/suggestions/at_users.json": {
                String q = require(r, "q").toLowerCase(Locale.ROOT);
                List<Account> pool = num(r, "type", 0) == 1 ? followers(me) : following(me);
                List<Object> out = new ArrayList<>();
                for (Account a : pool) {
                    if (a.screenName.toLowerCase(Locale.ROOT).contains(q) && out.size() < num(r, "count", 10)) {
                        out.add(obj("uid", a.uid, "nickname", a.screenName, "remark", ""));
                    }
                }
                return out;
            }
            case "/2/remind/unread_count.json": {
                Map<String, Object> out = new LinkedHashMap<>();
                for (String f : UNREAD_FIELDS) {
                    out.put(f, me.unread.getOrDefault(f, 0));
                }
                return out;
            }
            case "/2/remind/set_count.json": {
                String type = require(r, "type");
                if (!Arrays.asList(UNREAD_FIELDS).contains(type)) {
                    throw new ApiError(400, 10017, "parameter (type)'s value invalid");
                }
                me.unread.put(type, 0);
                return obj("result", true);
            }
            default:
                // Any path not handled above answers 404 with error 10020. Weibo serves many more
                // endpoints than this server does.
                throw new ApiError(404, 10020, "Request api not found!");
        }
    }

    /**
     * Zhihu question search: each public status sharing a word (2+ letters) with q is a question;
     * its comments are the answers, the accounts that favourited it the followers (is_star 1 when
     * there is any), its id the question id (url).
     */
    private List<Object> questions(String q) {
        List<Object> out = new ArrayList<>();
        String[] words = q.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+");
        for (Status s : mStatuses) {
            if (s.visible != 0 || s.deleted) {
                continue;
            }
            for (String word : words) {
                if (word.length() > 1 && s.text.toLowerCase(Locale.ROOT).contains(word)) {
                    int followers = 0;
                    for (Account a : mAccounts) {
                        followers += a.favorites.containsKey(s.id) ? 1 : 0;
                    }
                    out.add(obj("title", s.text, "is_star", followers > 0 ? 1 : 0, "answer_num", comments(s).size(),
                            "question_follower_num", followers, "url", s.id));
                    break;
                }
            }
        }
        return out;
    }

    // ---- state ----

    private String issueToken(Account a) {
        String token = "2.00" + UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, a);
        return token;
    }

    /** The account's token; signing in again after it expired issues a new one. */
    private String currentToken(Account a) {
        if (mExpired.contains(a.token)) {
            a.token = issueToken(a);
        }
        return a.token;
    }

    private Status newStatus(Account author, String text, String source, Status via, List<String> pics,
                             int visible, long listId) {
        Status s = new Status();
        s.id = sNextId++;
        s.author = author;
        s.text = text;
        s.source = source;
        s.time = System.currentTimeMillis();
        s.pics.addAll(pics);
        s.via = via;
        s.root = via == null ? null : via.root != null ? via.root : via;
        s.visible = visible;
        s.listId = listId;
        mStatuses.add(s);
        Set<Account> mentioned = mentioned(text);
        for (Account a : mAccounts) {
            if (a != author && canSee(a, s)) {
                if (a.following.contains(author.uid)) {
                    inc(a, "status");
                }
                if (mentioned.contains(a)) {
                    inc(a, "mention_status");
                }
            }
        }
        return s;
    }

    /** With comment_ori=1 the comment on a repost is also made on the original, while it stands. */
    private void commentOnRoot(Req r, Account me, Status status, String text) {
        if (num(r, "comment_ori", 0) == 1 && status.root != null && !status.root.deleted) {
            newComment(me, status.root, null, text);
        }
    }

    private Comment newComment(Account author, Status status, Comment reply, String text) {
        Comment c = new Comment();
        c.id = sNextId++;
        c.author = author;
        c.status = status;
        c.reply = reply;
        c.text = text;
        c.time = System.currentTimeMillis();
        mComments.add(c);
        Set<Account> told = new HashSet<>();
        told.add(author);
        if (told.add(status.author)) {
            inc(status.author, "cmt");
        }
        if (reply != null && told.add(reply.author)) {
            inc(reply.author, "cmt");
        }
        for (Account a : mentioned(text)) {
            if (a != author && canSee(a, status)) {
                inc(a, "mention_cmt");
            }
        }
        return c;
    }

    /** A new status from update / upload: text checks, then visibility from visible and list_id. */
    private Status post(Req r, Account me, List<String> pics) {
        String text = checkLength(require(r, "status"));
        for (int i = mStatuses.size() - 1; i >= 0; i--) {
            Status last = mStatuses.get(i);
            if (last.author == me && !last.deleted) {
                if (last.text.equals(text) && last.root == null && pics.isEmpty()) {
                    throw new ApiError(400, 20019, "repeat content!");
                }
                break;
            }
        }
        int visible = (int) num(r, "visible", 0);
        long listId = num(r, "list_id", 0);
        if (visible == 3) {
            ownGroup(listId, me);
        }
        return newStatus(me, text, "Fuubo", null, pics, visible, listId);
    }

    private void inc(Account a, String field) {
        a.unread.merge(field, 1, Integer::sum);
    }

    private boolean mutual(Account a, Account b) {
        return a.following.contains(b.uid) && b.following.contains(a.uid);
    }

    private boolean canSee(Account me, Status s) {
        if (s.deleted) {
            return false;
        }
        switch (s.visible) {
            case 1:
                return s.author == me;
            case 2:
                return s.author == me || mutual(me, s.author);
            case 3:
                Group g = group(s.listId);
                return s.author == me || g != null && g.members.contains(me.uid);
            default:
                return true;
        }
    }

    private boolean toMe(Comment c, Account me) {
        return c.author != me && (c.status.author == me || c.reply != null && c.reply.author == me);
    }

    /** filter_by_author: 0 everyone, 1 people the account follows, 2 people it does not follow. */
    private boolean byAuthor(Req r, Account me, Account author) {
        long f = num(r, "filter_by_author", 0);
        return f == 1 ? me.following.contains(author.uid) : f != 2 || !me.following.contains(author.uid);
    }

    private Set<Account> mentioned(String text) {
        Set<Account> out = new HashSet<>();
        Matcher m = MENTION.matcher(text);
        while (m.find()) {
            for (Account a : mAccounts) {
                if (a.screenName.equals(m.group(1))) {
                    out.add(a);
                }
            }
        }
        return out;
    }

    private List<Status> reposts(Status t) {
        List<Status> out = new ArrayList<>();
        for (Status s : mStatuses) {
            if (!s.deleted && (s.via == t || s.root == t)) {
                out.add(s);
            }
        }
        return out;
    }

    private List<Comment> comments(Status t) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : mComments) {
            if (c.status == t) {
                out.add(c);
            }
        }
        return out;
    }

    private List<Account> following(Account u) {
        List<Account> out = new ArrayList<>();
        for (Long uid : u.following) {
            out.add(account(uid));
        }
        return out;
    }

    private List<Account> followers(Account u) {
        List<Account> out = new ArrayList<>();
        for (Account a : mAccounts) {
            if (a.following.contains(u.uid)) {
                out.add(a);
            }
        }
        return out;
    }

    private Status find(long id) {
        for (Status s : mStatuses) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    private Group group(long id) {
        for (Group g : mGroups) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    /** The group of this id that me owns. */
    private Group ownGroup(long id, Account me) {
        Group g = group(id);
        if (g == null || g.owner != me) {
            throw new ApiError(400, 10017, "parameter (list_id)'s value invalid");
        }
        return g;
    }

    private Account account(long uid) {
        for (Account a : mAccounts) {
            if (a.uid == uid) {
                return a;
            }
        }
        return null;
    }

    /** The account named, or the first one held when no name is given. */
    private Account account(String screenName) {
        for (Account a : mAccounts) {
            if (screenName == null || screenName.isEmpty() || a.screenName.equals(screenName)) {
                return a;
            }
        }
        throw new ApiError(400, 20003, "User does not exists!");
    }

    // ---- request parameters ----

    private Account me(Req r) {
        String token = r.params.get("access_token");
        if (token == null || token.isEmpty()) {
            throw new ApiError(403, 21301, "auth faild!");
        }
        if (mExpired.contains(token)) {
            throw new ApiError(403, 21327, "expired_token");
        }
        Account a = mTokens.get(token);
        if (a == null) {
            throw new ApiError(403, 21332, "invalid_access_token");
        }
        return a;
    }

    private String require(Req r, String name) {
        String v = r.params.get(name);
        if (v == null || v.isEmpty()) {
            throw new ApiError(400, name.equals("status") || name.equals("comment") ? 20008 : 10016,
                    name.equals("status") || name.equals("comment") ? "content is null!"
                            : "miss required parameter (" + name + ") , see doc for more info.");
        }
        return v;
    }

    private long num(Req r, String name, long def) {
        String v = r.params.get(name);
        return v == null || v.isEmpty() ? def : parse(name, v);
    }

    private long parse(String name, String v) {
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            throw new ApiError(400, 10017, "parameter (" + name + ")'s value invalid");
        }
    }

    /** Weibo counts two GBK bytes as one character and allows 140. */
    private String checkLength(String text) {
        if (Math.round(text.getBytes(Charset.forName("GBK")).length / 2f) > 140) {
            throw new ApiError(400, 20012, "Text too long, please input text less than the limit!");
        }
        return text;
    }

    private ApiError notFound() {
        return new ApiError(400, 20101, "target weibo does not exist!");
    }

    private Status status(Req r, Account me) {
        Status s = find(parse("id", require(r, "id")));
        if (s == null || !canSee(me, s)) {
            throw notFound();
        }
        return s;
    }

    private Comment comment(Req r, Account me) {
        long cid = parse("cid", require(r, "cid"));
        for (Comment c : mComments) {
            if (c.id == cid && canSee(me, c.status)) {
                return c;
            }
        }
        throw new ApiError(400, 20201, "target weibo comment does not exist!");
    }

    private Account user(Req r) {
        Account a = r.params.containsKey("uid") ? account(parse("uid", r.params.get("uid")))
                : account(require(r, "screen_name"));
        if (a == null) {
            throw new ApiError(400, 20003, "User does not exists!");
        }
        return a;
    }

    private Account friendsOf(Req r) {
        try {
            return user(r);
        } catch (ApiError e) {
            throw new ApiError(400, 21335, "request uid's value invalid");
        }
    }

    // ---- JSON ----

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private <T> Map<String, Object> page(Req r, String key, List<T> newestFirst, ToLongFunction<T> idOf,
                                         Function<T, Object> json) {
        long since = num(r, "since_id", 0);
        long max = num(r, "max_id", 0);
        int count = (int) Math.max(1, Math.min(200, num(r, "count", 20)));
        int page = (int) Math.max(1, num(r, "page", 1));
        List<T> sel = new ArrayList<>();
        for (T t : newestFirst) {
            long id = idOf.applyAsLong(t);
            if ((since <= 0 || id > since) && (max <= 0 || id <= max)) {
                sel.add(t);
            }
        }
        int from = Math.min(sel.size(), (page - 1) * count);
        int to = Math.min(sel.size(), from + count);
        List<Object> out = new ArrayList<>();
        for (T t : sel.subList(from, to)) {
            out.add(json.apply(t));
        }
        return obj(key, out, "previous_cursor", 0, "next_cursor", to < sel.size() ? idOf.applyAsLong(sel.get(to)) : 0,
                "total_number", newestFirst.size());
    }

    private Map<String, Object> statusPage(Req r, String key, Account me, Predicate<Status> which) {
        List<Status> list = new ArrayList<>();
        for (int i = mStatuses.size() - 1; i >= 0; i--) {
            Status s = mStatuses.get(i);
            if (canSee(me, s) && which.test(s)) {
                list.add(s);
            }
        }
        return page(r, key, list, s -> s.id, s -> statusJson(s, me));
    }

    private Map<String, Object> commentPage(Req r, Account me, Predicate<Comment> which) {
        List<Comment> list = new ArrayList<>();
        for (int i = mComments.size() - 1; i >= 0; i--) {
            Comment c = mComments.get(i);
            if (canSee(me, c.status) && which.test(c)) {
                list.add(c);
            }
        }
        return page(r, "comments", list, c -> c.id, c -> commentJson(c, me, true));
    }

    private Map<String, Object> favoriteJson(Status s, long time, Account me) {
        // The tags list is always empty here, unlike Weibo, where a favourite carries the tags the
        // user gave it. This server has no calls that set tags.
        return obj("status", statusJson(s, me), "tags", new ArrayList<>(), "favorited_time", StubHttp.date(time));
    }

    private Map<String, Object> statusJson(Status s, Account me) {
        Map<String, Object> m = obj("created_at", StubHttp.date(s.time), "id", s.id, "idstr", String.valueOf(s.id),
                "mid", String.valueOf(s.id));
        if (s.deleted) {
            m.put("text", "此微博已被作者删除。");
            m.put("deleted", 1);
            return m;
        }
        m.put("text", s.text);
        m.put("source", "<a href=\"" + mBaseUrl + "/page/source\" rel=\"nofollow\">" + s.source + "</a>");
        m.put("favorited", me.favorites.containsKey(s.id));
        m.put("truncated", false);
        List<Object> picUrls = new ArrayList<>();
        for (String key : s.pics) {
            picUrls.add(obj("thumbnail_pic", mBaseUrl + "/pic/thumbnail/" + key));
        }
        if (!s.pics.isEmpty()) {
            m.put("thumbnail_pic", mBaseUrl + "/pic/thumbnail/" + s.pics.get(0));
            m.put("bmiddle_pic", mBaseUrl + "/pic/bmiddle/" + s.pics.get(0));
            m.put("original_pic", mBaseUrl + "/pic/large/" + s.pics.get(0));
        }
        m.put("pic_urls", picUrls);
        m.put("user", userJson(s.author, me, false));
        if (s.root != null) {
            m.put("retweeted_status", statusJson(s.root, me));
        }
        m.put("reposts_count", reposts(s).size());
        m.put("comments_count", comments(s).size());
        // The attitudes count is fixed at 0 here, unlike Weibo, which counts likes.
        m.put("attitudes_count", 0);
        m.put("visible", obj("type", s.visible, "list_id", s.listId));
        return m;
    }

    private Map<String, Object> userJson(Account u, Account me, boolean withStatus) {
        int statuses = 0;
        Status latest = null;
        for (Status s : mStatuses) {
            if (s.author == u && !s.deleted) {
                statuses++;
                latest = canSee(me, s) ? s : latest;
            }
        }
        int bilateral = 0;
        for (Long uid : u.following) {
            bilateral += account(uid).following.contains(u.uid) ? 1 : 0;
        }
        // Several fields have fixed values here, unlike Weibo, which returns each user's own:
        // location, description, url and remark are empty, gender is "n", verified is false with
        // type -1, online_status is 0 and lang is "zh-cn".
        Map<String, Object> m = obj("id", u.uid, "idstr", String.valueOf(u.uid), "screen_name", u.screenName,
                "name", u.screenName, "location", "", "description", "", "url", "",
                "profile_image_url", avatar(u, 50), "profile_url", "u/" + u.uid, "gender", "n",
                "followers_count", followers(u).size(), "friends_count", u.following.size(),
                "statuses_count", statuses, "favourites_count", u.favorites.size(),
                "created_at", StubHttp.date(u.created), "following", me.following.contains(u.uid),
                "follow_me", u.following.contains(me.uid), "verified", false, "verified_type", -1,
                "verified_reason", "", "remark", "", "avatar_large", avatar(u, 180), "avatar_hd", avatar(u, 180),
                "bi_followers_count", bilateral, "online_status", 0, "lang", "zh-cn");
        if (withStatus && latest != null) {
            Map<String, Object> status = statusJson(latest, me);
            status.remove("user");
            m.put("status", status);
        }
        return m;
    }

    private Map<String, Object> commentJson(Comment c, Account me, boolean withStatus) {
        Map<String, Object> m = obj("created_at", StubHttp.date(c.time), "id", c.id, "idstr", String.valueOf(c.id),
                "mid", String.valueOf(c.id), "text", c.text,
                "source", "<a href=\"" + mBaseUrl + "/page/source\" rel=\"nofollow\">Fuubo</a>",
                "user", userJson(c.author, me, false));
        if (withStatus) {
            m.put("status", statusJson(c.status, me));
        }
        if (c.reply != null) {
            m.put("reply_comment", commentJson(c.reply, me, false));
        }
        return m;
    }

    // ---- pictures ----

    private String avatar(Account u, int size) {
        return mBaseUrl + "/avatar/" + size + "/" + u.uid + ".png";
    }

    /** /pic/{thumbnail|bmiddle|large}/KEY and /avatar/{50|180}/UID.png */
    private byte[] picture(String path) {
        String[] p = path.split("/");
        if (p.length != 4) {
            return null;
        }
        byte[] b = p[1].equals("pic") ? mPictures.get(p[3]) : null;
        if (b != null) {
            return b;
        }
        String cacheKey = p[2] + "/" + p[3];
        b = mPictures.get(cacheKey);
        if (b != null) {
            return b;
        }
        if (p[1].equals("avatar") && p[3].matches("\\d+\\.png") && p[2].matches("50|180")) {
            long uid = Long.parseLong(p[3].substring(0, p[3].length() - 4));
            synchronized (this) {
                if (account(uid) == null) {
                    return null;
                }
            }
            int size = Integer.parseInt(p[2]);
            // Avatars are plain generated PNGs, coloured from the uid, rather than pictures the
            // user uploaded. Only sizes 50 and 180 are served, and only for uids of accounts held.
            b = StubHttp.png(size, size, Long.hashCode(uid * 2654435761L) & 0xffffff | 0x303030);
        } else if (mGenerated.containsKey(p[3])) {
            int w = p[2].equals("thumbnail") ? 120 : p[2].equals("bmiddle") ? 440 : p[2].equals("large") ? 800 : 0;
            if (w == 0) {
                return null;
            }
            b = StubHttp.png(w, w * 3 / 4, mGenerated.get(p[3]));
        } else {
            return null;
        }
        mPictures.put(cacheKey, b);
        return b;
    }
}
