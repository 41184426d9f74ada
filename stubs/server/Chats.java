// Stand-in API server (see ApiServer): one-to-one chats, their messages and read marks.
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Chats {
    static final int PAGE = 20;

    /** A chat between two accounts; each message is kept as the app reads it. */
    public static class Chat {
        public int id;
        public long fromUserId, toUserId;
        public final List<JSONObject> messages = new ArrayList<>();
        /** The last message id each account has read. */
        public final Map<Long, Integer> read = new HashMap<>();

        boolean has(long accountId) {
            return fromUserId == accountId || toUserId == accountId;
        }

        public int unread(long accountId) {
            int n = 0, last = read.getOrDefault(accountId, 0);
            for (JSONObject m : messages) if (m.optInt("id") > last && m.optLong("fromUserId") != accountId) n++;
            return n;
        }

        public String text(int index) {
            return messages.get(index).optString("message");
        }

        public String image(int index) {
            return messages.get(index).optString("imgUrl");
        }

        public String audio(int index) {
            return messages.get(index).optString("audioUrl");
        }

        /** Moves a message's time the given seconds back. */
        public void setBack(int index, long seconds) throws JSONException {
            messages.get(index).put("createAt", messages.get(index).getLong("createAt") - seconds);
        }
    }

    final Map<Integer, Chat> chats = new HashMap<>();
    private int nextChatId = 1, nextMessageId = 1;

    /** The chat named by "chatId", or the one between the caller and "profileId". */
    public Chat find(long me, Map<String, String> p) {
        Chat chat = chats.get((int) State.parseId(p.get("chatId")));
        if (chat != null && chat.has(me)) return chat;
        long other = State.parseId(p.get("profileId"));
        for (Chat c : chats.values()) if (c.has(me) && c.has(other)) return c;
        return null;
    }

    public Chat between(State.Account a, State.Account b) {
        Map<String, String> p = new HashMap<>();
        p.put("profileId", String.valueOf(b.id));
        Chat chat = find(a.id, p);
        if (chat == null) {
            chat = new Chat();
            chat.id = nextChatId++;
            chat.fromUserId = a.id;
            chat.toUserId = b.id;
            chats.put(chat.id, chat);
        }
        return chat;
    }

    /** Adds a message to the chat; gives its id. */
    public int add(Chat chat, State.Account from, String text, String image, String audio) {
        return message(chat, from, text, image, audio).optInt("id");
    }

    JSONObject message(Chat chat, State.Account from, String text, String image, String audio) {
        try {
            long now = System.currentTimeMillis() / 1000;
            JSONObject m = new JSONObject().put("id", nextMessageId++).put("fromUserId", from.id).put("fromUserState", from.state)
                    .put("fromUserVerify", from.verify).put("fromUserUsername", from.username).put("fromUserFullname", from.fullname)
                    .put("fromUserPhotoUrl", from.photoUrl).put("message", text).put("imgUrl", image).put("audioUrl", audio)
                    .put("createAt", now).put("date", new java.util.Date(now * 1000).toString());
            chat.messages.add(m);
            return m;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Up to a page of the chat's messages older than the cursor (0: the newest), newest first. */
    static JSONObject page(Chat chat, int cursor) throws JSONException {
        JSONArray list = new JSONArray();
        int last = 0;
        for (int i = chat.messages.size() - 1; i >= 0 && list.length() < PAGE; i--) {
            JSONObject m = chat.messages.get(i);
            if (cursor == 0 || m.getInt("id") < cursor) {
                list.put(State.aged(m));
                last = m.getInt("id");
            }
        }
        return State.ok().put("chatId", chat.id).put("msgId", last).put("messages", list);
    }

    Object get(State s, Map<String, String> p, boolean previous) throws JSONException {
        State.Account me = s.caller(p);
        if (me == null) return State.error(State.ERROR_BAD_TOKEN);
        Chat chat = find(me.id, p);
        if (chat == null) {
            return State.ok().put("chatId", 0).put("msgId", 0).put("messagesCount", 0).put("chatFromUserId", me.id)
                    .put("chatToUserId", State.parseId(p.get("profileId"))).put("messages", new JSONArray());
        }
        JSONObject reply = page(chat, previous ? (int) State.parseId(p.get("msgId")) : 0);
        return reply.put("messagesCount", chat.messages.size()).put("chatFromUserId", chat.fromUserId)
                .put("chatToUserId", chat.toUserId).put("newMessagesCount", unreadChats(me.id, chat));
    }

    /** How many of the account's chats, other than the given one, have messages it hasn't read. */
    int unreadChats(long accountId, Chat except) {
        int n = 0;
        for (Chat c : chats.values()) if (c != except && c.has(accountId) && c.unread(accountId) > 0) n++;
        return n;
    }

    Object update(State s, Map<String, String> p) throws JSONException {
        State.Account me = s.caller(p);
        Chat chat = me == null ? null : find(me.id, p);
        if (chat == null) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
        int last = 0;
        for (JSONObject m : chat.messages) last = Math.max(last, m.getInt("id"));
        chat.read.put(me.id, last);
        return State.ok();
    }

    Object post(State s, Map<String, String> p) throws JSONException {
        State.Account me = s.caller(p);
        State.Account other = s.accounts.get(State.parseId(p.get("profileId")));
        if (me == null || other == null || other.blacklist.contains(me.id)) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
        String text = p.getOrDefault("messageText", "").trim();
        String image = p.getOrDefault("messageImg", ""), audio = p.getOrDefault("messageAudio", "");
        if (text.isEmpty() && image.isEmpty() && audio.isEmpty()) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
        Chat chat = between(me, other);
        JSONObject m = message(chat, me, text, image, audio);
        return State.ok().put("chatId", chat.id).put("message", State.aged(m)).put("listId", State.parseId(p.get("listId")));
    }

    Object remove(State s, Map<String, String> p) throws JSONException {
        State.Account me = s.caller(p);
        Chat chat = me == null ? null : find(me.id, p);
        if (chat == null) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
        chats.remove(chat.id);
        return State.ok();
    }

    /** The caller's chats, newest message first, each with the other user and its last message. */
    Object list(State s, Map<String, String> p) throws JSONException {
        State.Account me = s.caller(p);
        if (me == null) return State.error(State.ERROR_BAD_TOKEN);
        List<Chat> mine = new ArrayList<>();
        for (Chat c : chats.values()) if (c.has(me.id) && !c.messages.isEmpty()) mine.add(c);
        mine.sort((a, b) -> Integer.compare(b.messages.get(b.messages.size() - 1).optInt("id"), a.messages.get(a.messages.size() - 1).optInt("id")));
        JSONArray items = new JSONArray();
        for (Chat c : mine) {
            State.Account other = s.accounts.get(c.fromUserId == me.id ? c.toUserId : c.fromUserId);
            JSONObject last = c.messages.get(c.messages.size() - 1);
            items.put(new JSONObject().put("id", c.id).put("withUserId", other.id).put("withUserFullname", other.fullname)
                    .put("withUserPhotoUrl", other.photoUrl).put("lastMessage", last.optString("message"))
                    .put("lastMessageAgo", State.ago(last.optLong("createAt"))).put("newMessagesCount", c.unread(me.id))
                    .put("fromUserId", c.fromUserId).put("toUserId", c.toUserId));
        }
        return State.ok().put("chats", items);
    }
}
