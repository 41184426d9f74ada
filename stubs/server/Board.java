// Stand-in API server (see ApiServer): the board ("tablón"): posts by category, their likes,
// comments, comment likes and reports.
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Board {
    static final int PAGE = 20;

    public static class Post {
        public int id, categoryId, isAnonym, allowComments;
        public long fromUserId, createAt = System.currentTimeMillis() / 1000;
        public String text = "", imgUrl = "", previewImgUrl = "", originImgUrl = "", videoUrl = "";
        public final List<Long> likers = new ArrayList<>();
        public final List<Comment> comments = new ArrayList<>();
    }

    public static class Comment {
        public int id, postId;
        public long fromUserId, createAt = System.currentTimeMillis() / 1000;
        public String text;
        public final List<Long> likers = new ArrayList<>();
        public final List<Long> reporters = new ArrayList<>();
    }

    public final List<Post> posts = new ArrayList<>();
    private int nextPostId = 1, nextCommentId = 1;

    public synchronized Post post(State.Account author, int categoryId, String text) {
        Post p = new Post();
        p.id = nextPostId++;
        p.fromUserId = author.id;
        p.categoryId = categoryId;
        p.text = text;
        posts.add(p);
        return p;
    }

    public synchronized Comment comment(Post post, State.Account author, String text) {
        Comment c = new Comment();
        c.id = nextCommentId++;
        c.fromUserId = author.id;
        c.postId = post.id;
        c.text = text;
        post.comments.add(c);
        return c;
    }

    public synchronized Post find(int id) {
        for (Post p : posts) if (p.id == id) return p;
        return null;
    }

    Comment findComment(int id) {
        for (Post p : posts) for (Comment c : p.comments) if (c.id == id) return c;
        return null;
    }

    JSONObject json(State s, State.Account me, Post p) throws JSONException {
        State.Account a = s.accounts.get(p.fromUserId);
        return new JSONObject().put("id", p.id).put("categoryId", p.categoryId)
                .put("categoryName", Catalog.CATEGORIES[p.categoryId - 1]).put("fromUserId", p.fromUserId)
                .put("isAnonym", p.isAnonym).put("text", p.text).put("createAt", p.createAt).put("publishedAt", p.createAt)
                .put("timeAgo", State.ago(p.createAt)).put("rejectedBy", "").put("moderatedBy", 0).put("imgUrl", p.imgUrl)
                .put("previewImgUrl", p.previewImgUrl).put("videoUrl", p.videoUrl).put("previewVideoUrl", p.previewImgUrl)
                .put("originImgUrl", p.originImgUrl).put("removeAt", 0).put("fromUserVerify", a.verify)
                .put("fromUserUsername", a.username).put("fromUserPhoto", photo(a))
                .put("fromUserAllowTablonComments", p.allowComments).put("commentsCount", p.comments.size())
                .put("likesCount", p.likers.size()).put("myLike", p.likers.contains(me.id));
    }

    JSONObject json(State s, State.Account me, Post p, Comment c) throws JSONException {
        State.Account a = s.accounts.get(c.fromUserId);
        return new JSONObject().put("tablonFromUserId", p.fromUserId).put("tablonId", p.id).put("tablonIsAnonym", p.isAnonym)
                .put("commentId", c.id).put("commentFromUserId", c.fromUserId).put("commentText", c.text)
                .put("commentFromUserVerify", a.verify).put("commentFromUserUsername", a.username)
                .put("commentFromUserFullname", a.fullname).put("commentFromUserPhoto", photo(a))
                .put("commentCreateAt", c.createAt).put("commentTimeAgo", State.ago(c.createAt)).put("likesCount", c.likers.size())
                .put("myLike", c.likers.contains(me.id));
    }

    Object call(State s, String method, Map<String, String> p, Map<String, byte[]> uploads) throws JSONException {
        State.Account me = s.caller(p);
        if (me == null) return State.error(State.ERROR_BAD_TOKEN);
        int itemId = (int) State.parseId(p.get("itemId"));
        switch (method) {
            case "tablon.getByCategory": {
                int category = (int) State.parseId(p.get("idCategory"));
                JSONArray page = new JSONArray();
                for (int i = posts.size() - 1; i >= 0 && page.length() < PAGE; i--) {
                    Post post = posts.get(i);
                    if (post.categoryId == category && (itemId == 0 || post.id < itemId)) page.put(json(s, me, post));
                }
                return State.ok().put("tablon", page);
            }
            case "tablon.getById": {
                Post post = find((int) State.parseId(p.get("tablonId")));
                if (post == null) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
                JSONArray comments = new JSONArray();
                for (Comment c : post.comments) comments.put(json(s, me, post, c));
                return State.ok().put("tablon", json(s, me, post).put("comments", new JSONObject().put("comments", comments)));
            }
            case "tablon.like": {
                Post post = find(itemId);
                if (post == null) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
                if (!post.likers.remove(me.id)) {
                    post.likers.add(me.id);
                    tell(s, post.fromUserId, me, 11, post.id);
                }
                return State.ok().put("likesCount", post.likers.size()).put("myLike", post.likers.contains(me.id));
            }
            case "tablon.delete": {
                Post post = find(itemId);
                if (post == null || post.fromUserId != me.id) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
                posts.remove(post);
                return State.ok();
            }
            case "tablon.createComment": {
                Post post = find(itemId);
                String text = p.getOrDefault("commentText", "").trim();
                if (post == null || text.isEmpty()) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
                Comment c = comment(post, me, text);
                tell(s, post.fromUserId, me, 12, post.id);
                JSONArray names = new JSONArray(p.getOrDefault("usersArray", "[]"));
                for (int i = 0; i < names.length(); i++) {
                    State.Account mentioned = s.find(names.optString(i));
                    if (mentioned != null) tell(s, mentioned.id, me, 14, post.id);
                }
                return State.ok().put("comment", json(s, me, post, c));
            }
            case "tablon.commentLike": {
                Comment c = findComment(itemId);
                if (c == null) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
                if (!c.likers.remove(me.id)) {
                    c.likers.add(me.id);
                    tell(s, c.fromUserId, me, 13, c.postId);
                }
                return State.ok().put("likesCount", c.likers.size()).put("myLike", c.likers.contains(me.id));
            }
            case "tablon.commentDelete": {
                Post post = find((int) State.parseId(p.get("tablonId")));
                Comment c = findComment(itemId);
                if (post == null || c == null || c.fromUserId != me.id) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
                post.comments.remove(c);
                return State.ok();
            }
            case "tablon.commentReport": {
                Comment c = findComment(itemId);
                if (c == null) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
                c.reporters.add(me.id);
                return State.ok();
            }
            case "tablon.getLikes":
            case "tablon.getCommentLikes": {
                boolean post = method.equals("tablon.getLikes");
                List<Long> ids = post ? likersOf(find((int) State.parseId(p.get("idTablon"))))
                        : likersOf(findComment((int) State.parseId(p.get("idComment"))));
                JSONArray likers = new JSONArray();
                for (long id : ids) {
                    State.Account a = s.accounts.get(id);
                    likers.put(new JSONObject().put("id", a.id).put("username", a.username).put("lowPhotoUrl", a.photoUrl));
                }
                return State.ok().put("likers", likers);
            }
            case "tablon.uploadImg": {
                String url = s.store(uploads.get("uploaded_file"), ".jpg");
                return url == null ? State.error(State.ERROR_UNKNOWN_ACCOUNT)
                        : State.ok().put("originPhotoUrl", url).put("normalPhotoUrl", url).put("previewPhotoUrl", url);
            }
            case "tablon.uploadVideo": {
                String image = s.store(uploads.get("uploaded_file"), ".jpg");
                String video = s.store(uploads.get("uploaded_video_file"), ".mp4");
                return image == null || video == null ? State.error(State.ERROR_UNKNOWN_ACCOUNT)
                        : State.ok().put("imgFileUrl", image).put("videoFileUrl", video);
            }
            case "tablon.new": {
                int category = (int) State.parseId(p.get("categoryId"));
                String text = p.getOrDefault("comment", "").trim();
                if (category < 1 || category > Catalog.CATEGORIES.length || text.isEmpty()) return State.error(State.ERROR_UNKNOWN_ACCOUNT);
                Post post = post(me, category, text);
                post.isAnonym = (int) State.parseId(p.get("isAnonym"));
                post.allowComments = (int) State.parseId(p.get("allowTablonComments"));
                post.imgUrl = p.getOrDefault("imgUrl", "");
                post.previewImgUrl = p.getOrDefault("previewImgUrl", "");
                post.originImgUrl = p.getOrDefault("originImgUrl", "");
                post.videoUrl = p.getOrDefault("videoUrl", "");
                // A video post without a preview shows the image uploaded with the video.
                if (post.previewImgUrl.isEmpty() && !post.videoUrl.isEmpty()) post.previewImgUrl = post.imgUrl;
                return State.ok().put("tablonId", post.id);
            }
            default:
                return null;
        }
    }

    /** A notice of the given type about a post, for its account unless that is the one who acted. */
    static void tell(State s, long to, State.Account from, int type, int postId) {
        if (to != from.id) s.notify(s.accounts.get(to), from, type, postId);
    }

    /** The board shows every author with a picture: the default one where the account has none. */
    static String photo(State.Account a) {
        return a.photoUrl.isEmpty() ? State.FILES_URL + "default_photo.png" : a.photoUrl;
    }

    static List<Long> likersOf(Object item) {
        if (item instanceof Post) return ((Post) item).likers;
        if (item instanceof Comment) return ((Comment) item).likers;
        return new ArrayList<>();
    }
}
