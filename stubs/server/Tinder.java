// Stand-in API server (see ApiServer): swipes. Everyone with a photo marked for swipes is a card;
// two likes make a match; 40 swipes a day at most, a watched video gives back 10. The swipe calls
// name the account by accountId alone.
package server;

import java.time.LocalDate;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Tinder {
    static final int LIMIT = 40, REWARD = 10;
    static final int ERROR_NO_PHOTO = 700, ERROR_LIMIT = 701, ERROR_BANNED = 702, MATCH = 100;

    private Tinder() {}

    static State.Account byId(State s, Map<String, String> p) {
        return s.accounts.get(State.parseId(p.get("accountId")));
    }

    /** Today's swipe count, started again each day. */
    static int swipes(State.Account a) {
        if (!LocalDate.now().toString().equals(a.swipeDay)) {
            a.swipeDay = LocalDate.now().toString();
            a.swipes = 0;
        }
        return a.swipes;
    }

    /** The profile photo, left out (null) when there is none. */
    static String photo(State.Account a) {
        return a.photoUrl.isEmpty() ? null : a.photoUrl;
    }

    static Object checkAccess(State s, Map<String, String> p) throws JSONException {
        State.Account me = byId(s, p);
        if (me == null) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
        if (me.swipeBanned) return State.error(ERROR_BANNED);
        if (s.swipePhoto(me) == 0) return State.error(ERROR_NO_PHOTO);
        if (swipes(me) >= LIMIT) return State.error(ERROR_LIMIT);
        return State.ok();
    }

    /** A card for everyone else with a marked photo whom the caller hasn't liked yet. */
    static Object photos(State s, Map<String, String> p) throws JSONException {
        State.Account me = s.caller(p);
        if (me == null) return State.error(State.ERROR_BAD_TOKEN);
        JSONArray cards = new JSONArray();
        for (State.Account a : s.accounts.values()) {
            long photo = s.swipePhoto(a);
            if (a == me || photo == 0 || a.swipeBanned || me.swipeLikes.contains(a.id)) continue;
            String image = "";
            for (JSONObject item : a.photos) if (item.getLong("id") == photo) image = item.getString("imgUrl");
            JSONObject user = new JSONObject().put("id", a.id).put("fullname", a.fullname).put("normalPhotoUrl", photo(a))
                    .put("year", a.data.getOrDefault("year", "")).put("day", a.data.getOrDefault("day", "1"))
                    .put("month", Integer.toString(Integer.parseInt(a.data.getOrDefault("month", "0")) + 1))
                    .put("distance", String.valueOf(Search.km(me, a))).put("location", a.data.getOrDefault("cityName", ""))
                    .put("vip", a.verify);
            cards.put(new JSONObject().put("user_info", user).put("photo_info", new JSONObject().put("imgUrl", image)));
        }
        return State.ok().put("photo", cards);
    }

    /** A like; when the other one liked the caller too, both have a match (error_code 100). */
    static Object like(State s, Map<String, String> p) throws JSONException {
        State.Account me = byId(s, p), a = s.accounts.get(State.parseId(p.get("toUserId")));
        if (me == null || a == null || a == me) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
        if (!me.swipeLikes.contains(a.id)) me.swipeLikes.add(a.id);
        if (!a.swipeLikes.contains(me.id)) return State.ok().put("error_code", 0);
        long now = System.currentTimeMillis() / 1000;
        me.matches.put(a.id, now);
        a.matches.put(me.id, now);
        s.notify(a, me, 16, 0);
        return State.ok().put("error_code", MATCH);
    }

    /** Adds (a swipe) or takes away (a reward) from today's count. */
    static Object count(State s, Map<String, String> p, int change) throws JSONException {
        State.Account me = byId(s, p);
        if (me == null) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
        me.swipes = Math.max(0, swipes(me) + change);
        return State.ok().put("swipe_count", me.swipes);
    }

    static Object matches(State s, Map<String, String> p) throws JSONException {
        State.Account me = s.caller(p);
        if (me == null) return State.error(State.ERROR_BAD_TOKEN);
        JSONArray list = new JSONArray();
        for (Map.Entry<Long, Long> match : me.matches.entrySet()) {
            State.Account a = s.accounts.get(match.getKey());
            list.put(new JSONObject().put("userId", a.id).put("username", a.username).put("fullname", a.fullname)
                    .put("photoUrl", photo(a)).put("createAt", match.getValue())
                    .put("isFriend", me.friends.contains(a.id) ? 1 : 0).put("verified", a.verify));
        }
        return State.ok().put("matches", list);
    }

    static Object deleteMatch(State s, Map<String, String> p) throws JSONException {
        State.Account me = s.caller(p), a = s.accounts.get(State.parseId(p.get("profileId")));
        if (me == null || a == null || me.matches.remove(a.id) == null) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
        a.matches.remove(me.id);
        return State.ok();
    }
}
