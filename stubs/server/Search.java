// Stand-in API server (see ApiServer): the people search. Pages hold 20 users; "itemId" in a reply
// is where the next page starts.
package server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Search {
    static final int PAGE = 20;

    private Search() {}

    /** Age in whole years from the sign-up birth date, or -1 without one. */
    static int age(State.Account a) {
        String year = a.data.get("year");
        if (year == null || year.isEmpty()) return -1;
        LocalDate born = LocalDate.of(Integer.parseInt(year), Integer.parseInt(a.data.getOrDefault("month", "1")) + 1,
                Integer.parseInt(a.data.getOrDefault("day", "1")));
        return born.until(LocalDate.now()).getYears();
    }

    /** Great-circle distance in kilometres. */
    static double km(State.Account a, State.Account b) {
        double dLat = Math.toRadians(b.latitude - a.latitude), dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLon / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    static boolean ageWithin(State.Account a, int from, int to) {
        int age = age(a);
        return age < 0 || (age >= from && age <= to);
    }

    /** The filters of the lists' settings: gender (-1 any), online (-1 any, 1 online only) and ages. */
    static Predicate<State.Account> settings(State s, Map<String, String> p) {
        int gender = (int) State.parseId(p.getOrDefault("gender", "-1"));
        boolean onlineOnly = "1".equals(p.get("online"));
        int from = (int) State.parseId(p.getOrDefault("ageFrom", "0")), to = (int) State.parseId(p.getOrDefault("ageTo", "200"));
        return a -> (gender < 0 || a.data.getOrDefault("sex", "0").equals(Integer.toString(gender)))
                && (!onlineOnly || s.online(a)) && ageWithin(a, from, to);
    }

    static List<State.Account> others(State s, State.Account me, Predicate<State.Account> filter) {
        List<State.Account> found = new ArrayList<>();
        for (State.Account a : s.accounts.values()) if (a != me && filter.test(a)) found.add(a);
        return found;
    }

    /** The page from the cursor on, with the reply fields the lists read before the items. */
    static JSONObject page(State s, List<State.Account> found, int start, String query) throws JSONException {
        JSONArray items = new JSONArray();
        for (int i = start; i < found.size() && i < start + PAGE; i++) items.put(Profiles.card(s, found.get(i)));
        return State.ok().put("itemCount", found.size()).put("query", query).put("itemId", start + items.length()).put("items", items);
    }

    /** Everyone the settings let through: nearest to the caller first, or newest first. */
    static Object preload(State s, Map<String, String> p, boolean nearby) throws JSONException {
        State.Account me = s.caller(p);
        if (me == null) return State.error(State.ERROR_BAD_TOKEN);
        List<State.Account> found = others(s, me, settings(s, p));
        found.sort(nearby ? Comparator.comparingDouble(a -> km(me, a)) : Comparator.comparingLong((State.Account a) -> -a.id));
        return page(s, found, (int) State.parseId(p.getOrDefault("itemId", "0")), "");
    }

    static boolean named(State.Account a, String query) {
        String q = query.trim().toLowerCase();
        return q.isEmpty() || a.username.toLowerCase().contains(q) || a.fullname.toLowerCase().contains(q);
    }

    /** Text search by username or full name, with the settings' filters; "userId" is the cursor. */
    static Object search(State s, Map<String, String> p) throws JSONException {
        State.Account me = s.caller(p);
        if (me == null) return State.error(State.ERROR_BAD_TOKEN);
        String query = p.getOrDefault("query", "");
        List<State.Account> found = others(s, me, settings(s, p).and(a -> named(a, query)));
        return page(s, found, (int) State.parseId(p.getOrDefault("userId", "0")), query);
    }

    /** The advanced search; the users in "itemIdArray" were shown already and are left out. */
    static Object searchNew(State s, Map<String, String> p) throws JSONException {
        State.Account me = s.caller(p);
        if (me == null) return State.error(State.ERROR_BAD_TOKEN);
        String query = p.getOrDefault("query", "");
        boolean male = "1".equals(p.get("male")), female = "1".equals(p.get("female"));
        String country = p.getOrDefault("countryId", "0"), province = p.getOrDefault("provinceId", "0");
        int minAge = (int) State.parseId(p.get("minAge")), maxAge = (int) State.parseId(p.getOrDefault("maxAge", "200"));
        int distance = (int) State.parseId(p.getOrDefault("distance", "0"));
        String shown = p.getOrDefault("itemIdArray", "[]");
        List<String> seen = Arrays.asList(shown.substring(1, shown.length() - 1).split(","));
        List<State.Account> found = others(s, me, a -> named(a, query)
                && (!"1".equals(p.get("isOnline")) || s.online(a))
                && (male == female || a.data.getOrDefault("sex", "0").equals(male ? "0" : "1"))
                && ("0".equals(country) || country.equals(a.data.get("countryId")))
                && ("0".equals(province) || province.equals(a.data.get("cityId")))
                && ageWithin(a, minAge, maxAge)
                && (distance == 0 || km(me, a) <= distance));
        int total = found.size();
        found.removeIf(a -> seen.contains(Long.toString(a.id)));
        return page(s, found, 0, query).put("itemCount", total);
    }
}
