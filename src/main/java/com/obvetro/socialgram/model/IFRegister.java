/*
 * Assembles the JSON body for registering a new account from phone, profile and location data. The
 * constructor also fixes the device type at 1 and reads the channel, device info, version and
 * device id from MyApplication. toJsonString adds fixed values for the greeting, image and audit
 * keys, and sends sex and birthday as strings. It writes place names only when they are non-empty.
 */
package com.obvetro.socialgram.model;

import android.text.TextUtils;

import com.obvetro.socialgram.ui.MyApplication;
import com.obvetro.socialgram.utils.PrefManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：注册接口
 */
public class IFRegister {
    private String telNum;//电话
    private String countryCode;//国家码
    private String userImageUrl;//用户头像url
    private int sex;//性别
    private long birthdayTimezone;// 出生日期 毫秒数
    private String password;// 密码
    private String nicknameZh;//昵称
    private int regDeviceType;// 注册设备类型
    private double lat;// 纬度
    private double lon;//经度
    private String regChannel;// 注册渠道
    private String osVersion;//操作系统版本
    private String clientVersion;//客户端版本号
    private String deviceId;//设备序列号

    public IFRegister(String telNum, String countryCode,
                      int sex, long birthdayTimezone, String password, String nicknameZh,
                      double lat, double lon,
                      String country, String region, String city, String county) {
        this.telNum = telNum;
        this.countryCode = countryCode;
        this.sex = sex;
        this.birthdayTimezone = birthdayTimezone;
        this.password = password;
        this.nicknameZh = nicknameZh;
        // Every registration built here reports device type 1 unless setRegDeviceType changes it.
        this.regDeviceType = 1;
        this.lat = lat;
        this.lon = lon;
        this.regChannel = MyApplication.getInstance().getMetaDataString("InstallChannel");
        this.osVersion = MyApplication.getInstance().getDeviceInfo();
        this.clientVersion = MyApplication.getInstance().getVersionName();
        this.deviceId = MyApplication.getInstance().getDeviceId2();
        // These assignments replace the preference-derived initial values below, because field
        // initializers run before the constructor body. Passing null or "" here drops the key from
        // the output even if preferences held a value.
        this.country = country;
        this.region = region;
        this.city = city;
        this.county = county;
    }


    /**
     * Read from PrefManager when the object is created, then replaced by the constructor's
     * arguments, since the single constructor assigns all four.
     */
    private String country = PrefManager.getInstance().getString("country");
    private String region = PrefManager.getInstance().getString("province");
    private String city = PrefManager.getInstance().getString("city");
    private String county = PrefManager.getInstance().getString("district");

    public String toJsonString() {
        String jsonStr = "";
        try {
            JSONObject json = new JSONObject();
            json.put("telNum", telNum);
            json.put("countryCode", countryCode);
            // sex and the birthday below are sent as strings. Sex 2 becomes "2", and a birthday of
            // 1500 ms becomes "1" because the long division truncates before concatenation.
            json.put("sex", sex + "");
            // 毫秒转为秒
            json.put("birthdayTimezone", birthdayTimezone / 1000 + "");

            // These four keys are written with fixed 0 or empty-string values on every request.
            json.put("voiceGreetingSeconds", 0);
            json.put("userImageUrl", "");
            json.put("imageAudit", 0);
            json.put("voiceGreetingUrl", "");
            // nicknameZh must be non-null when this method runs. Otherwise the equals check below
            // throws a NullPointerException, which the JSONException handler does not catch.
            json.put("password", password);

            // 昵称恰为"null"时加上引号
            if (nicknameZh.equals("null")) {
                // A nickname that is exactly the four letters null is wrapped in double quotes,
                // making six characters. The field itself changes, so getNickname then returns the
                // quoted form, and a second call does not wrap it again.
                StringBuilder sb = new StringBuilder();
                sb.append('"');
                sb.append(nicknameZh);
                sb.append('"');
                nicknameZh = sb.toString();
            }
            json.put("nicknameZh", nicknameZh);
            json.put("regDeviceType", regDeviceType);
            json.put("lat", lat);
            json.put("lon", lon);

            // Only these four keys are checked, and null or "" leaves them out. Other null fields,
            // such as regChannel, are dropped by put itself.
            if (!TextUtils.isEmpty(country)) {
                json.put("country", country);
            }
            if (!TextUtils.isEmpty(region)) {
                json.put("region", region);
            }
            if (!TextUtils.isEmpty(city)) {
                json.put("city", city);
            }
            if (!TextUtils.isEmpty(county)) {
                json.put("county", county);
            }
            json.put("regChannel", regChannel);
            json.put("osVersion", osVersion);
            json.put("clientVersion", clientVersion);
            json.put("deviceId", deviceId);
            jsonStr = json.toString();
        } catch (JSONException e) {
            // The failure is printed, and "" is returned.
            e.printStackTrace();
        }
        return jsonStr;
    }

    public String getTelNum() {
        return telNum;
    }

    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public long getBirthdayTimezone() {
        return birthdayTimezone;
    }

    public void setBirthdayTimezone(long birthdayTimezone) {
        this.birthdayTimezone = birthdayTimezone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nicknameZh;
    }

    public void setNickname(String nicknameZh) {
        this.nicknameZh = nicknameZh;
    }

    public int getRegDeviceType() {
        return regDeviceType;
    }

    public void setRegDeviceType(int regDeviceType) {
        this.regDeviceType = regDeviceType;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getRegChannel() {
        return regChannel;
    }

    public void setRegChannel(String regChannel) {
        this.regChannel = regChannel;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
