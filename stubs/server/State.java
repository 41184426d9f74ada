// Stand-in API server (see ApiServer): the accounts and what the app's calls do to them.
package server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class State {
    /** Server reply codes the app knows. */
    public static final int ERROR_UNKNOWN_ACCOUNT = 100, ERROR_BAD_PASSWORD = 101, ERROR_BAD_TOKEN = 102, ERROR_UPDATE_REQUIRED = 103;
    public static final int ERROR_CREDITS = 104, ERROR_SIGNED_UP = 300, ERROR_EMAIL_TAKEN = 301, ERROR_DEVICE_LIMIT = 600;
    /** Accounts one device may create. */
    public static final int DEVICE_LIMIT = 2;
    static final String FILES = "/files/";
    static final String FILES_URL = "https://app.example" + FILES;
    private static final long ONLINE_MS = 10 * 60 * 1000;

    public final Map<Long, Account> accounts = new LinkedHashMap<>();
    public final Chats chats = new Chats();
    public final Rooms rooms = new Rooms();
    public final Board board = new Board();
    /** Clients older than this (the "clientId" they send) must update. */
    public int minimumClientId = 1412;
    /** E-mail addresses a password reset link went to. */
    public final List<String> recoveryMails = new ArrayList<>();
    /** Uploaded files by their path under /files/. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** Reports sent about profiles: reporter id, profile id, reason. */
    public final List<long[]> reports = new ArrayList<>();
    /** Stickers sent: sender id, receiver id, sticker id. */
    public final List<long[]> stickers = new ArrayList<>();
    private long nextItemId = 1;
    private long nextId = 1;

    public static class Account {
        public long id;
        public String username, email, password, fullname = "", facebookId = "", photoUrl = "";
        public int state, verify;
        public long lastActive;
        /** When the account was last seen before its newest session (Unix seconds). */
        public long previousVisit;
        public final List<String> tokens = new ArrayList<>();
        public final List<Long> friends = new ArrayList<>();
        public final List<Long> following = new ArrayList<>();
        public final List<Long> likedBy = new ArrayList<>();
        public final List<Long> blacklist = new ArrayList<>();
        public final List<JSONObject> photos = new ArrayList<>();
        public final List<JSONObject> gifts = new ArrayList<>();
        public final List<JSONObject> notifications = new ArrayList<>();
        public String coverUrl = "";
        public final List<Long> guests = new ArrayList<>();
        public int notificationsCount;
        public int credits, ghostMode, showAds = 1, allowMessagesGcm = 1, allowMessages = 1;
        public final List<String[]> tickets = new ArrayList<>();
        /** What the account was signed up with (sex, birth date, country, gaming ids …), by field name. */
        public final Map<String, String> data = new LinkedHashMap<>();
        /** Swipes: whom the account liked, its matches (id to Unix seconds), today's swipe count. */
        public final List<Long> swipeLikes = new ArrayList<>();
        public final Map<Long, Long> matches = new LinkedHashMap<>();
        public int swipes;
        public String swipeDay = "";
        public boolean swipeBanned;
        /** Where the account was last seen, for the nearby lists. */
        public double latitude, longitude;
    }

    public synchronized Account addAccount(String username, String email, String password) {
        Account a = new Account();
        a.id = nextId++;
        a.username = username;
        a.email = email;
        a.password = password;
        LocalDate today = LocalDate.now();
        a.data.put("joinDate", today.getDayOfMonth() + "/" + today.getMonthValue() + "/" + today.getYear());
        accounts.put(a.id, a);
        return a;
    }

    public synchronized void reset() {
        accounts.clear();
        recoveryMails.clear();
        files.clear();
        reports.clear();
        chats.chats.clear();
        rooms.messages.clear();
        rooms.seen.clear();
        board.posts.clear();
        stickers.clear();
        minimumClientId = 1412;
    }

    /** Answers one call: a JSON object, an HTML page (String), or null for an unknown method. */
    synchronized Object call(String method, Map<String, String> p, Map<String, byte[]> uploads) throws JSONException {
        if (p.containsKey("clientId") && parseId(p.get("clientId")) < minimumClientId) {
            return error(ERROR_UPDATE_REQUIRED);
        }
        if (method.startsWith("tablon.") && !method.equals("tablon.getCategories")) return board.call(this, method, p, uploads);
        switch (method) {
            case "account.signIn": return signIn(p);
            case "account.signInByFacebook": return signInByFacebook(p);
            case "account.authorize": return authorize(p);
            case "account.logOut": return logOut(p);
            case "account.setPassword": return Settings.setPassword(this, p);
            case "account.saveSettings": return Settings.save(this, p);
            case "account.setGeoLocation": return Settings.locate(this, p);
            case "account.deactivate": return Settings.deactivate(this, p);
            case "support.sendTicket": return Settings.ticket(this, p);
            case "account.setGhostMode": return Settings.buy(this, p, 100, a -> a.ghostMode = 1);
            case "account.setVerifiedBadge": return Settings.buy(this, p, 150, a -> a.verify = 1);
            case "account.disableAds": return Settings.buy(this, p, 200, a -> a.showAds = 0);
            case "account.buyCredits": return Settings.credit(this, p);
            case "account.recovery": return recovery(p);
            case "app.terms": return "<html><body><h1>Términos y condiciones</h1><p>Uso del servicio.</p></body></html>";
            case "app.getUsersOnline": return usersOnline(p);
            case "app.getFeaturedUsers": return featuredUsers(p);
            case "app.checkUsername": return find(p.get("username")) == null ? ok() : error(ERROR_SIGNED_UP);
            case "app.checkEmail": return find(p.get("email")) == null ? ok() : error(ERROR_EMAIL_TAKEN);
            case "app.getCountry": return places("country", Places.COUNTRIES);
            case "app.getProvinces": return places("city", Places.PROVINCES.getOrDefault(p.get("countryId"), new String[0][]));
            case "account.uploadPhoto": return uploadPhoto(uploads.get("uploaded_file"));
            case "account.signUp": return signUp(p);
            case "profile.get": return Profiles.get(this, p);
            case "profile.follow": return Profiles.follow(this, p);
            case "friends.remove": return Profiles.removeFriend(this, p);
            case "profile.like": return Profiles.like(this, p);
            case "blacklist.add": return Profiles.blacklist(this, p, true);
            case "blacklist.remove": return Profiles.blacklist(this, p, false);
            case "profile.report": return Profiles.report(this, p);
            case "notifications.send": return Profiles.sticker(this, p);
            case "profile.uploadPhoto": return Profiles.upload(this, p, uploads.get("uploaded_file"), false);
            case "profile.uploadCover": return Profiles.upload(this, p, uploads.get("uploaded_file"), true);
            case "photos.get": return Profiles.photos(this, p);
            case "tablon.getCategories": return Catalog.categories();
            case "chatrooms.getChatRooms": return rooms.rooms(this, p);
            case "chatrooms.getMessages": return rooms.read(this, p);
            case "chatrooms.newMessage": return rooms.send(this, p);
            case "users.getOnline": return Profiles.online(this, p);
            case "guests.get": return Profiles.guests(this, p);
            case "chat.get": return chats.get(this, p, false);
            case "chat.getPrevious": return chats.get(this, p, true);
            case "chat.update": return chats.update(this, p);
            case "chat.remove": return chats.remove(this, p);
            case "msg.new": return chats.post(this, p);
            case "dialogs.get": return chats.list(this, p);
            case "msg.uploadImg": return upload(p, uploads.get("uploaded_file"), ".jpg", "imgUrl");
            case "msg.uploadAudio": return upload(p, uploads.get("uploaded_audio_file"), ".amr", "audioFileUrl");
            case "friends.get": return Profiles.people(this, p, false);
            case "likes.get": return Profiles.people(this, p, true);
            case "photos.uploadImg": return Photos.uploadImage(this, p, uploads);
            case "video.upload": return Photos.uploadVideo(this, p, uploads);
            case "photos.new": return Photos.post(this, p);
            case "photos.getById": return Photos.byId(this, p);
            case "photos.feed": return Photos.feed(this, p);
            case "notifications.get": return Notices.list(this, p);
            case "friends.acceptRequest": return Notices.answer(this, p, true);
            case "friends.rejectRequest": return Notices.answer(this, p, false);
            case "gifts.select": return Notices.catalog(p);
            case "gifts.send": return Notices.sendGift(this, p);
            case "gifts.get": return Notices.gifts(this, p);
            case "gifts.remove": return Notices.removeGift(this, p);
            case "tinder.checkAccess": return Tinder.checkAccess(this, p);
            case "tinder.getPhotos": return Tinder.photos(this, p);
            case "tinder.addLike": return Tinder.like(this, p);
            case "tinder.addSwipesCount": return Tinder.count(this, p, 1);
            case "tinder.reward": return Tinder.count(this, p, -Tinder.REWARD);
            case "tinder.getMatchs": return Tinder.matches(this, p);
            case "tinder.deleteMatch": return Tinder.deleteMatch(this, p);
            case "app.searchPeopleNearbyPreload": return Search.preload(this, p, true);
            case "app.searchPreload": return Search.preload(this, p, false);
            case "app.search": return Search.search(this, p);
            case "app.searchNew": return Search.searchNew(this, p);
            case "tinder.setTinder": return Photos.setTinder(this, p);
            default: return null;
        }
    }

    synchronized byte[] file(String path) {
        return files.get(path);
    }

    /** The account with this username or e-mail, or null. */
    public synchronized Account find(String name) {
        for (Account a : accounts.values()) {
            if (a.username.equalsIgnoreCase(name) || a.email.equalsIgnoreCase(name)) return a;
        }
        return null;
    }

    static JSONObject places(String key, String[][] table) throws JSONException {
        JSONArray list = new JSONArray();
        for (String[] row : table) list.put(new JSONObject().put("id", row[0]).put("name", row[1]));
        return ok().put(key, list);
    }

    Object uploadPhoto(byte[] photo) throws JSONException {
        String url = store(photo, ".jpg");
        return url == null ? error(ERROR_UNKNOWN_ACCOUNT) : ok().put("lowPhotoUrl", url);
    }

    /** Keeps a file a signed-in account uploads, and answers its URL under the given key. */
    Object upload(Map<String, String> p, byte[] data, String suffix, String key) throws JSONException {
        String url = store(data, suffix);
        return caller(p) == null || url == null ? error(ERROR_UNKNOWN_ACCOUNT) : ok().put(key, url);
    }

    /** Keeps an uploaded file and gives the URL it is served at, or null for an empty one. */
    String store(byte[] data, String suffix) {
        if (data == null || data.length == 0) return null;
        String path = FILES + UUID.randomUUID() + suffix;
        files.put(path, data);
        return FILES_URL + path.substring(FILES.length());
    }

    /** The id of the account's photo marked for swipes, or 0. */
    public synchronized long swipePhoto(Account owner) {
        for (JSONObject item : owner.photos) if (item.optInt("isTinder") == 1) return item.optLong("id");
        return 0;
    }

    /** Tells the account what another did (type as the app lists them) about an item; its id. */
    public synchronized long notify(Account to, Account from, int type, long itemId) {
        try {
            long id = nextItemId++;
            to.notifications.add(new JSONObject().put("id", id).put("type", type).put("itemId", itemId).put("fromUserId", from.id)
                    .put("fromUserFullname", from.fullname).put("fromUserPhotoUrl", from.photoUrl).put("createAt", System.currentTimeMillis() / 1000));
            to.notificationsCount++;
            return id;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Marks the account's photo as the one its swipe card shows. */
    public synchronized void markForSwipes(Account owner, long itemId) {
        try {
            Photos.mark(owner, itemId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds a photo (itemType 0) or video (1) to the account's gallery; newest last. */
    public synchronized long addPhoto(Account owner, int itemType, String previewUrl) {
        try {
            return newItem(owner, itemType, previewUrl).getLong("id");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    JSONObject newItem(Account owner, int itemType, String previewUrl) throws JSONException {
        JSONObject item = new JSONObject().put("id", nextItemId++).put("fromUserId", owner.id).put("itemType", itemType)
                .put("previewImgUrl", previewUrl).put("imgUrl", previewUrl).put("isTinder", 0);
        owner.photos.add(item);
        return item;
    }

    private static final String[] SIGN_UP_DATA = {"language", "sex", "year", "month", "day", "sexOrientation", "lookFor",
            "countryId", "countryName", "cityId", "cityName", "steamId", "originId", "lolId", "psnId", "xboxId",
            "blizzardId", "nintendoId", "deviceId"};

    Object signUp(Map<String, String> p) throws JSONException {
        String facebookId = p.getOrDefault("facebookId", "");
        if (find(p.get("username")) != null) return error(ERROR_SIGNED_UP);
        if (find(p.get("email")) != null) return error(ERROR_EMAIL_TAKEN);
        String device = p.getOrDefault("deviceId", "");
        int onDevice = 0;
        for (Account a : accounts.values()) {
            if (!facebookId.isEmpty() && facebookId.equals(a.facebookId)) return error(ERROR_SIGNED_UP);
            if (!device.isEmpty() && device.equals(a.data.get("deviceId"))) onDevice++;
        }
        if (onDevice >= DEVICE_LIMIT) return error(ERROR_DEVICE_LIMIT);
        Account a = addAccount(p.get("username"), p.get("email"), p.get("password"));
        a.facebookId = facebookId;
        a.photoUrl = p.getOrDefault("photo", "");
        for (String key : SIGN_UP_DATA) a.data.put(key, p.getOrDefault(key, ""));
        // Sign-up sends the month 1-12; it is kept 0-11, as the account editor sends it.
        if (!a.data.get("month").isEmpty()) a.data.put("month", Long.toString(parseId(a.data.get("month")) - 1));
        return newSession(a);
    }

    static JSONObject error(int code) throws JSONException {
        return new JSONObject().put("error", true).put("error_code", code);
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("error", false);
    }

    /** The account a call's accountId and accessToken name, or null. */
    Account caller(Map<String, String> p) {
        Account a = accounts.get(parseId(p.get("accountId")));
        if (a == null || !a.tokens.contains(p.get("accessToken"))) return null;
        a.lastActive = System.currentTimeMillis();
        return a;
    }

    /** How long ago a time (Unix seconds) was, as the app shows it. */
    static String ago(long createAt) {
        long s = System.currentTimeMillis() / 1000 - createAt;
        if (s < 60) return "Justo ahora";
        if (s < 3600) return "hace " + s / 60 + " min";
        if (s < 86400) return "hace " + s / 3600 + " h";
        return "hace " + s / 86400 + " d";
    }

    /** A copy of a kept item with how long ago it was made: answers are written out after the lock. */
    static JSONObject aged(JSONObject item) throws JSONException {
        return new JSONObject(item.toString()).put("timeAgo", ago(item.getLong("createAt")));
    }

    static long parseId(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return -1;
        }
    }

    JSONObject session(Account a, String token) throws JSONException {
        a.lastActive = System.currentTimeMillis();
        JSONObject account = new JSONObject()
                .put("state", a.state)
                .put("username", a.username)
                .put("fullname", a.fullname)
                .put("lowPhotoUrl", a.photoUrl)
                .put("verify", a.verify)
                .put("guestsCount", a.guests.size())
                .put("notificationsCount", a.notificationsCount)
                .put("messagesCount", chats.unreadChats(a.id, null))
                .put("credits", a.credits)
                .put("ghostMode", a.ghostMode)
                .put("showAds", a.showAds)
                .put("allowMessagesGCM", a.allowMessagesGcm)
                .put("newProfilesSince", a.previousVisit);
        return ok().put("accountId", a.id).put("accessToken", token).put("account", account);
    }

    JSONObject newSession(Account a) throws JSONException {
        String token = UUID.randomUUID().toString();
        a.tokens.add(token);
        a.previousVisit = a.lastActive / 1000;
        return session(a, token);
    }

    Object signIn(Map<String, String> p) throws JSONException {
        Account a = find(p.get("username"));
        if (a == null || a.state == 1) return error(ERROR_UNKNOWN_ACCOUNT);
        return a.password.equals(p.get("password")) ? newSession(a) : error(ERROR_BAD_PASSWORD);
    }

    Object signInByFacebook(Map<String, String> p) throws JSONException {
        String fbId = p.getOrDefault("facebookId", "");
        for (Account a : accounts.values()) {
            if (!fbId.isEmpty() && fbId.equals(a.facebookId)) return newSession(a);
        }
        return error(ERROR_UNKNOWN_ACCOUNT);
    }

    Object authorize(Map<String, String> p) throws JSONException {
        Account a = caller(p);
        return a == null ? error(ERROR_BAD_TOKEN) : session(a, p.get("accessToken"));
    }

    Object logOut(Map<String, String> p) throws JSONException {
        Account a = caller(p);
        if (a == null) return error(ERROR_BAD_TOKEN);
        a.tokens.remove(p.get("accessToken"));
        return ok();
    }

    Object recovery(Map<String, String> p) throws JSONException {
        Account a = find(p.get("email"));
        if (a == null || !a.email.equalsIgnoreCase(p.get("email"))) return error(ERROR_UNKNOWN_ACCOUNT);
        recoveryMails.add(a.email);
        return ok();
    }

    boolean online(Account a) {
        return System.currentTimeMillis() - a.lastActive < ONLINE_MS;
    }

    Object usersOnline(Map<String, String> p) throws JSONException {
        Account me = caller(p);
        if (me == null) return error(ERROR_BAD_TOKEN);
        int users = 0, friends = 0;
        for (Account a : accounts.values()) {
            if (a == me || !online(a)) continue;
            users++;
            if (me.friends.contains(a.id)) friends++;
        }
        return ok().put("usersOnline", users).put("friendsOnline", friends);
    }

    /** The newest accounts with a photo, other than the caller's, five at most. */
    Object featuredUsers(Map<String, String> p) throws JSONException {
        Account me = caller(p);
        if (me == null) return error(ERROR_BAD_TOKEN);
        List<Account> all = new ArrayList<>(accounts.values());
        JSONArray users = new JSONArray();
        for (int i = all.size() - 1; i >= 0 && users.length() < 5; i--) {
            Account a = all.get(i);
            if (a != me && !a.photoUrl.isEmpty()) {
                users.put(new JSONObject().put("id", String.valueOf(a.id)).put("lowPhotoUrl", a.photoUrl));
            }
        }
        return ok().put("users", users);
    }
}
