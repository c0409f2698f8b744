/*
 * Holds one account and its role as strings that default to "", and converts them to and from a
 * flat JSON object. toJson writes every field except login. getEntry reads the same keys back with
 * optString, so a missing key becomes "", and login is derived from channelUid instead of being
 * read. The game receives this object through HeSDKAccountListener. The pay flow builds one with
 * only userID set.
 */
package com.misarel.hei.adapter.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in account (channel and SDK tokens, real-name state) and the game role submitted for
 * it. toJson and getEntry use the same keys, those of the user center's answer and of the game's
 * role data.
 */
public class UserInfo {
    /**
     * Every field starts as "" rather than null, so toJson writes every key unless a setter was
     * given null.
     */
    private String channelUid = "";
    private String channelToken = "";
    private String heiToken = "";
    private String refresh_token = "";
    private String unionid = "";
    /**
     * Carried under the JSON key "adult", not "verified", in both directions.
     */
    private String verified = "";
    private String age = "";
    private String sign = "";
    private String from = "";
    /**
     * Never written by toJson. getEntry sets it to true exactly when channelUid is non-empty, so a
     * setLogin value does not survive a round trip through JSON.
     */
    private boolean login = false;
    private String channelUserName = "";
    private String headimgurl = "";
    private String userID = "";
    private String userName = "";
    private String type = "";
    private String roleCTime = "";
    private String level = "";
    private String gameZoneId = "";
    private String gameZoneName = "";

    public String toJson() {
        JSONObject json = new JSONObject();
        // A field set to null through its setter is left out, because JSONObject.put with a null
        // value removes the key.
        try {
            json.put("channelUid", channelUid);
            json.put("channelToken", channelToken);
            json.put("heiToken", heiToken);
            json.put("refresh_token", refresh_token);
            json.put("unionid", unionid);
            json.put("adult", verified);
            json.put("age", age);
            json.put("sign", sign);
            json.put("from", from);
            json.put("channelUserName", channelUserName);
            json.put("headimgurl", headimgurl);
            json.put("userID", userID);
            json.put("userName", userName);
            json.put("type", type);
            json.put("roleCTime", roleCTime);
            json.put("level", level);
            json.put("gameZoneId", gameZoneId);
            json.put("gameZoneName", gameZoneName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** The user a toJson text (or the game's role JSON) describes; an empty user for bad JSON. */
    public static UserInfo getEntry(String json) {
        UserInfo user = new UserInfo();
        try {
            // Because getEntry catches Exception and not only JSONException, malformed input also
            // yields a user, holding whatever fields were read before the failure.
            JSONObject o = new JSONObject(json);
            // optString returns "" for a missing key and turns a non-string value into text; for
            // example, "level": 12 comes back as "12".
            user.channelUid = o.optString("channelUid");
            user.channelToken = o.optString("channelToken");
            user.heiToken = o.optString("heiToken");
            user.refresh_token = o.optString("refresh_token");
            user.unionid = o.optString("unionid");
            user.verified = o.optString("adult");
            user.age = o.optString("age");
            user.sign = o.optString("sign");
            user.from = o.optString("from");
            user.channelUserName = o.optString("channelUserName");
            user.headimgurl = o.optString("headimgurl");
            user.userID = o.optString("userID");
            user.userName = o.optString("userName");
            user.type = o.optString("type");
            user.roleCTime = o.optString("roleCTime");
            user.level = o.optString("level");
            user.gameZoneId = o.optString("gameZoneId");
            user.gameZoneName = o.optString("gameZoneName");
            // Example: {"channelUid":"u1"} gives login true, while {} or a parse failure gives
            // false.
            user.login = !user.channelUid.isEmpty();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    public String getChannelUid() { return channelUid; }
    public void setChannelUid(String channelUid) { this.channelUid = channelUid; }
    public String getChannelToken() { return channelToken; }
    public void setChannelToken(String channelToken) { this.channelToken = channelToken; }
    public String getHeiToken() { return heiToken; }
    public void setHeiToken(String heiToken) { this.heiToken = heiToken; }
    public String getRefresh_token() { return refresh_token; }
    public void setRefresh_token(String refresh_token) { this.refresh_token = refresh_token; }
    public String getUnionid() { return unionid; }
    public void setUnionid(String unionid) { this.unionid = unionid; }
    public String getVerified() { return verified; }
    public void setVerified(String verified) { this.verified = verified; }
    public String getAge() { return age; }
    public void setAge(String age) { this.age = age; }
    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public boolean isLogin() { return login; }
    public void setLogin(boolean login) { this.login = login; }
    public String getChannelUserName() { return channelUserName; }
    public void setChannelUserName(String channelUserName) { this.channelUserName = channelUserName; }
    public String getHeadimgurl() { return headimgurl; }
    public void setHeadimgurl(String headimgurl) { this.headimgurl = headimgurl; }
    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getRoleCTime() { return roleCTime; }
    public void setRoleCTime(String roleCTime) { this.roleCTime = roleCTime; }
    public String getLevel() { return level; }
    public void setLevel(String level) { this.level = level; }
    public String getGameZoneId() { return gameZoneId; }
    public void setGameZoneId(String gameZoneId) { this.gameZoneId = gameZoneId; }
    public String getGameZoneName() { return gameZoneName; }
    public void setGameZoneName(String gameZoneName) { this.gameZoneName = gameZoneName; }
}
