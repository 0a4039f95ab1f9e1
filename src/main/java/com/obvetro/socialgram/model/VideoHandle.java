/*
 * Holds one video through recording or selection, trimming, post-content entry and publishing,
 * along with its progress and publish state. Each constructor sets type (publish, edit or chat),
 * the paths and, for edit and chat, the full 0 to 1 trim range. The update methods switch the
 * record to TYPE_PUBLISH as each step is filled in. saveToLocal writes the fields as JSON to an
 * internal "post" file named by createTime, fromJson reads them back, and removeFromLocal deletes
 * that same file, so createTime is the record's file key.
 */
package com.obvetro.socialgram.model;

import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.PrefManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * lat and lon start from the "lat" and "lon" preferences, read when the object is built. state
 * starts at 13. coverUrl, outputUrl, msgId and pulbishStarted are not written by saveToLocal, so
 * they are lost across a save and fromJson round trip.
 */
public class VideoHandle implements Serializable{
	private static final long serialVersionUID = 1L;
	//输入文件路径
	private String inputPath;
	//输出文件路径
	private String outputPath;
	//滤镜
	private String filter;
	//录制初始比例
	private double startRatio;
	//录制结束比例
	private double endRatio;
	//处理进度
	private double progress;
	//上传进度
	private double uploadProgress;
	//是否已转码完成
	private int completed;
	//封面图本地路径
	private String coverPath;
	//正文字段
	private String textContent;
	//extra_话题
	private List<String> subject_list;
	//extra_@某人
	private List<Long> atSomeOne_list;
	//extra_价格
	private int price;
	//extra_纬度
	private double lat = PrefManager.getInstance().getFloat("lat").floatValue();
	//extra_经度
	private double lon = PrefManager.getInstance().getFloat("lon").floatValue();
	//extra_地名
	private String location;
	//封面图网络地址
	private String coverUrl;
	//视频网络地址
	private String outputUrl;
	//extra_发布权限  
	private int isPublic = 1;
	//extra_同步的其他平台
	private List<String> platforms;
	//用户操作 是否已被用户取消
	private int userOperation = 0;
	//是否已参与发布
	private boolean pulbishStarted = false;
	//消息id（发布不是消息）
	private String msgId;
	//类型  发布_0／聊天_1／编辑_2
	private int type;
	//创建时间(文件名)
	private long createTime;
	//发布流程状态
	private int state = 13;
	//初始状态
	public static final int USER_NONE = 0;
	//取消发布
	public static final int USER_CANCEL = 1;
	//立即发布
	public static final int USER_PUBLISH = 2;
	//需要发布
	public static final int TYPE_PUBLISH = 0;
	//聊天产生
	public static final int TYPE_IM = 1;
	//人为编辑的（草稿）
	public static final int TYPE_EDIT = 2;
	//未轮到它转码
	public static final int TYPE_WAITING = 0;
	//正在转码
	public static final int TYPE_PROCESSING = 1;
	//转码完成
	public static final int TYPE_SUC = 2;
	//转码失败
	public static final int TYPE_FAIL = 3;
	/**
	 * Leaves every field at its default: type 0 (TYPE_PUBLISH), createTime 0 and state 13.
	 * fromJson can then fill it.
	 */
	public VideoHandle(){
		
	}
	
	//需要发布的全新录制
	public VideoHandle(String outputPath) {
		// A fresh recording starts with userOperation USER_CANCEL rather than USER_NONE.
		// updateVideo can later overwrite it from another handle.
		type = TYPE_PUBLISH;
		this.outputPath = outputPath;
		this.userOperation = USER_CANCEL;
	}
	//用户需要编辑的
	public VideoHandle(String inputPath, String outputPath) {
		// The ratio range 0 to 1 covers the whole input, and completed 0 marks it as not yet
		// transcoded.
		type = TYPE_EDIT;
		this.inputPath = inputPath;
		this.outputPath = outputPath;
		this.completed = 0;
		this.startRatio = 0;
		this.endRatio = 1;
	}
	//聊天产生的
	public VideoHandle(String inputPath, String outputPath, String msgId) {
		// Same setup as the edit constructor, plus the chat message id. That id is not persisted
		// by saveToLocal.
		type = TYPE_IM;
		this.inputPath = inputPath;
		this.outputPath = outputPath;
		this.completed = 0;
		this.msgId = msgId;
		this.startRatio = 0;
		this.endRatio = 1;
	}
	
	/**
	 * 用户选择了一个视频文件
	 * @param inputPath
	 */
	public void selectVideo(String inputPath){
		type = TYPE_PUBLISH;
		this.inputPath = inputPath;
		// createTime names the file used by saveToLocal and removeFromLocal. Calling this again
		// gives a new name, so later saves go to a new file and do not replace the earlier one.
		this.createTime = System.currentTimeMillis();
	}
	/**
	 * 用户已经裁剪
	 * @param coverPath
	 * @param outputPath
	 * @param filter
	 * @param startRatio
	 * @param endRatio
	 */
	public void updateVideoConfigs(String coverPath, String outputPath, String filter, double startRatio, double endRatio){
		type = TYPE_PUBLISH;
		this.coverPath = coverPath;
		this.outputPath = outputPath;
		this.filter = filter;
		this.startRatio = startRatio;
		this.endRatio = endRatio;
		// Completed is reset to 0 because the new trim, filter and output path make any earlier
		// transcode stale.
		this.completed = 0;
	}
	/**
	 * 用户已经设置信息
	 */
	public void updatePostContent(String textContent, List<String> subject_list, List<Long> atSomeOne_list,
			int isPublic, int price, List<String> platforms, double lat, double lon, String location){
		type = TYPE_PUBLISH;
		this.textContent = textContent;
		// Null lists become empty lists so saveToLocal writes an empty array instead of omitting
		// the key. platforms is stored as given and may stay null, in which case its key is
		// skipped on save.
		this.subject_list = subject_list != null ? subject_list : new ArrayList<String>();
		this.atSomeOne_list = atSomeOne_list != null ? atSomeOne_list : new ArrayList<Long>();
		this.isPublic = isPublic;
		this.price = price;
		this.lat = lat;
		this.lon = lon;
		this.location = location;
		this.platforms = platforms;
	}
	/**
	 * 用另一个记录的发布信息和用户操作更新当前记录
	 * @param handle
	 */
	public void updateVideo(VideoHandle handle){
		// Copies the post content and userOperation only; paths, filter, ratios, createTime,
		// progress and state stay as they are. The list fields are assigned by reference, so this
		// handle and the source share the same list objects afterward.
		type = TYPE_PUBLISH;
		this.coverPath = handle.getCoverPath();
		this.textContent = handle.getTextContent();
		this.subject_list = handle.getSubject_list();
		this.atSomeOne_list = handle.getAtSomeOne_list();
		this.isPublic = handle.getIsPublic();
		this.price = handle.getPrice();
		this.lat = handle.getLat();
		this.lon = handle.getLon();
		this.location = handle.getLocation();
		this.platforms = handle.getPlatforms();
		this.userOperation = handle.getUserOperation();
	}
	public String getInputPath() {
		return inputPath;
	}

	public void setInputPath(String inputPath) {
		this.inputPath = inputPath;
	}

	public String getOutputPath() {
		return outputPath;
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}
	
	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public double getStartRatio() {
		return startRatio;
	}

	public void setStartRatio(double startRatio) {
		this.startRatio = startRatio;
	}

	public double getEndRatio() {
		return endRatio;
	}

	public void setEndRatio(double endRatio) {
		this.endRatio = endRatio;
	}
	/**
	 * Returns the raw int flag, not a boolean, despite the is- prefix.
	 */
	public int isCompleted() {
		return completed;
	}

	public void setCompleted(int completed) {
		this.completed = completed;
	}
	public String getCoverPath() {
		return coverPath;
	}
	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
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
	
	public String getCoverUrl() {
		return coverUrl;
	}
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	
	public String getOutputUrl() {
		return outputUrl;
	}
	public void setOutputUrl(String outputUrl) {
		this.outputUrl = outputUrl;
	}
	
	public int getIsPublic() {
		return isPublic;
	}
	public void setIsPublic(int isPublic) {
		this.isPublic = isPublic;
	}
	public int getUserOperation() {
		return userOperation;
	}
	public void setUserOperation(int userOperation) {
		this.userOperation = userOperation;
	}
	
	
	public List<String> getPlatforms() {
		return platforms;
	}
	public void setPlatforms(List<String> platforms) {
		this.platforms = platforms;
	}
	

	public boolean isPulbishStarted() {
		return pulbishStarted;
	}
	public void setPulbishStarted(boolean pulbishStarted) {
		this.pulbishStarted = pulbishStarted;
	}
	@Override
	public String toString() {
		return "VideoHandle [outputPath=" + outputPath + ", textContent=" + textContent+ ", userOperation="+ userOperation+ "]";
	}
	public String getMsgId() {
		return msgId;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	//删除本地记录
	public boolean removeFromLocal(){
		// Uses the same "post" folder and createTime name as saveToLocal. It returns false when no
		// file is resolved or the delete fails.
		File file = FileUtil.getInternalFile("post", String.valueOf(createTime), "", false);
		return file != null ? file.delete() : false;
	}
	/**
	 * Overwrites this record from JSON text and returns true once parsing succeeds. A malformed
	 * string throws JSONException in the constructor before any field is assigned, so nothing
	 * changes and false is returned.
	 */
	public boolean fromJson(String json){
		boolean result = false;
		try {
			JSONObject jsonObject = new JSONObject(json);
			this.type = jsonObject.optInt("type");
			// optString yields an empty string for a missing key. saveToLocal omits keys whose
			// value is null, so a null path saved and read back returns as "".
			this.inputPath = jsonObject.optString("inputPath");
			this.outputPath = jsonObject.optString("outputPath");
			this.filter = jsonObject.optString("filter");
			this.progress = jsonObject.optDouble("progress", 0);
			// optDouble without a fallback yields NaN for a missing key. This applies to
			// startRatio, endRatio, lat and lon, unlike progress and uploadProgress, which fall
			// back to 0.
			this.startRatio = jsonObject.optDouble("startRatio");
			this.endRatio = jsonObject.optDouble("endRatio");
			this.completed = jsonObject.optInt("completed");
			// Restoring createTime makes later saveToLocal and removeFromLocal calls hit the same
			// file this JSON came from.
			this.createTime = jsonObject.optLong("createTime");
			this.coverPath = jsonObject.optString("coverPath");
			this.textContent = jsonObject.optString("textContent");
			JSONArray subject_jsonArray = jsonObject.optJSONArray("subject_list");
			// If the array key is absent, the existing list is kept rather than cleared. The same
			// holds for atSomeOne_list and platforms.
			if(subject_jsonArray != null){
				subject_list = new ArrayList<>();
				for (int i = 0; i < subject_jsonArray.length(); i++) {
					String string = subject_jsonArray.optString(i);
					subject_list.add(string);
				}
			}
			JSONArray atSomeOne_jsonArray = jsonObject.optJSONArray("atSomeOne_list");
			if(atSomeOne_jsonArray != null){
				atSomeOne_list =new ArrayList<>();
				for (int i = 0; i < atSomeOne_jsonArray.length(); i++) {
					long atSomeOne_long = atSomeOne_jsonArray.optLong(i);
					atSomeOne_list.add(atSomeOne_long);
				}
			}
			this.isPublic = jsonObject.optInt("isPublic");
			this.price =jsonObject.optInt("price");
			this.lat = jsonObject.optDouble("lat");
			this.lon = jsonObject.optDouble("lon");
			this.location = jsonObject.optString("location");
			JSONArray platforms_jsonArray = jsonObject.optJSONArray("platforms");
			if(platforms_jsonArray != null){
				platforms = new ArrayList<>();
				for (int i = 0; i < platforms_jsonArray.length(); i++) {
					String string = platforms_jsonArray.optString(i);
					platforms.add(string);
				}
			}
			this.userOperation = jsonObject.optInt("userOperation",0);
			this.uploadProgress = jsonObject.optDouble("uploadProgress", 0);
			// A missing state keeps the current value, which is 13 on a freshly built object.
			this.state = jsonObject.optInt("state", state);
			result = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	//保存记录到本地
	public boolean saveToLocal(){
		// Writes the same keys fromJson reads, so the two must change together. It returns the
		// result of FileUtil.writeObject, or false on JSONException.
		boolean result = false;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", type);
			jsonObject.put("inputPath", inputPath);
			jsonObject.put("outputPath", outputPath);
			jsonObject.put("filter", filter);
			jsonObject.put("progress", progress);
			jsonObject.put("startRatio", startRatio);
			jsonObject.put("endRatio", endRatio);
			jsonObject.put("completed", completed);
			jsonObject.put("createTime", createTime);
			jsonObject.put("coverPath", coverPath);
			jsonObject.put("textContent", textContent);
			// Null lists are left out entirely. fromJson then keeps whatever lists the reading
			// object already had.
			if(subject_list != null){
				JSONArray subject_jsonArray = new JSONArray();
				for (int i = 0; i < subject_list.size(); i++) {
					subject_jsonArray.put(subject_list.get(i));
				}
				jsonObject.put("subject_list", subject_jsonArray);
			}
			if(atSomeOne_list != null){
				JSONArray atSomeOne_jsonArray = new JSONArray();
				for (int i = 0; i < atSomeOne_list.size(); i++) {
					// Each element is unboxed to a primitive long so the array holds plain
					// numbers, which optLong in fromJson reads back.
					atSomeOne_jsonArray.put(atSomeOne_list.get(i).longValue());
				}
				jsonObject.put("atSomeOne_list", atSomeOne_jsonArray);
			}
			jsonObject.put("isPublic", isPublic);
			jsonObject.put("price", price);
			// JSONObject.put rejects NaN or infinite doubles with JSONException, which makes this
			// method return false. A record read by fromJson without lat, lon, startRatio or
			// endRatio holds NaN and would fail here.
			jsonObject.put("lat", lat);
			jsonObject.put("lon", lon);
			jsonObject.put("location", location);
			if(platforms != null){
				JSONArray platforms_jsonArray = new JSONArray();
				for (int i = 0; i < platforms.size(); i++) {
					platforms_jsonArray.put(platforms.get(i));
				}
				jsonObject.put("platforms", platforms_jsonArray);
			}
			jsonObject.put("userOperation", userOperation);
			jsonObject.put("uploadProgress", uploadProgress);
			jsonObject.put("state", state);
			// The file name is createTime. Records that never had it set all share the name "0"
			// and overwrite one another.
			File f = FileUtil.getInternalFile("post", String.valueOf(createTime), "", false);
			result = FileUtil.writeObject(jsonObject.toString(), f);
		} catch (JSONException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public double getProgress() {
		return progress;
	}
	public void setProgress(double progress) {
		this.progress = progress;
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
	
	
 }
