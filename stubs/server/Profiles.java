// Stand-in API server (see ApiServer): profiles as one account sees another, and what a visitor
// or the owner does to them.
package server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Profiles {
    static final int PAGE = 20;
    /** Profile2 keys filled from what the account was signed up or saved with, by data key. */
    private static final String[][] DATA = {
        {"sex", "sex"}, {"year", "year"}, {"month", "month"}, {"day", "day"}, {"countryId", "countryId"},
        {"countryName", "countryName"}, {"provinceId", "cityId"}, {"provinceName", "cityName"},
        {"relationshipStatus", "relationshipStatus"}, {"politicalViews", "politicalViews"}, {"worldView", "worldView"},
        {"personalPriority", "personalPriority"}, {"importantInOthers", "importantInOthers"},
        {"viewsOnSmoking", "viewsOnSmoking"}, {"viewsOnAlcohol", "viewsOnAlcohol"}, {"youLooking", "lookFor"},
        {"youLike", "youLike"}, {"allowShowMyBirthday", "allowShowMyBirthday"}, {"location", "location"},
        {"facebookPage", "facebookPage"}, {"instagramPage", "instagramPage"}, {"bio", "bio"},
        {"steamId", "steamId"}, {"originId", "originId"}, {"lolId", "lolId"}, {"psnId", "psnId"},
        {"xboxId", "xboxId"}, {"blizzardId", "blizzardId"}, {"nintendoId", "nintendoId"}, {"joinDate", "joinDate"},
    };

    private Profiles() {}

    static JSONObject describe(State s, State.Account me, State.Account a) throws JSONException {
        JSONObject json = State.ok()
                .put("id", a.id).put("state", a.state).put("username", a.username).put("fullname", a.fullname)
                .put("lowPhotoUrl", a.photoUrl).put("normalPhotoUrl", a.photoUrl).put("bigPhotoUrl", a.photoUrl)
                .put("normalCoverUrl", a.coverUrl).put("verified", a.verify == 1).put("online", s.online(a))
                .put("itemsCount", a.photos.size()).put("friendsCount", a.friends.size()).put("likesCount", a.likedBy.size())
                .put("giftsCount", a.gifts.size()).put("followersCount", followers(s, a))
                .put("follow", me.following.contains(a.id)).put("friend", me.friends.contains(a.id))
                .put("myLike", a.likedBy.contains(me.id)).put("blocked", me.blacklist.contains(a.id))
                .put("blockedByProfile", a.blacklist.contains(me.id)).put("allowMessages", a.allowMessages)
                .put("allowShowMyGallery", 0).put("allowShowMyFriends", 0).put("allowShowMyLikes", 0).put("allowShowMyGifts", 0);
        for (String[] key : DATA) {
            String value = a.data.getOrDefault(key[1], "");
            if (!value.isEmpty()) json.put(key[0], value);
        }
        String month = a.data.getOrDefault("month", "");
        json.put("birthDate", a.data.getOrDefault("day", "") + "/" + (month.isEmpty() ? "" : State.parseId(month) + 1) + "/" + a.data.getOrDefault("year", ""));
        return json;
    }

    static int followers(State s, State.Account a) {
        int n = 0;
        for (State.Account other : s.accounts.values()) if (other.following.contains(a.id)) n++;
        return n;
    }

    /** The caller and the account named by the given parameter, or null. */
    static State.Account[] pair(State s, Map<String, String> p, String key) {
        State.Account me = s.caller(p);
        State.Account a = s.accounts.get(State.parseId(p.get(key)));
        return me == null || a == null ? null : new State.Account[] {me, a};
    }

    /** A profile as the caller sees it; a visit to another's profile makes the caller its guest. */
    static Object get(State s, Map<String, String> p) throws JSONException {
        State.Account named = s.find(p.getOrDefault("profileMention", ""));
        if (State.parseId(p.get("profileId")) == 0 && named != null) p.put("profileId", Long.toString(named.id));
        State.Account[] two = pair(s, p, "profileId");
        if (two == null) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
        if (two[0] != two[1] && !two[1].guests.contains(two[0].id)) two[1].guests.add(two[0].id);
        return describe(s, two[0], two[1]);
    }

    /** Follows, or stops following; two who follow each other are friends. */
    static Object follow(State s, Map<String, String> p) throws JSONException {
        State.Account[] two = pair(s, p, "profileId");
        if (two == null || two[0] == two[1]) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
        State.Account me = two[0], a = two[1];
        if (me.following.remove(a.id)) {
            me.friends.remove(a.id);
            a.friends.remove(me.id);
        } else {
            me.following.add(a.id);
            if (a.following.contains(me.id)) {
                me.friends.add(a.id);
                a.friends.add(me.id);
                s.notify(a, me, 2, 0);
            } else {
                s.notify(a, me, 1, 0);
            }
        }
        return State.ok().put("follow", me.following.contains(a.id)).put("followersCount", followers(s, a));
    }

    static Object removeFriend(State s, Map<String, String> p) throws JSONException {
        State.Account[] two = pair(s, p, "friendId");
        if (two == null || !two[0].friends.contains(two[1].id)) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
        for (int i = 0; i < 2; i++) {
            two[i].friends.remove(two[1 - i].id);
            two[i].following.remove(two[1 - i].id);
        }
        return State.ok();
    }

    /** Throws the poker chip, or takes it back; one who blocked the caller refuses it. */
    static Object like(State s, Map<String, String> p) throws JSONException {
        State.Account[] two = pair(s, p, "profileId");
        if (two == null || two[1].blacklist.contains(two[0].id)) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
        State.Account me = two[0], a = two[1];
        if (!a.likedBy.remove(me.id)) {
            a.likedBy.add(me.id);
            s.notify(a, me, 0, 0);
        }
        return State.ok().put("likesCount", a.likedBy.size()).put("myLike", a.likedBy.contains(me.id));
    }

    static Object blacklist(State s, Map<String, String> p, boolean add) throws JSONException {
        State.Account[] two = pair(s, p, "profileId");
        if (two == null) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
        two[0].blacklist.remove(two[1].id);
        if (add) two[0].blacklist.add(two[1].id);
        return State.ok();
    }

    static Object report(State s, Map<String, String> p) throws JSONException {
        State.Account[] two = pair(s, p, "profileId");
        if (two == null) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
        s.reports.add(new long[] {two[0].id, two[1].id, State.parseId(p.get("reason"))});
        return State.ok();
    }

    static Object sticker(State s, Map<String, String> p) throws JSONException {
        State.Account[] two = pair(s, p, "profileId");
        if (two == null || two[1].blacklist.contains(two[0].id)) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
        s.stickers.add(new long[] {two[0].id, two[1].id, State.parseId(p.get("stickerId"))});
        two[1].notificationsCount++;
        return State.ok();
    }

    static Object upload(State s, Map<String, String> p, byte[] image, boolean cover) throws JSONException {
        State.Account me = s.caller(p);
        String url = s.store(image, ".jpg");
        if (me == null || url == null) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
        if (cover) {
            me.coverUrl = url;
            return State.ok().put("normalCoverUrl", url);
        }
        me.photoUrl = url;
        return State.ok().put("lowPhotoUrl", url).put("normalPhotoUrl", url).put("bigPhotoUrl", url);
    }

    /** The profile's friends, or those who threw it a poker chip, as people lists show them. */
    static Object people(State s, Map<String, String> p, boolean likes) throws JSONException {
        State.Account[] two = pair(s, p, "profileId");
        if (two == null) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
        return list(s, likes ? two[1].likedBy : two[1].friends);
    }

    /** Everyone online but the caller. */
    static Object online(State s, Map<String, String> p) throws JSONException {
        State.Account me = s.caller(p);
        if (me == null) return State.error(State.ERROR_BAD_TOKEN);
        java.util.List<Long> ids = new java.util.ArrayList<>();
        for (State.Account a : s.accounts.values()) if (a != me && s.online(a)) ids.add(a.id);
        return list(s, ids);
    }

    /** Who visited the caller's profile. */
    static Object guests(State s, Map<String, String> p) throws JSONException {
        State.Account me = s.caller(p);
        return me == null ? State.error(State.ERROR_BAD_TOKEN) : list(s, me.guests);
    }

    static JSONObject list(State s, Iterable<Long> ids) throws JSONException {
        JSONArray items = new JSONArray();
        for (long id : ids) {
            State.Account a = s.accounts.get(id);
            items.put(card(s, a));
        }
        return State.ok().put("items", items);
    }

    /** A user as the people lists show one. */
    static JSONObject card(State s, State.Account a) throws JSONException {
        return new JSONObject().put("id", a.id).put("username", a.username).put("fullname", a.fullname)
                .put("lowPhotoUrl", a.photoUrl).put("online", s.online(a)).put("verified", a.verify == 1)
                .put("sex", a.data.getOrDefault("sex", "0"));
    }

    /** A page of the profile's gallery, newest first, older than the "photoId" cursor (0: the newest). */
    static Object photos(State s, Map<String, String> p) throws JSONException {
        State.Account[] two = pair(s, p, "profileId");
        if (two == null) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
        long cursor = State.parseId(p.get("photoId"));
        JSONArray page = new JSONArray();
        long last = 0;
        for (int i = two[1].photos.size() - 1; i >= 0 && page.length() < PAGE; i--) {
            JSONObject item = two[1].photos.get(i);
            if (cursor == 0 || item.getLong("id") < cursor) {
                page.put(item);
                last = item.getLong("id");
            }
        }
        return State.ok().put("photoId", last).put("photos", page);
    }
}
