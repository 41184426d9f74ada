// Stand-in API server (see ApiServer): what an account changes about itself: password, position,
// deactivation, support tickets and the upgrades it buys with credits.
package server;

import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONException;

final class Settings {
    private Settings() {}

    /** account.saveSettings parameters and the sign-up data keys they are kept under. */
    private static final String[][] SAVED = {
        {"location", "location"}, {"facebookPage", "facebookPage"}, {"instagramPage", "instagramPage"}, {"bio", "bio"},
        {"sex", "sex"}, {"year", "year"}, {"month", "month"}, {"day", "day"}, {"iStatus", "relationshipStatus"},
        {"politicalViews", "politicalViews"}, {"worldViews", "worldView"}, {"personalPriority", "personalPriority"},
        {"importantInOthers", "importantInOthers"}, {"smokingViews", "viewsOnSmoking"}, {"alcoholViews", "viewsOnAlcohol"},
        {"lookingViews", "lookFor"}, {"interestedViews", "youLike"}, {"allowShowMyBirthday", "allowShowMyBirthday"},
        {"countryId", "countryId"}, {"countryName", "countryName"}, {"provinceId", "cityId"}, {"provinceName", "cityName"},
        {"steamId", "steamId"}, {"originId", "originId"}, {"lOLId", "lolId"}, {"pSNId", "psnId"}, {"xBoxId", "xboxId"},
        {"blizzardId", "blizzardId"}, {"nintendoId", "nintendoId"},
    };

    static Object save(State s, Map<String, String> p) throws JSONException {
        State.Account me = s.caller(p);
        if (me == null) return State.error(State.ERROR_BAD_TOKEN);
        me.fullname = p.getOrDefault("fullname", me.fullname);
        for (String[] key : SAVED) {
            if (p.containsKey(key[0])) me.data.put(key[1], p.get(key[0]));
        }
        return State.ok().put("fullname", me.fullname).put("location", me.data.get("location"))
                .put("fb_page", me.data.get("facebookPage")).put("instagram_page", me.data.get("instagramPage"))
                .put("status", me.data.get("bio")).put("steamId", me.data.get("steamId")).put("originId", me.data.get("originId"))
                .put("lolId", me.data.get("lolId")).put("psnId", me.data.get("psnId")).put("xboxId", me.data.get("xboxId"))
                .put("blizzardId", me.data.get("blizzardId")).put("nintendoId", me.data.get("nintendoId"));
    }

    /** Where the account's phone is: the nearby lists and distances are measured from it. */
    static Object locate(State s, Map<String, String> p) throws JSONException {
        State.Account me = s.caller(p);
        if (me == null) return State.error(State.ERROR_BAD_TOKEN);
        me.latitude = Double.parseDouble(p.getOrDefault("lat", "0"));
        me.longitude = Double.parseDouble(p.getOrDefault("lng", "0"));
        return State.ok();
    }

    static Object setPassword(State s, Map<String, String> p) throws JSONException {
        State.Account me = s.caller(p);
        if (me == null) return State.error(State.ERROR_BAD_TOKEN);
        if (!me.password.equals(p.get("currentPassword"))) return State.error(State.ERROR_BAD_PASSWORD);
        String next = p.getOrDefault("newPassword", "");
        if (next.length() < 6) return State.error(State.ERROR_BAD_PASSWORD);
        me.password = next;
        return State.ok();
    }

    /** A deactivated account (state 1) signs in no more. */
    static Object deactivate(State s, Map<String, String> p) throws JSONException {
        State.Account me = s.caller(p);
        if (me == null) return State.error(State.ERROR_BAD_TOKEN);
        if (!me.password.equals(p.get("currentPassword"))) return State.error(State.ERROR_BAD_PASSWORD);
        me.state = 1;
        return State.ok();
    }

    static Object ticket(State s, Map<String, String> p) throws JSONException {
        State.Account me = s.caller(p);
        String email = p.getOrDefault("email", ""), subject = p.getOrDefault("subject", ""), detail = p.getOrDefault("detail", "");
        if (me == null || email.isEmpty() || subject.isEmpty() || detail.isEmpty()) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
        me.tickets.add(new String[] {email, subject, detail});
        return State.ok();
    }

    /** Credits a pack the store was paid for ("credits_100" adds 100). */
    static Object credit(State s, Map<String, String> p) throws JSONException {
        State.Account me = s.caller(p);
        String sku = p.getOrDefault("sku", "");
        if (me == null || !sku.matches("credits_\\d+")) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
        me.credits += Integer.parseInt(sku.substring("credits_".length()));
        return State.ok().put("credits", me.credits);
    }

    /** Spends the upgrade's cost in credits and applies it; too few credits is refused. */
    static Object buy(State s, Map<String, String> p, int cost, Consumer<State.Account> upgrade) throws JSONException {
        State.Account me = s.caller(p);
        if (me == null) return State.error(State.ERROR_BAD_TOKEN);
        if (me.credits < cost) return State.error(State.ERROR_CREDITS);
        me.credits -= cost;
        upgrade.accept(me);
        return State.ok().put("credits", me.credits);
    }
}
