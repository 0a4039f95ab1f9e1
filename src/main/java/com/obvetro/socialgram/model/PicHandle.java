/*
 * Carries a picture post from selection to upload: original and processed image paths, the filter,
 * text with subjects and mentioned user ids, visibility, price, location and platforms, plus
 * upload progress, a state code and cancel and started flags. The list constructor stamps
 * createTime, update(paths, filter) records the processed images, and the other update records the
 * post details. saveToLocal writes the fields as JSON to an internal file chosen by createTime,
 * and fromJson reads the same keys back, so key names must match in both methods.
 */
package com.obvetro.socialgram.model;

import com.obvetro.socialgram.utils.FileUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicHandle implements Serializable{
	
    private static final long serialVersionUID = 1L;
    private List<String> paths;
	private List<String> originPaths;
	private double uploadProgress;
	/**
	 * Starts at 13; fromJson keeps this value when the saved JSON has no state key.
	 */
	private int state = 13;
	private double lat;
	private double lon;
	private String location;
	private String filter;
	private String textContent;
	private List<String> subject_list;
	private List<Long> atSomeOne_list;
	/**
	 * Defaults to 1, but fromJson sets it to 0 when the key is missing, because optInt falls back
	 * to 0.
	 */
	private int isPublic = 1;
    private List<String> platforms;
	private int price;
	private List<String> urls;
	private boolean cancel = false;
	private long createTime;
	private boolean pulbishStarted = false;
	
	/**
	 * Leaves every list null and createTime 0 until fromJson or the setters fill them.
	 */
	public PicHandle(){
		
	}
	
	/**
	 * createTime is taken from the wall clock here and later selects the saved file.
	 */
	public PicHandle(List<String> originPaths) {
		this.originPaths = originPaths;
		this.createTime = System.currentTimeMillis();
	}
	
	public void update(List<String> paths, String filter) {
		this.paths = paths;
		this.filter = filter;
	}
	
	/**
	 * Null subject or mention lists become empty lists, but platforms is stored as given and may
	 * stay null.
	 */
	public void update(String textContent, List<String> subject_list , List<Long> atSomeOne_list,int isPublic,int price,
			List<String> platforms, double lat, double lon, String location){
		this.textContent = textContent;
		this.subject_list = subject_list != null ? subject_list : new ArrayList<String>();
		this.atSomeOne_list = atSomeOne_list != null ? atSomeOne_list : new ArrayList<Long>();
		this.isPublic = isPublic;
		this.price = price;
		this.lat = lat;
		this.lon = lon;
		this.location = location;
		this.platforms = platforms;
	}

	public List<String> getPaths() {
		return paths;
	}

	public void setPaths(List<String> paths) {
		this.paths = paths;
	}

	public List<String> getUrls() {
		return urls;
	}

	public void setUrls(List<String> urls) {
		this.urls = urls;
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public List<String> getSubject_list() {
		return subject_list;
	}

	public void setSubject_list(List<String> subject_list) {
		this.subject_list = subject_list;
	}

	public List<Long> getAtSomeOne_list() {
		return atSomeOne_list;
	}

	public void setAtSomeOne_list(List<Long> atSomeOne_list) {
		this.atSomeOne_list = atSomeOne_list;
	}

	public int getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(int isPublic) {
		this.isPublic = isPublic;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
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

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public boolean isPulbishStarted() {
		return pulbishStarted;
	}

	public void setPulbishStarted(boolean pulbishStarted) {
		this.pulbishStarted = pulbishStarted;
	}

	public List<String> getPlatforms() {
		return platforms;
	}

	public void setPlatforms(List<String> platforms) {
		this.platforms = platforms;
	}
	
	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public List<String> getOriginPaths() {
		return originPaths;
	}

	public void setOriginPaths(List<String> originPaths) {
		this.originPaths = originPaths;
	}
	
	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public double getUploadProgress() {
		return uploadProgress;
	}

	public void setUploadProgress(double uploadProgress) {
		this.uploadProgress = uploadProgress;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Replaces fields from the JSON made by saveToLocal. Arrays that are absent become empty
	 * lists, missing strings become empty strings, and missing numbers take the optDouble, optInt
	 * or optLong defaults. On a JSONException it returns false, and any fields assigned before the
	 * exception keep their new values.
	 */
	public boolean fromJson(String jsonStr) {
		boolean flag = false;
		try {
			JSONObject json = new JSONObject(jsonStr);
			
			originPaths = new ArrayList<String>();
			JSONArray picPaths = json.optJSONArray("originPaths");
			if(picPaths != null) {
				for(int j=0; j<picPaths.length(); ++j) {
					// Unlike the other arrays, this one reads with getString, which can throw
					// where optString would substitute a default, failing the whole load.
					String url = picPaths.getString(j);
					originPaths.add(url);
				}
			}
			
			this.filter = json.optString("filter");
			
			JSONArray paths = json.optJSONArray("paths");
			this.paths = new ArrayList<String>();
			if(paths != null) {
				for(int j=0; j<paths.length(); ++j) {
					String url = paths.optString(j);
					this.paths.add(url);
				}
			}
			
			textContent = json.optString("textContent");
			
			JSONArray subject_list = json.optJSONArray("subject_list");
			this.subject_list = new ArrayList<String>();
			if(subject_list != null) {
				for(int j=0; j<subject_list.length(); ++j) {
					String url = subject_list.optString(j);
					this.subject_list.add(url);
				}
			}
			
			JSONArray atSomeOne_list = json.optJSONArray("atSomeOne_list");
			this.atSomeOne_list = new ArrayList<Long>();
			if(atSomeOne_list != null) {
				for(int j=0; j<atSomeOne_list.length(); ++j) {
					long userId = atSomeOne_list.optLong(j);
					this.atSomeOne_list.add(userId);
				}
			}
			
			this.isPublic = json.optInt("isPublic");
			this.price = json.optInt("price");
			
			// optDouble with no fallback gives NaN when lat or lon is missing.
			this.lat = json.optDouble("lat");
			this.lon = json.optDouble("lon");
			this.location = json.optString("location");
			
			JSONArray platforms = json.optJSONArray("platforms");
			this.platforms = new ArrayList<String>();
			if(platforms != null) {
				for(int j=0; j<platforms.length(); ++j) {
					String platform = platforms.optString(j);
					this.platforms.add(platform);
				}
			}
			
			this.createTime = json.optLong("createTime");
			
			// Explicit fallbacks: progress 0.0 and the state already held.
			this.uploadProgress = json.optDouble("uploadProgress", 0.0);
			this.state = json.optInt("state", this.state);
			
			
			flag = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Serializes the fields under the keys fromJson expects and writes the text to the file chosen
	 * by createTime. It returns the write's result, or false on a JSONException.
	 */
	public boolean saveToLocal() {
		boolean flag = false;
		JSONObject json = null;
		try {
			json = new JSONObject();
			JSONArray picPaths = new JSONArray();
			// A null list writes no key, and fromJson turns a missing array into an empty list, so
			// null becomes empty after a round trip.
			if(this.originPaths != null) {
				for(int j=0; j<this.originPaths.size(); ++j) {
					picPaths.put(this.originPaths.get(j));
				}
				json.put("originPaths", picPaths);
			}
			
			// put with a null value removes the key, so a null filter comes back from fromJson as
			// an empty string.
			json.put("filter", filter);
			
			JSONArray paths = new JSONArray();
			if(this.paths != null) {
				for(int j=0; j<this.paths.size(); ++j) {
					paths.put(this.paths.get(j));
				}
				json.put("paths", paths);
			}
			
			json.put("textContent", textContent);
			
			if(this.subject_list != null) {
				JSONArray subject_list = new JSONArray();
				for(int j=0; j<this.subject_list.size(); ++j) {
					subject_list.put(this.subject_list.get(j));
				}
				json.put("subject_list", subject_list);
			}
			
			if(this.atSomeOne_list != null) {
				JSONArray atSomeOne_list = new JSONArray();
				for(int j=0; j<this.atSomeOne_list.size(); ++j) {
					atSomeOne_list.put(this.atSomeOne_list.get(j).longValue());
				}
				json.put("atSomeOne_list", atSomeOne_list);
			}
			
			json.put("isPublic", this.isPublic);
			json.put("price", this.price);
			
			// put rejects NaN or infinite doubles with a JSONException. A NaN lat or lon, such as
			// one loaded from JSON without those keys, therefore makes the save return false
			// before the file is written.
			json.put("lat", this.lat);
			json.put("lon", this.lon);
			json.put("location", this.location);
			
			if(this.platforms != null) {
				JSONArray platforms = new JSONArray();
				for(int j=0; j<this.platforms.size(); ++j) {
					platforms.put(this.platforms.get(j));
				}
				json.put("platforms", platforms);
			}
			
			json.put("createTime", this.createTime);
			
			json.put("uploadProgress", this.uploadProgress);
			json.put("state", this.state);
			
			// The file comes from FileUtil.getInternalFile with "post" and createTime as a string,
			// so two handles with equal createTime pass the same arguments.
			File file = FileUtil.getInternalFile("post", String.valueOf(this.createTime),"",false);
			flag = FileUtil.writeObject(json.toString(), file);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}
}
