/*
 * Carries a phone-number login verification request and turns it into a JSON body. Code, number
 * and location are passed in through the constructor. Channel, OS, client version and device ID
 * are read from MyApplication at construction, so the body reflects the app state at the moment
 * the object was built.
 */
package com.obvetro.socialgram.model;

import android.text.TextUtils;

import com.obvetro.socialgram.ui.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class IFVerifyLogin {

    private String telNum;
    private String countryCode;
    private String verifyCode;
    private double lat;		//地理坐标
    private double lon;		
    private String country;	//地址 
    private String region;	
    private String city;
    private String county;
    
    private String lastLoginChannel;
    private String osVersion;
    private String clientVersion;
    private String deviceId;
    private int lastLoginDeviceType;
    
    /**
     * Captures the device and app values once, when the object is built. The device-related fields
     * have no setters, so they can't be changed later.
     */
    public IFVerifyLogin(String telNum, String countryCode, String verifyCode, double lat, double lon,
    		String country, String region, String city, String county)
    {
        this.telNum = telNum;
        this.countryCode = countryCode;
        this.verifyCode = verifyCode;
        this.lat = lat;
        this.lon = lon;
        this.country = country;
        this.region = region;
        this.city = city;
        this.county = county;
        
        // Always set to 1, and no setter changes it.
        this.lastLoginDeviceType = 1;
        
        // The channel is looked up in the application metadata under the key "InstallChannel".
        this.lastLoginChannel = MyApplication.getInstance().getMetaDataString("InstallChannel");
  		this.osVersion = MyApplication.getInstance().getDeviceInfo();	//设备信息
  		this.clientVersion = MyApplication.getInstance().getVersionName();//版本信息
  		this.deviceId = MyApplication.getInstance().getDeviceId2();//设备ID 
    }

    /**
     * Builds the request body and returns "" if any put throws a JSONException.
     */
    public String toJsonString() {
    	JSONObject m = null;
    	String r = "";
		try {
    		m = new JSONObject();
    		

    		m.put("telNum", this.telNum);
    		m.put("countryCode", this.countryCode);
    		m.put("verifyCode", this.verifyCode);
	    	// Coordinates are always sent, including 0.0 when no location is known. org.json
	    	// rejects NaN or infinite doubles with a JSONException, so such a coordinate makes the
	    	// whole result "".
	    	m.put("lat", this.lat);
	    	m.put("lon", this.lon);
	    	// Address parts that are null or empty are left out entirely rather than sent blank.
	    	if (!TextUtils.isEmpty(this.country)) m.put("country", this.country);
	    	if (!TextUtils.isEmpty(this.region)) m.put("region", this.region);
	    	if (!TextUtils.isEmpty(this.city)) m.put("city", this.city);
	    	if (!TextUtils.isEmpty(this.county)) m.put("county", this.county);
    		
	    	m.put("lastLoginChannel", this.lastLoginChannel);
	    	m.put("osVersion", this.osVersion);
	    	m.put("clientVersion", this.clientVersion);
	    	m.put("deviceId", this.deviceId);
	    	m.put("lastLoginDeviceType", this.lastLoginDeviceType);
	    	
	    	r = m.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
		return r;
    }

	public String getTelNum() {
		return telNum;
	}

	public void setTelNum(String telNum) {
		this.telNum = telNum;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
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

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	

}
