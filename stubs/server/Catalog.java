// Stand-in API server (see ApiServer): the board's categories and the chat rooms it offers.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Catalog {
    static final String[] CATEGORIES = {"Amistad", "Juegos", "Citas", "Eventos"};
    static final String[] ROOMS = {"General", "Gamers", "Citas"};

    private Catalog() {}

    static JSONObject categories() throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < CATEGORIES.length; i++) {
            list.put(new JSONObject().put("id", i + 1).put("name", CATEGORIES[i]).put("urlIcon", State.FILES_URL + "category" + (i + 1) + ".png"));
        }
        return State.ok().put("categories", list);
    }

    static JSONObject rooms() throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < ROOMS.length; i++) {
            list.put(new JSONObject().put("id", i + 1).put("position", i).put("name", ROOMS[i]).put("urlIcon", State.FILES_URL + "room" + (i + 1) + ".png")
                    .put("newMessageCount", 0).put("lastMessageView", 0));
        }
        return State.ok().put("rooms", list);
    }
}
