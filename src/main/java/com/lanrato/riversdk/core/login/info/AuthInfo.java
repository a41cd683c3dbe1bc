/*
 * Holds the auth result of a login: its type, a uid, a seconds timestamp string, a game token for
 * the game server to check, and an expire time. It converts this to and from a flat JSON object
 * keyed by the KEY_ constants, and toJson and fromJson must stay in step. The expired flag is not
 * serialised, so an instance restored by fromJson always starts with expired set to true.
 */
package com.lanrato.riversdk.core.login.info;

import com.lanrato.riversdk.core.login.model.UserType;

import org.json.JSONException;
import org.json.JSONObject;

/**
* Login的authInfo信息封装模型
* 
*/
public class AuthInfo {

    /**
     * toJson writes these keys and fromJson reads them; renaming one makes data stored under the
     * old name unreadable by fromJson.
     */
    public static final String KEY_USER_TYPE = "userType";
    public static final String KEY_UID = "uid";
    public static final String KEY_TIME_STAMP = "timeStamp";
    public static final String KEY_GAME_TOKEN = "gameToken";
    public static final String KEY_EXPIRE_TIME = "expireTime";

    /**
     * 登录类型
     */
    private UserType originLoginType = UserType.NULL_TYPE;
    private String uid;
    /**
     * 时间戳，单位为秒
     */
    private String timeStamp;
    /**
     * 游戏服务器后台鉴权验签
     * 验签参数，需要游戏侧服务器校验
     */
    private String gameToken;
    /**
     * 过期时间
     *
     * 保留参数
     */
    private long expireTime = 0;
    /**
     * 鉴权缓存是否过期
     *
     * 保留参数
     */
    private boolean expired = true;

    /**
     * Stores the arguments as given, with no checks; expired is not a parameter and keeps its
     * default of true.
     */
    public AuthInfo(UserType originLoginType, String uid, String gameToken, String timeStamp, long expireTime) {
        this.originLoginType = originLoginType;
        this.uid = uid;
        this.gameToken = gameToken;
        this.timeStamp = timeStamp;
        this.expireTime = expireTime;
    }

    @Deprecated
    public long getExpireTime() {
        return expireTime;
    }

    public UserType getUserType() {
        return originLoginType;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getGameToken() {
        return gameToken;
    }

    public String getUid() {
        return uid;
    }

    @Deprecated
    public boolean isExpired() {
        return expired;
    }

    /**
     * 转化为JSON 结构数据
     * {
     *     "gameToken" : "<gameToken>",
     *     "timeStamp" : "<timeStamp>",
     *     "uid" : "<uid>",
     *     "userType" : "<userType>",
     *     "expireTime": <expireTime>
     * }
     */
    JSONObject toJson() throws JSONException {
        JSONObject data = new JSONObject();
        // Writes the enum name, so fromJson must map the same names back through
        // UserType.toUserType; expireTime is stored as a JSON number while timeStamp stays a
        // string.
        data.put(KEY_USER_TYPE, originLoginType.name());
        data.put(KEY_UID, uid);
        data.put(KEY_TIME_STAMP, timeStamp);
        data.put(KEY_GAME_TOKEN, gameToken);
        data.put(KEY_EXPIRE_TIME, expireTime);

        return data;
    }

    @Override
    public String toString() {
        return "AuthInfo{" +
                "originLoginType=" + originLoginType +
                ", uid='" + uid + '\'' +
                ", timeStamp=" + timeStamp +
                ", gameToken='" + gameToken + '\'' +
                ", expireTime=" + expireTime +
                ", isExpired=" + expired +
                '}';
    }

    /**
     * 是否手工设置为过期
     *
     */
    @Deprecated
    public void setExpired(boolean expire) {
        this.expired = expire;
    }


    /**
     * 通过存储的JSON结构数据，恢复成AuthInfo对象
     */
    public static AuthInfo fromJson(JSONObject jsonObject) throws JSONException {
        // getString throws JSONException when userType, uid, gameToken or timeStamp is missing, so
        // any one absent fails the whole restore; only expireTime is optional, and optLong gives 0
        // when it is absent.
        UserType loginType = UserType.toUserType(jsonObject.getString(KEY_USER_TYPE));
        String uid = jsonObject.getString(KEY_UID);
        String gameToken = jsonObject.getString(KEY_GAME_TOKEN);
        String timeStamp = jsonObject.getString(KEY_TIME_STAMP);
        long expireTime = jsonObject.optLong(KEY_EXPIRE_TIME);

        return new AuthInfo(loginType, uid, gameToken, timeStamp, expireTime);
    }
}
