/*
 * Assembles the JSON body for a phone-number login. The constructor combines the caller's
 * credentials and coordinates with values it reads from MyApplication when the object is created:
 * install channel metadata, device info, version name and a device id. toJsonString writes all of
 * these, and adds the four place-name fields only when they hold text. It returns the empty string
 * if serialization fails.
 */
package com.obvetro.socialgram.model;

import android.text.TextUtils;

import com.obvetro.socialgram.ui.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：登录接口
 */
public class IFLogin {
    private String telNum;//电话
    private String countryCode;//国家码
    private String password;//密码
    private int lastLoginDeviceType;//上次登录设备类型
    private double lat;//纬度
    private double lon;//经度
    private String lastLoginChannel;//上次登陆渠道
    private String osVersion;//操作系统版本
    private String clientVersion;//客户端版本号
    private String deviceId;//设备序列号

    /**
     * These four are the only fields toJsonString checks before writing; null or "" leaves the key
     * out.
     */
    private String country;// 可空
    private String region;// 可空
    private String city;// 可空
    private String county;// 可空

    public IFLogin(String telNum,String countryCode ,String password,
                   double lat, double lon, String country, String region,
                   String city, String county) {
        this.telNum = telNum;
        this.countryCode = countryCode;
        this.password = password;
        this.lat = lat;
        this.lon = lon;
        this.country = country;
        this.region = region;
        this.city = city;
        this.county = county;
        // Every login built here reports device type 1; only setLastLoginDeviceType changes it.
        this.lastLoginDeviceType = 1;
        // The channel, OS, version and device values are captured once, when the object is made,
        // not when it is serialized.
        this.lastLoginChannel = MyApplication.getInstance().getMetaDataString("InstallChannel");
        this.osVersion = MyApplication.getInstance().getDeviceInfo();
        this.clientVersion = MyApplication.getInstance().getVersionName();
        this.deviceId = MyApplication.getInstance().getDeviceId2();
    }

    public String toJsonString() {
        String jsonStr = "";
        try {
            JSONObject json = new JSONObject();
            json.put("telNum", telNum);
            json.put("countryCode", countryCode);
            json.put("password", password);
            json.put("lastLoginDeviceType", lastLoginDeviceType);
            // put with a double throws JSONException for NaN or infinite values, so non-finite
            // coordinates make the method return the empty string.
            json.put("lat", lat);
            json.put("lon", lon);
            // A null value here removes the key instead of writing JSON null, so a missing
            // channel, version or device id simply drops that field.
            json.put("lastLoginChannel", lastLoginChannel);
            json.put("osVersion", osVersion);
            json.put("clientVersion", clientVersion);
            json.put("deviceId", deviceId);
            // TextUtils.isEmpty treats both null and "" as empty. For example, city "" and county
            // null produce no city or county keys.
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
            jsonStr = json.toString();
        } catch (JSONException e) {
            // The failure is printed and swallowed, so callers get "" instead of an exception.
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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getLastLoginDeviceType() {
        return lastLoginDeviceType;
    }

    public void setLastLoginDeviceType(int lastLoginDeviceType) {
        this.lastLoginDeviceType = lastLoginDeviceType;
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

    public String getLastLoginChannel() {
        return lastLoginChannel;
    }

    public void setLastLoginChannel(String lastLoginChannel) {
        this.lastLoginChannel = lastLoginChannel;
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
