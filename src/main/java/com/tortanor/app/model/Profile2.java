/*
 * Mirrors the full profile record in mutable fields. The JSON constructor reads every key, toJson
 * writes the same keys back from the current fields, and parcelling sends that JSON string, which
 * the CREATOR hands to the JSON constructor again. A field survives this round trip only if its
 * key appears in all three places. So a new field needs the field itself, a read in the
 * constructor and a put in toJson. Setters change only this object; nothing here sends changes
 * anywhere.
 */
package com.tortanor.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's profile as profile.get returns it; each value is read from the JSON key of its name.
 * It travels between screens as the JSON it was read from, with any changes made since.
 */
public class Profile2 implements Parcelable {
    /**
     * This is the only long field; it is read with optLong and written back as a long.
     */
    private long id;
    /**
     * The value is stored and returned as given; nothing here checks or interprets it.
     */
    private int state;
    private int sex;
    /**
     * Year, month and day are kept apart from the birthDate text, and nothing here keeps them in
     * step: changing one leaves the other as it was.
     */
    private int year;
    private int month;
    private int day;
    /**
     * The choice fields from here to youLike are plain indexes with no range check. Whatever the
     * JSON or a setter gives is kept and written back.
     */
    private int relationshipStatus;
    private int politicalViews;
    private int worldView;
    private int personalPriority;
    private int importantInOthers;
    private int viewsOnSmoking;
    private int viewsOnAlcohol;
    private int youLooking;
    private int youLike;
    /**
     * The allow and privacy settings are ints, not booleans, so toJson writes them as numbers.
     */
    private int allowShowMyBirthday;
    /**
     * Country and province are each kept twice, as an id and as a name, and nothing here keeps the
     * id and the name in agreement.
     */
    private int countryId;
    private int provinceId;
    /**
     * Counts are copied from the JSON and never recomputed here; setting one changes only this
     * object's copy.
     */
    private int itemsCount;
    private int friendsCount;
    private int likesCount;
    private int giftsCount;
    private int followersCount;
    private int allowMessages;
    private int allowShowMyGifts;
    private int allowShowMyLikes;
    private int allowShowMyGallery;
    private int allowShowMyFriends;
    private int infoPrivacy;
    /**
     * Text fields start as empty strings, so an instance built with the no-argument constructor
     * has no null text, and toJson writes every text key.
     */
    private String username = "";
    private String fullname = "";
    private String location = "";
    private String facebookPage = "";
    private String instagramPage = "";
    private String bio = "";
    private String countryName = "";
    private String provinceName = "";
    /**
     * The three photo sizes and the cover are separate URLs; none is derived from another.
     */
    private String lowPhotoUrl = "";
    private String normalPhotoUrl = "";
    private String bigPhotoUrl = "";
    private String normalCoverUrl = "";
    /**
     * The platform account ids are free text, stored and written back exactly as given.
     */
    private String steamId = "";
    private String originId = "";
    private String lolId = "";
    private String psnId = "";
    private String xboxId = "";
    private String blizzardId = "";
    private String nintendoId = "";
    /**
     * joinDate and birthDate are text taken as sent; nothing here parses them.
     */
    private String joinDate = "";
    private String birthDate = "";
    /**
     * Flags default to false, which the JSON constructor also gives for any flag key that is
     * missing.
     */
    private boolean blocked;
    private boolean blockedByProfile;
    private boolean follow;
    private boolean friend;
    private boolean myLike;
    private boolean online;
    private boolean verified;

    /**
     * Leaves numbers at 0, flags false and text empty; toJson on such an instance still yields an
     * object with all the keys.
     */
    public Profile2() {
    }

    /**
     * Reads every key with an opt call, so a missing key gives 0, false or an empty string instead
     * of throwing. A number sent as a string, such as "12" for sex, is still read as 12.
     */
    public Profile2(JSONObject json) {
        // optLong keeps ids larger than an int can hold.
        id = json.optLong("id");
        state = json.optInt("state");
        sex = json.optInt("sex");
        year = json.optInt("year");
        month = json.optInt("month");
        day = json.optInt("day");
        relationshipStatus = json.optInt("relationshipStatus");
        politicalViews = json.optInt("politicalViews");
        worldView = json.optInt("worldView");
        personalPriority = json.optInt("personalPriority");
        importantInOthers = json.optInt("importantInOthers");
        viewsOnSmoking = json.optInt("viewsOnSmoking");
        viewsOnAlcohol = json.optInt("viewsOnAlcohol");
        youLooking = json.optInt("youLooking");
        youLike = json.optInt("youLike");
        allowShowMyBirthday = json.optInt("allowShowMyBirthday");
        countryId = json.optInt("countryId");
        provinceId = json.optInt("provinceId");
        itemsCount = json.optInt("itemsCount");
        friendsCount = json.optInt("friendsCount");
        likesCount = json.optInt("likesCount");
        giftsCount = json.optInt("giftsCount");
        followersCount = json.optInt("followersCount");
        allowMessages = json.optInt("allowMessages");
        allowShowMyGifts = json.optInt("allowShowMyGifts");
        allowShowMyLikes = json.optInt("allowShowMyLikes");
        allowShowMyGallery = json.optInt("allowShowMyGallery");
        allowShowMyFriends = json.optInt("allowShowMyFriends");
        infoPrivacy = json.optInt("infoPrivacy");
        // Missing text keys become empty strings, matching the field defaults above.
        username = json.optString("username");
        fullname = json.optString("fullname");
        location = json.optString("location");
        facebookPage = json.optString("facebookPage");
        instagramPage = json.optString("instagramPage");
        bio = json.optString("bio");
        countryName = json.optString("countryName");
        provinceName = json.optString("provinceName");
        lowPhotoUrl = json.optString("lowPhotoUrl");
        normalPhotoUrl = json.optString("normalPhotoUrl");
        bigPhotoUrl = json.optString("bigPhotoUrl");
        normalCoverUrl = json.optString("normalCoverUrl");
        steamId = json.optString("steamId");
        originId = json.optString("originId");
        lolId = json.optString("lolId");
        psnId = json.optString("psnId");
        xboxId = json.optString("xboxId");
        blizzardId = json.optString("blizzardId");
        nintendoId = json.optString("nintendoId");
        joinDate = json.optString("joinDate");
        birthDate = json.optString("birthDate");
        // Flags use optBoolean: absent keys read as false, and the text "true" also reads as true.
        blocked = json.optBoolean("blocked");
        blockedByProfile = json.optBoolean("blockedByProfile");
        follow = json.optBoolean("follow");
        friend = json.optBoolean("friend");
        myLike = json.optBoolean("myLike");
        online = json.optBoolean("online");
        verified = json.optBoolean("verified");
    }

    /**
     * Builds a new object on each call from the current field values, using exactly the keys the
     * constructor reads, so new Profile2(p.toJson()) reproduces p. For example, after
     * setBio("hi"), toJson().optString("bio") returns "hi".
     */
    public JSONObject toJson() {
        try {
            // Each put returns the same object, which lets the whole record be built in one chain.
            return new JSONObject()
                    .put("id", id)
                    .put("state", state)
                    .put("sex", sex)
                    .put("year", year)
                    .put("month", month)
                    .put("day", day)
                    .put("relationshipStatus", relationshipStatus)
                    .put("politicalViews", politicalViews)
                    .put("worldView", worldView)
                    .put("personalPriority", personalPriority)
                    .put("importantInOthers", importantInOthers)
                    .put("viewsOnSmoking", viewsOnSmoking)
                    .put("viewsOnAlcohol", viewsOnAlcohol)
                    .put("youLooking", youLooking)
                    .put("youLike", youLike)
                    .put("allowShowMyBirthday", allowShowMyBirthday)
                    .put("countryId", countryId)
                    .put("provinceId", provinceId)
                    .put("itemsCount", itemsCount)
                    .put("friendsCount", friendsCount)
                    .put("likesCount", likesCount)
                    .put("giftsCount", giftsCount)
                    .put("followersCount", followersCount)
                    .put("allowMessages", allowMessages)
                    .put("allowShowMyGifts", allowShowMyGifts)
                    .put("allowShowMyLikes", allowShowMyLikes)
                    .put("allowShowMyGallery", allowShowMyGallery)
                    .put("allowShowMyFriends", allowShowMyFriends)
                    .put("infoPrivacy", infoPrivacy)
                    .put("username", username)
                    .put("fullname", fullname)
                    .put("location", location)
                    .put("facebookPage", facebookPage)
                    .put("instagramPage", instagramPage)
                    .put("bio", bio)
                    .put("countryName", countryName)
                    .put("provinceName", provinceName)
                    .put("lowPhotoUrl", lowPhotoUrl)
                    .put("normalPhotoUrl", normalPhotoUrl)
                    .put("bigPhotoUrl", bigPhotoUrl)
                    .put("normalCoverUrl", normalCoverUrl)
                    .put("steamId", steamId)
                    .put("originId", originId)
                    .put("lolId", lolId)
                    .put("psnId", psnId)
                    .put("xboxId", xboxId)
                    .put("blizzardId", blizzardId)
                    .put("nintendoId", nintendoId)
                    .put("joinDate", joinDate)
                    .put("birthDate", birthDate)
                    .put("blocked", blocked)
                    .put("blockedByProfile", blockedByProfile)
                    .put("follow", follow)
                    .put("friend", friend)
                    .put("myLike", myLike)
                    .put("online", online)
                    .put("verified", verified);
        } catch (JSONException e) {
            // Wraps the checked JSONException in an unchecked one, so callers of toJson need no
            // try block.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Setters store values as given, with no checks; a change reaches the JSON only when toJson or
     * writeToParcel next runs.
     */
    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public int getSex() { return sex; }
    public void setSex(int sex) { this.sex = sex; }
    /**
     * Each date part can be set on its own; no setter checks that the three form a real date.
     */
    public int getYear() { return year; }
    public void setYear(int year) { this.year = year; }
    public int getMonth() { return month; }
    public void setMonth(int month) { this.month = month; }
    public int getDay() { return day; }
    public void setDay(int day) { this.day = day; }
    public int getRelationshipStatus() { return relationshipStatus; }
    public void setRelationshipStatus(int relationshipStatus) { this.relationshipStatus = relationshipStatus; }
    public int getPoliticalViews() { return politicalViews; }
    public void setPoliticalViews(int politicalViews) { this.politicalViews = politicalViews; }
    public int getWorldView() { return worldView; }
    public void setWorldView(int worldView) { this.worldView = worldView; }
    public int getPersonalPriority() { return personalPriority; }
    public void setPersonalPriority(int personalPriority) { this.personalPriority = personalPriority; }
    public int getImportantInOthers() { return importantInOthers; }
    public void setImportantInOthers(int importantInOthers) { this.importantInOthers = importantInOthers; }
    public int getViewsOnSmoking() { return viewsOnSmoking; }
    public void setViewsOnSmoking(int viewsOnSmoking) { this.viewsOnSmoking = viewsOnSmoking; }
    public int getViewsOnAlcohol() { return viewsOnAlcohol; }
    public void setViewsOnAlcohol(int viewsOnAlcohol) { this.viewsOnAlcohol = viewsOnAlcohol; }
    public int getYouLooking() { return youLooking; }
    public void setYouLooking(int youLooking) { this.youLooking = youLooking; }
    public int getYouLike() { return youLike; }
    public void setYouLike(int youLike) { this.youLike = youLike; }
    public int getAllowShowMyBirthday() { return allowShowMyBirthday; }
    public void setAllowShowMyBirthday(int allowShowMyBirthday) { this.allowShowMyBirthday = allowShowMyBirthday; }
    public int getCountryId() { return countryId; }
    public void setCountryId(int countryId) { this.countryId = countryId; }
    public int getProvinceId() { return provinceId; }
    public void setProvinceId(int provinceId) { this.provinceId = provinceId; }
    /**
     * A count can be set to any int, negative values included, and toJson writes it as given.
     */
    public int getItemsCount() { return itemsCount; }
    public void setItemsCount(int itemsCount) { this.itemsCount = itemsCount; }
    public int getFriendsCount() { return friendsCount; }
    public void setFriendsCount(int friendsCount) { this.friendsCount = friendsCount; }
    public int getLikesCount() { return likesCount; }
    public void setLikesCount(int likesCount) { this.likesCount = likesCount; }
    public int getGiftsCount() { return giftsCount; }
    public void setGiftsCount(int giftsCount) { this.giftsCount = giftsCount; }
    public int getFollowersCount() { return followersCount; }
    public void setFollowersCount(int followersCount) { this.followersCount = followersCount; }
    public int getAllowMessages() { return allowMessages; }
    public void setAllowMessages(int allowMessages) { this.allowMessages = allowMessages; }
    public int getAllowShowMyGifts() { return allowShowMyGifts; }
    public void setAllowShowMyGifts(int allowShowMyGifts) { this.allowShowMyGifts = allowShowMyGifts; }
    public int getAllowShowMyLikes() { return allowShowMyLikes; }
    public void setAllowShowMyLikes(int allowShowMyLikes) { this.allowShowMyLikes = allowShowMyLikes; }
    public int getAllowShowMyGallery() { return allowShowMyGallery; }
    public void setAllowShowMyGallery(int allowShowMyGallery) { this.allowShowMyGallery = allowShowMyGallery; }
    public int getAllowShowMyFriends() { return allowShowMyFriends; }
    public void setAllowShowMyFriends(int allowShowMyFriends) { this.allowShowMyFriends = allowShowMyFriends; }
    public int getInfoPrivacy() { return infoPrivacy; }
    public void setInfoPrivacy(int infoPrivacy) { this.infoPrivacy = infoPrivacy; }
    /**
     * Text setters accept null, and toJson then leaves that key out. After a parcel round trip the
     * value comes back empty rather than null.
     */
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getFullname() { return fullname; }
    public void setFullname(String fullname) { this.fullname = fullname; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public String getFacebookPage() { return facebookPage; }
    public void setFacebookPage(String facebookPage) { this.facebookPage = facebookPage; }
    public String getInstagramPage() { return instagramPage; }
    public void setInstagramPage(String instagramPage) { this.instagramPage = instagramPage; }
    public String getBio() { return bio; }
    public void setBio(String bio) { this.bio = bio; }
    public String getCountryName() { return countryName; }
    public void setCountryName(String countryName) { this.countryName = countryName; }
    public String getProvinceName() { return provinceName; }
    public void setProvinceName(String provinceName) { this.provinceName = provinceName; }
    public String getLowPhotoUrl() { return lowPhotoUrl; }
    public void setLowPhotoUrl(String lowPhotoUrl) { this.lowPhotoUrl = lowPhotoUrl; }
    public String getNormalPhotoUrl() { return normalPhotoUrl; }
    public void setNormalPhotoUrl(String normalPhotoUrl) { this.normalPhotoUrl = normalPhotoUrl; }
    public String getBigPhotoUrl() { return bigPhotoUrl; }
    public void setBigPhotoUrl(String bigPhotoUrl) { this.bigPhotoUrl = bigPhotoUrl; }
    public String getNormalCoverUrl() { return normalCoverUrl; }
    public void setNormalCoverUrl(String normalCoverUrl) { this.normalCoverUrl = normalCoverUrl; }
    public String getSteamId() { return steamId; }
    public void setSteamId(String steamId) { this.steamId = steamId; }
    public String getOriginId() { return originId; }
    public void setOriginId(String originId) { this.originId = originId; }
    public String getLolId() { return lolId; }
    public void setLolId(String lolId) { this.lolId = lolId; }
    public String getPsnId() { return psnId; }
    public void setPsnId(String psnId) { this.psnId = psnId; }
    public String getXboxId() { return xboxId; }
    public void setXboxId(String xboxId) { this.xboxId = xboxId; }
    public String getBlizzardId() { return blizzardId; }
    public void setBlizzardId(String blizzardId) { this.blizzardId = blizzardId; }
    public String getNintendoId() { return nintendoId; }
    public void setNintendoId(String nintendoId) { this.nintendoId = nintendoId; }
    public String getJoinDate() { return joinDate; }
    public void setJoinDate(String joinDate) { this.joinDate = joinDate; }
    public String getBirthDate() { return birthDate; }
    public void setBirthDate(String birthDate) { this.birthDate = birthDate; }
    /**
     * Each flag is independent; setting blocked does not change blockedByProfile or any other
     * flag.
     */
    public boolean isBlocked() { return blocked; }
    public void setBlocked(boolean blocked) { this.blocked = blocked; }
    public boolean isBlockedByProfile() { return blockedByProfile; }
    public void setBlockedByProfile(boolean blockedByProfile) { this.blockedByProfile = blockedByProfile; }
    public boolean isFollow() { return follow; }
    public void setFollow(boolean follow) { this.follow = follow; }
    public boolean isFriend() { return friend; }
    public void setFriend(boolean friend) { this.friend = friend; }
    public boolean isMyLike() { return myLike; }
    public void setMyLike(boolean myLike) { this.myLike = myLike; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public boolean isVerified() { return verified; }
    public void setVerified(boolean verified) { this.verified = verified; }

    /**
     * Returns 0 because the parcel holds only a string and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the whole profile as one string from toJson, so fields changed through setters since
     * construction are included. The flags argument is ignored.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(toJson().toString());
    }

    /**
     * Parcelable requires this public static field named CREATOR to rebuild instances from a
     * parcel.
     */
    public static final Creator<Profile2> CREATOR = new Creator<Profile2>() {
        @Override
        public Profile2 createFromParcel(Parcel in) {
            try {
                // Reads back the single string that writeToParcel wrote and parses it with the
                // same constructor used for server data, so the restored object has the same
                // values.
                return new Profile2(new JSONObject(in.readString()));
            } catch (JSONException e) {
                // A string that is not valid JSON becomes an unchecked IllegalStateException.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Profile2[] newArray(int size) {
            // Returns an array of nulls of the requested size, which the parcel code fills.
            return new Profile2[size];
        }
    };
}
