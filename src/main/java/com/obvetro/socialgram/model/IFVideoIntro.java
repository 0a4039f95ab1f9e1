/*
 * Describes one video tag, holding network URLs, local file paths, size, owner and tag ID. It is
 * written out in two JSON forms: toJsonString for the server (host-stripped URLs, no local paths)
 * and toAdapterString for local lists (every field), which resolve reads back. The static helpers
 * convert lists of these objects, and of DatQA answers, to and from arrays of JSON strings.
 */
package com.obvetro.socialgram.model;

import android.text.TextUtils;

import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class	IFVideoIntro implements Serializable{
	private static final long serialVersionUID = 1L;

    /**
     * Builds a tag from network URLs. userId and tagId stay 0 until they are set.
     */
    public IFVideoIntro(String iUrl, String vUrl, float h, float w){
		this.imageUrl = iUrl;
		this.videoUrl = vUrl;
		this.height = h;
		this.width = w;
    }

    /**
     * Fills only the local paths and size, and takes userId from PrefManager. The URLs and tagId
     * are left unchanged, so hasNetVid can stay false after this call.
     */
    public void setLocal(String thumPath, String videoPath,float h, float w){
    	this.thumPath = thumPath;
    	this.videoPath = videoPath;
		this.height = h;
		this.width = w;
    	this.userId = PrefManager.getInstance().getLong("userId");
    }
    
	public IFVideoIntro(){}

	/**
	 * Server form. URLs are sent with the host stripped and left out when empty, and the local
	 * paths are never included.
	 */
	public String toJsonString() {
    	JSONObject m = null;
    	String r = "";
		try {
    		m = new JSONObject();

	    	m.put("userId", this.userId);
	    	m.put("tagId", this.tagId);
	    	if (!TextUtils.isEmpty(this.imageUrl)) m.put("imageUrl", StringUtil.stripHost(this.imageUrl));
	    	if (!TextUtils.isEmpty(this.videoUrl)) m.put("videoUrl", StringUtil.stripHost(this.videoUrl));
	    	m.put("height", this.height);
	    	m.put("width", this.width);
	    	r = m.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return r;
    }
	
	/**
	 * Full form used as resolve's input. URLs keep their host, and null strings drop their keys
	 * because of how org.json put handles null.
	 */
	public String toAdapterString() {
    	JSONObject m = null;
    	String r = "";
		try {
    		m = new JSONObject();

	    	m.put("userId", this.userId);
	    	m.put("tagId", this.tagId);
	    	m.put("thumPath", this.thumPath);
	    	m.put("videoPath", this.videoPath);
	    	m.put("imageUrl", this.imageUrl);
	    	m.put("videoUrl", this.videoUrl);
	    	m.put("height", this.height);
	    	m.put("width", this.width);
	    	r = m.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return r;
    }
	
    /**
     * Returns false only when a JSONException is caught, for example when strJson isn't valid
     * JSON. Keys missing from the JSON read as 0 for the numeric fields.
     */
    public boolean resolve(String strJson) {
    	JSONObject jo = null;
		boolean r = false;
		try {
			jo = new JSONObject(strJson);
	    	this.userId = jo.optLong("userId");
	    	this.tagId = jo.optInt("tagId");
	    	this.imageUrl = JsonUtils.getStringOrEmpty(jo, "imageUrl");
	    	this.videoUrl = JsonUtils.getStringOrEmpty(jo, "videoUrl");
	    	
	    	this.thumPath = JsonUtils.getStringOrEmpty(jo, "thumPath");
	    	this.videoPath = JsonUtils.getStringOrEmpty(jo, "videoPath");
	    	
	    	// Sizes are read with optInt, so a fractional value is cut down: a width of 720.5
	    	// comes back as 720.
	    	this.width = jo.optInt("width");
	    	this.height = jo.optInt("height");
	    	r = true;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return r;
    }

	/**
	 * True only when both local paths are non-empty and both dimensions are positive.
	 */
	public boolean hasLocalVid()
	{
		return (!TextUtils.isEmpty(this.thumPath)
				&& !TextUtils.isEmpty(this.videoPath) && this.width > 0 && this.height > 0);
	}
    
	/**
	 * Adds tagId >= 1 to the URL and size checks, so a tag still at its default tagId of 0 is not
	 * counted as uploaded. IFUpdateUserInfo uses this to filter the tags it sends.
	 */
	public boolean hasNetVid()
	{
		return (!TextUtils.isEmpty(this.imageUrl)
				&& !TextUtils.isEmpty(this.videoUrl) && this.width > 0 && this.height > 0 && this.tagId >= 1);
	}

	/**
	 * Returns null, not an empty array, when the list is null or empty.
	 */
	public static String[] toStrArray(
			ArrayList<IFVideoIntro> list) {
		if (list != null && list.size() > 0) {
			String[]	r = new String[list.size()];
			for (int i = 0; i < list.size(); i++) 
			{
				r[i] = list.get(i).toAdapterString();
			}
			return r;
		} else return null;
	}

	/**
	 * Always returns a list, possibly empty. Entries that fail to parse are skipped, so the result
	 * can be shorter than strs.
	 */
	public static ArrayList<IFVideoIntro> toList(List<String> strs) {
		ArrayList<IFVideoIntro>	r = new ArrayList<IFVideoIntro>();
		if (strs != null && strs.size() > 0) {
			for (int i = 0; i < strs.size(); i++) 
			{
				String str = strs.get(i);
				IFVideoIntro im = new IFVideoIntro();
				if (im.resolve(str)) r.add(im);
			}
		}
		return r;
	}

    /**
     * The URL fields may hold the full address. toJsonString strips the host only when it writes
     * them out.
     */
    private String imageUrl;
    private String videoUrl;
    
	private float height;
	private float width;

	private long userId;
	private int tagId;
	//以下二字段本地添加
	private String thumPath;
	private String videoPath;
    
    
    public String	getImageUrl() {
        return this.imageUrl;
    }
    public void setImageUrl(String v) {
        this.imageUrl = v;
    }

    public String	getVideoUrl() {
        return this.videoUrl;
    }

    public void setVideoUrl(String v) {
        this.videoUrl = v;
    }

    public float 	getHeight() {
        return this.height;
    }

    public void setHeight(float v) {
        this.height = v;
    }

    public float 	getWidth() {
        return this.width;
    }

    public void setWidth(float v) {
        this.width = v;
    }

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int 	getTagId() {
        return this.tagId;
    }

    public void setTagId(int v) {
        this.tagId = v;
    }



	public String getThumPath() {
		return thumPath;
	}

	public void setThumPath(String thumPath) {
		this.thumPath = thumPath;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	/**
	 * Same pattern as toStrArray, but uses DatQA.toJson, and returns null for a null or empty
	 * list.
	 */
	public static String[] toQAStrArray(
			ArrayList<DatQA> list) {
		if (list != null && list.size() > 0) {
			String[]	r = new String[list.size()];
			for (int i = 0; i < list.size(); i++) 
			{
				r[i] = list.get(i).toJson();
			}
			return r;
		} else return null;
	}

	public static ArrayList<DatQA> toQAList(List<String> strs) {
		ArrayList<DatQA>	r = new ArrayList<DatQA>();
		if (strs != null && strs.size() > 0) {
			for (int i = 0; i < strs.size(); i++) 
			{
				String str = strs.get(i);
				DatQA im = new DatQA();
				// The index passed is the entry's position in strs. After a skipped entry it no
				// longer matches the position in r: if entry 0 fails and entry 1 parses, r[0] was
				// resolved with index 1.
				if (im.resolve(i, str)) r.add(im);
			}
		}
		return r;
	}
}
