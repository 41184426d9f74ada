// Stand-in API server (see ApiServer): the chat rooms' messages and what each account has read.
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Rooms {
    final Map<Integer, List<JSONObject>> messages = new HashMap<>();
    /** How many of each room's messages each account has seen. */
    final Map<Long, Map<Integer, Integer>> seen = new HashMap<>();

    List<JSONObject> of(int room) {
        return messages.computeIfAbsent(room, r -> new ArrayList<>());
    }

    /** Posts a message to a room; gives how many the room holds. */
    public int post(int room, State.Account from, String text) {
        try {
            of(room).add(new JSONObject().put("fromUserId", from.id).put("fromUserVerify", from.verify)
                    .put("fromUserUsername", from.username).put("fromUserPhotoUrl", from.photoUrl).put("message", text)
                    .put("createAt", System.currentTimeMillis() / 1000));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return of(room).size();
    }

    /** The text of a room's message, or "" while the room holds fewer. */
    public synchronized String text(int room, int index) {
        return index < of(room).size() ? of(room).get(index).optString("message") : "";
    }

    Object rooms(State s, Map<String, String> p) throws JSONException {
        State.Account me = s.caller(p);
        JSONObject reply = Catalog.rooms();
        JSONArray list = reply.getJSONArray("rooms");
        for (int i = 0; me != null && i < list.length(); i++) {
            int id = list.getJSONObject(i).getInt("id");
            int read = seen.getOrDefault(me.id, new HashMap<>()).getOrDefault(id, 0);
            list.getJSONObject(i).put("newMessageCount", of(id).size() - read);
        }
        return reply;
    }

    Object read(State s, Map<String, String> p) throws JSONException {
        State.Account me = s.caller(p);
        if (me == null) return State.error(State.ERROR_BAD_TOKEN);
        int room = (int) State.parseId(p.get("chatId"));
        seen.computeIfAbsent(me.id, a -> new HashMap<>()).put(room, of(room).size());
        JSONArray list = new JSONArray();
        for (JSONObject m : of(room)) list.put(State.aged(m));
        return State.ok().put("messages", list);
    }

    Object send(State s, Map<String, String> p) throws JSONException {
        State.Account me = s.caller(p);
        String text = p.getOrDefault("messageText", "").trim();
        if (me == null || text.isEmpty()) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
        int room = (int) State.parseId(p.get("chatId"));
        post(room, me, text);
        seen.computeIfAbsent(me.id, a -> new HashMap<>()).put(room, of(room).size());
        List<JSONObject> list = of(room);
        return State.ok().put("message", State.aged(list.get(list.size() - 1)));
    }
}
