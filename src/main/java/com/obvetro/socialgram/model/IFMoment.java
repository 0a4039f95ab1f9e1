/*
 * Turns a new moment into JSON, either as a request body or as a local draft, and restores a draft
 * from JSON. toJsonString and saveToLocal build the same fields in the same way. Only saveToLocal
 * adds createTime and writes the text through FileUtil. fromJson reads that same layout back, so
 * the keys written by saveToLocal and read by fromJson must stay in step. Each media item is
 * nested by parsing its IFMedia's own JSON string.
 */
package com.obvetro.socialgram.model;

import android.text.TextUtils;

import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.FileUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能描述：发布动态接口
 */
public class IFMoment  extends IFCommon implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int mediaType;//媒体类型
	private long userId;//用户ID
	private List<IFMedia> media_list;//媒体列表
	private String textContent;//文本内容
	private List<String> subject_list;//话题列表
	private List<Long> atSomeOne_list;//@的用户ID列表
	private String location;//位置
	private double lat;//纬度
	private double lon;//经度
	private int isPublic;//是否公开
	private int price;//价格
	private long createTime;//创建时间
	
	public IFMoment(int mediaType, List<IFMedia> media_list, String textContent, List<String> subject_list, List<Long> atSomeOne_list, String location, double lat, double lon, int isPublic, int price, long createTime) {
		this.mediaType = mediaType;
		// Only this constructor fills userId, reading it from PrefManager at construction time.
		this.userId = PrefManager.getInstance().getLong("userId");
		this.media_list = media_list;
		this.textContent = textContent;
		this.subject_list = subject_list;
		this.atSomeOne_list = atSomeOne_list;
		this.location = location;
		this.lat = lat;
		this.lon = lon;
		this.isPublic = isPublic;
		this.price = price;
		this.createTime = createTime;
	}
   /**
    * Leaves every field at zero or null until fromJson or the setters assign it.
    */
   public IFMoment(){}

	/**
	 * 得到一个发布动态的json格式参数（不含createTime）
	 * @return String json格式字符串
	 */
	public String toJsonString() {
		String jsonStr = "";
		try {
			JSONObject json = getJSONObject();
			json.put("mediaType", mediaType);
			json.put("userId", userId);
			JSONArray jsonArray = new JSONArray();
			if (media_list != null && media_list.size() > 0) {				
				for (int i = 0; i < media_list.size(); i++) {
					IFMedia ifMedia = media_list.get(i);
					// Each IFMedia is turned into a string and reparsed so it nests as an object.
					// A string that is not valid JSON throws JSONException, and the whole result
					// becomes "".
					JSONObject jsonObject = new JSONObject(ifMedia.toJsonString());
					jsonArray.put(jsonObject);
				}
				json.put("media_list", jsonArray);
			}else if (media_list == null || (media_list != null && media_list.size() == 0)) {
				// put with null removes the key, so a null or empty media list leaves media_list
				// out of the body. subject_list and atSomeOne_list follow the same rule below.
				json.put("media_list", null);
			}
			json.put("textContent", textContent);
			JSONArray subjectAry = new JSONArray();
			if (subject_list != null && subject_list.size() > 0) {				
				for (int i = 0; i < subject_list.size(); i++) {
					String str  = subject_list.get(i);
					subjectAry.put(str);
				}
				json.put("subject_list", subjectAry);
			}else if (subject_list == null || (subject_list != null && subject_list.size() == 0)) {
				json.put("subject_list", null);
			}
			JSONArray numberAry = new JSONArray();
			if (atSomeOne_list != null && atSomeOne_list.size() > 0) {				
				for (int i = 0; i < atSomeOne_list.size(); i++) {
					long str  = atSomeOne_list.get(i);
					numberAry.put(str);
				}
				json.put("atSomeOne_list", numberAry);
			}else if (atSomeOne_list == null || (atSomeOne_list != null && atSomeOne_list.size() == 0)) {
				json.put("atSomeOne_list", null);
			}
			json.put("location", location);
			// A non-finite lat or lon makes put throw, which also makes this method return "".
			json.put("lat", lat);
			json.put("lon", lon);
			json.put("isPublic", isPublic);
			json.put("price", price);
			jsonStr = json.toString();
		} catch (JSONException e) {
			// Errors are printed and swallowed, so "" is the only failure signal.
			e.printStackTrace();
		}
		return jsonStr;
	}
	
	public int getMediaType() {
		return mediaType;
	}
	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public List<IFMedia> getMedia_list() {
		return media_list;
	}
	public void setMedia_list(List<IFMedia> media_list) {
		this.media_list = media_list;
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
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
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
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * 保存为json字符串到本地,以便以后读取用
	 * @return 是否保存成功
	 */
	public boolean saveToLocal() {
		boolean result = false;
		try {
			JSONObject json = getJSONObject();
			json.put("mediaType", mediaType);
			json.put("userId", userId);
			JSONArray jsonArray = new JSONArray();
			if (media_list != null && media_list.size() > 0) {
				for (int i = 0; i < media_list.size(); i++) {
					IFMedia ifMedia = media_list.get(i);
					JSONObject jsonObject = new JSONObject(ifMedia.toJsonString());
					jsonArray.put(jsonObject);
				}
				json.put("media_list", jsonArray);
			}else if (media_list == null || (media_list != null && media_list.size() == 0)) {
				json.put("media_list", null);
			}
			json.put("textContent", textContent);
			JSONArray subjectAry = new JSONArray();
			if (subject_list != null && subject_list.size() > 0) {
				for (int i = 0; i < subject_list.size(); i++) {
					String str  = subject_list.get(i);
					subjectAry.put(str);
				}
				json.put("subject_list", subjectAry);
			}else if (subject_list == null || (subject_list != null && subject_list.size() == 0)) {
				json.put("subject_list", null);
			}
			JSONArray numberAry = new JSONArray();
			if (atSomeOne_list != null && atSomeOne_list.size() > 0) {
				for (int i = 0; i < atSomeOne_list.size(); i++) {
					long str  = atSomeOne_list.get(i);
					numberAry.put(str);
				}
				json.put("atSomeOne_list", numberAry);
			}else if (atSomeOne_list == null || (atSomeOne_list != null && atSomeOne_list.size() == 0)) {
				json.put("atSomeOne_list", null);
			}
			json.put("location", location);
			json.put("lat", lat);
			json.put("lon", lon);
			json.put("isPublic", isPublic);
			json.put("price", price);
			// createTime is written only here, so a draft keeps its timestamp for fromJson while
			// the request body leaves it out.
			json.put("createTime", createTime);
			// The text goes to the file FileUtil.getInternalFile returns for "post" and the
			// decimal createTime; for example, createTime 12345 passes the name argument "12345".
			// result stays false unless FileUtil.writeObject reports success.
			String temp = json.toString();
			// 需要保存的字符串
			if (!TextUtils.isEmpty(temp)) {
				// 保存
				result = FileUtil.writeObject(temp, FileUtil.getInternalFile("post", String.valueOf(createTime), "", false));
			}
		} catch (JSONException e) {
			// A JSONException, for example from a media item or a non-finite coordinate, leaves
			// result false and writes nothing.
			e.printStackTrace();
		}


		return result;
	}

	/**
	 * 将json字符串  转换为 对象
	 * @param temp json字符串
	 * @return 是否解析成功
	 */
	public boolean fromJson(String temp) {
		boolean result = false;
		try {
			// Only this parse can throw JSONException, and it runs before any field is touched, so
			// invalid text returns false and leaves the object unchanged.
			JSONObject jsonOb = new JSONObject(temp);
			mediaType = jsonOb.optInt("mediaType");
			userId = jsonOb.optLong("userId");
			JSONArray mediaArray = jsonOb.optJSONArray("media_list");
			// Each list is rebuilt as a new ArrayList even when its key is absent, so after
			// parsing the three lists are empty rather than null.
			media_list = new ArrayList<IFMedia>();
			if (mediaArray != null) {
				for (int i = 0; i < mediaArray.length(); i++) {
					JSONObject mediaOb = mediaArray.optJSONObject(i);
					// This local shadows the mediaType field, so a media item's type never
					// overwrites the moment's own type.
					int mediaType = mediaOb.optInt("mediaType");
					String imageUrl = mediaOb.optString("imageUrl");
					String videoUrl = mediaOb.optString("videoUrl");
					// Missing sizes default to 0, and the values are narrowed from double to
					// float.
					float width = (float)mediaOb.optDouble("width",0);
					float height = (float)mediaOb.optDouble("height",0);
					IFMedia media = new IFMedia(mediaType,imageUrl,videoUrl,height,width);
					media_list.add(media);
				}
			}
			textContent = jsonOb.optString("textContent");
			JSONArray subject_array = jsonOb.optJSONArray("subject_list");
			subject_list = new ArrayList<String>();
			if (subject_array != null) {
				for (int i = 0; i < subject_array.length(); i++) {
					String subject = subject_array.optString(i);
					subject_list.add(subject);
				}
			}

			atSomeOne_list = new ArrayList<>();
			JSONArray atSomeOneArray = jsonOb.optJSONArray("atSomeOne_list");
			if (atSomeOneArray != null) {
				for (int i = 0; i < atSomeOneArray.length(); i++) {
					// optLong gives 0 for a missing or non-numeric entry, so such an entry becomes
					// id 0 instead of being skipped.
					long atSomeOneLong = atSomeOneArray.optLong(i);
					atSomeOne_list.add(atSomeOneLong);
				}
			}
			location = jsonOb.optString("location");
			// optDouble without a fallback gives NaN for a missing key. A NaN coordinate then
			// makes put throw in a later toJsonString or saveToLocal.
			lat = jsonOb.optDouble("lat");
			lon = jsonOb.optDouble("lon");
			isPublic = jsonOb.optInt("isPublic");
			price = jsonOb.optInt("price");
			createTime = jsonOb.optLong("createTime");

			// Reached once the text parses as an object and its media entries are objects. Missing
			// keys fall back to 0, "" or empty lists rather than failing.
			result = true;
		} catch (JSONException e) {
			e.printStackTrace();
			result = false;
		}
		return result;

	}
}
