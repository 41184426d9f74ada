// Stand-in API server (see ApiServer): the photos and videos an account posts to its gallery.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Photos {
    private Photos() {}

    static Object uploadImage(State s, Map<String, String> p, Map<String, byte[]> uploads) throws JSONException {
        String url = s.store(uploads.get("uploaded_file"), ".jpg");
        if (s.caller(p) == null || url == null) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
        return State.ok().put("originPhotoUrl", url).put("normalPhotoUrl", url).put("previewPhotoUrl", url);
    }

    static Object uploadVideo(State s, Map<String, String> p, Map<String, byte[]> uploads) throws JSONException {
        String image = s.store(uploads.get("uploaded_file"), ".jpg");
        String video = s.store(uploads.get("uploaded_video_file"), ".mp4");
        if (s.caller(p) == null || image == null || video == null) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
        return State.ok().put("imgFileUrl", image).put("videoFileUrl", video);
    }

    /** Adds the post to the caller's gallery; one marked for swipes becomes the only one marked. */
    static Object post(State s, Map<String, String> p) throws JSONException {
        State.Account me = s.caller(p);
        String image = p.getOrDefault("imgUrl", "");
        if (me == null || image.isEmpty()) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
        String preview = p.getOrDefault("previewImgUrl", "");
        JSONObject item = s.newItem(me, (int) State.parseId(p.get("itemType")), preview.isEmpty() ? image : preview);
        item.put("imgUrl", image).put("videoUrl", p.getOrDefault("videoUrl", "")).put("comment", p.getOrDefault("comment", ""));
        if ("1".equals(p.get("isTinder"))) mark(me, item.getLong("id"));
        return State.ok().put("item", item);
    }

    static Object byId(State s, Map<String, String> p) throws JSONException {
        if (s.caller(p) == null) return State.error(State.ERROR_BAD_TOKEN);
        long id = State.parseId(p.get("itemId"));
        for (State.Account a : s.accounts.values()) {
            for (JSONObject item : a.photos) {
                if (item.getLong("id") == id) return State.ok().put("item", item);
            }
        }
        return State.error(State.ERROR_UNKNOWN_ACCOUNT);
    }

    /** Everyone's photos, or only the caller's friends' with friendsOnly 1; newest first. */
    static Object feed(State s, Map<String, String> p) throws JSONException {
        State.Account me = s.caller(p);
        if (me == null) return State.error(State.ERROR_BAD_TOKEN);
        List<JSONObject> items = new ArrayList<>();
        for (State.Account a : s.accounts.values()) {
            if (!"1".equals(p.get("friendsOnly")) || me.friends.contains(a.id)) items.addAll(a.photos);
        }
        items.sort((x, y) -> Long.compare(y.optLong("id"), x.optLong("id")));
        return State.ok().put("photos", new JSONArray(items));
    }

    static Object setTinder(State s, Map<String, String> p) throws JSONException {
        State.Account me = s.caller(p);
        if (me == null || !mark(me, State.parseId(p.get("itemId")))) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
        return State.ok();
    }

    /** Marks the account's photo for swipes and unmarks the others; false if it has no such photo. */
    static boolean mark(State.Account owner, long itemId) throws JSONException {
        boolean found = false;
        for (JSONObject item : owner.photos) found |= item.getLong("id") == itemId;
        if (!found) return false;
        for (JSONObject item : owner.photos) item.put("isTinder", item.getLong("id") == itemId ? 1 : 0);
        return true;
    }
}
