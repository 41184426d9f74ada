// Stand-in API server (see ApiServer): the notifications list with its friend requests, and
// gifts: a catalogue of 24 (5 to 120 credits), sending one, a profile's gifts and removing one.
package server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Notices {
    static final int PAGE = 20, GIFTS = 24;

    private Notices() {}

    /** A page of the caller's notifications, newest first, older than the "notifyId" cursor (0: the newest). */
    static Object list(State s, Map<String, String> p) throws JSONException {
        State.Account me = s.caller(p);
        if (me == null) return State.error(State.ERROR_BAD_TOKEN);
        long cursor = State.parseId(p.getOrDefault("notifyId", "0"));
        JSONArray page = new JSONArray();
        long last = 0;
        for (int i = me.notifications.size() - 1; i >= 0 && page.length() < PAGE; i--) {
            JSONObject item = me.notifications.get(i);
            if (cursor > 0 && item.getLong("id") >= cursor) continue;
            page.put(State.aged(item));
            last = item.getLong("id");
        }
        me.notificationsCount = 0;
        return State.ok().put("notifyId", last).put("notifications", page);
    }

    /** Accepts (both become friends) or declines (the request is dropped) a friend request. */
    static Object answer(State s, Map<String, String> p, boolean accept) throws JSONException {
        State.Account me = s.caller(p);
        if (me == null) return State.error(State.ERROR_BAD_TOKEN);
        long id = State.parseId(p.get("notifyId"));
        for (JSONObject item : me.notifications) {
            if (item.getLong("id") != id || item.getInt("type") != 1) continue;
            me.notifications.remove(item);
            State.Account from = s.accounts.get(item.getLong("fromUserId"));
            if (!accept) {
                from.following.remove(me.id);
            } else if (from.following.contains(me.id)) {
                if (!me.following.contains(from.id)) me.following.add(from.id);
                me.friends.add(from.id);
                from.friends.add(me.id);
                s.notify(from, me, 2, 0);
            }
            return State.ok();
        }
        return State.error(State.ERROR_UNKNOWN_ACCOUNT);
    }

    static JSONObject gift(long id) throws JSONException {
        return new JSONObject().put("id", id).put("cost", 5 * id).put("imgUrl", "https://app.example/files/gift" + id + ".png");
    }

    /** A page of the catalogue after the "itemId" cursor. */
    static Object catalog(Map<String, String> p) throws JSONException {
        long after = State.parseId(p.getOrDefault("itemId", "0"));
        JSONArray items = new JSONArray();
        long id = Math.max(after, 0);
        while (id < GIFTS && items.length() < PAGE) items.put(gift(++id));
        return State.ok().put("itemId", id).put("items", items);
    }

    /** Sends a gift of the catalogue if the caller has the credits; the receiver is told. */
    static Object sendGift(State s, Map<String, String> p) throws JSONException {
        State.Account me = s.caller(p), to = s.accounts.get(State.parseId(p.get("giftTo")));
        long giftId = State.parseId(p.get("giftId"));
        if (me == null || to == null || giftId < 1 || giftId > GIFTS) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
        JSONObject gift = gift(giftId);
        if (me.credits < gift.getInt("cost")) return State.error(State.ERROR_CREDITS);
        me.credits -= gift.getInt("cost");
        long id = s.notify(to, me, 6, giftId);
        to.gifts.add(new JSONObject().put("id", id).put("giftId", giftId).put("fromUserId", me.id).put("fromUserFullname", me.fullname)
                .put("fromUserUsername", me.username).put("fromUserVerify", me.verify).put("fromUserPhotoUrl", me.photoUrl)
                .put("toUserId", to.id).put("message", p.getOrDefault("message", "")).put("imgUrl", gift.getString("imgUrl"))
                .put("createAt", System.currentTimeMillis() / 1000));
        return State.ok().put("credits", me.credits);
    }

    /** The gifts a profile received, newest first. */
    static Object gifts(State s, Map<String, String> p) throws JSONException {
        State.Account me = s.caller(p), a = s.accounts.get(State.parseId(p.get("profileId")));
        if (me == null || a == null) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
        JSONArray items = new JSONArray();
        for (int i = a.gifts.size() - 1; i >= 0; i--) items.put(State.aged(a.gifts.get(i)));
        return State.ok().put("items", items);
    }

    static Object removeGift(State s, Map<String, String> p) throws JSONException {
        State.Account me = s.caller(p);
        long id = State.parseId(p.get("itemId"));
        if (me == null || !me.gifts.removeIf(g -> g.optLong("id") == id)) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
        return State.ok();
    }
}
