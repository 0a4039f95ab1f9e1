/*
 * Builds the JSON bodies for a profile update, from either a DatUserInfo or the basic values
 * stored in PrefManager. Both constructors copy values into fields, and toEditJson or toJsonString
 * then writes them onto the object returned by the inherited getJSONObject(). Birthday is held in
 * milliseconds and sent in seconds. Empty lists and missing voice greetings are turned into
 * cleared or absent keys, not empty values.
 */
package com.obvetro.socialgram.model;

import android.text.TextUtils;

import com.obvetro.socialgram.utils.DateUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFUpdateUserInfo extends IFCommon {

	/**
	 * The field initializer runs before either constructor body, so every instance takes the
	 * stored user ID at construction. Later changes in PrefManager are not seen unless setUserId
	 * is called.
	 */
	private long 	userId = PrefManager.getInstance().getLong("userId");	//用户ID
	
    //用户资料:
    private String 	nickname;			//昵称
    private String 	nicknameZh;		//昵称中文
    private long 	birthdayTime;		//生日
    private int 	sex;				//性别
    private ArrayList<IFMedia> imgsAndVids;
    private String infoImageAndVideoUrls;
    
	private String	voiceGreetingUrl;
    private int		voiceGreetingSeconds;
    private String	personalSign;	//个性签名
    
    private String profession;		//职业
	private String workArea;		//工作城市
	private int	height;			//身高（cm）
	private String	homeland;	//家乡
    
    private List<String> sports;	//运动
    private List<String> musics; 	
    private List<String> foods; 	
    private List<String> movies;
    private String   	 personalTags; 	//最能代表自己的标签

    private int 	imageAudit;

    private String education;
    private String income;
    private String purchase;
    private String buyCar;
    
	//短视频标签
	private List<IFVideoIntro> userVideoTagList;
	//用户回答
	private ArrayList<DatQA> qa;
    
    /**
     * Copies the full editable profile. infoImageAndVideoUrls is computed here once from
     * imgsAndVids, so both serializers send the URLs as they were at this point.
     */
    public IFUpdateUserInfo(DatUserInfo ui, int audit)
    {
    	this.imgsAndVids = ui.getImgsAndVids();
        this.infoImageAndVideoUrls = ui.toUrls(imgsAndVids);
    	
        this.nickname = ui.getNickname();

        String birthStr = ui.getBirthdayTime();
		try {
			// Parses the date as epoch milliseconds in the China date format. For example,
			// "1990-01-01" becomes a millisecond count that toEditJson later divides by 1000. On a
			// ParseException, birthdayTime stays 0.
			this.birthdayTime = DateUtils.createChinaDateFormat("yyyy-MM-dd").parse(birthStr).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
        this.sex = ui.getSex();


        int sec = ui.getVoiceGreetingSeconds();
        String url = ui.getVoiceGreetingUrl();    	
        if (!TextUtils.isEmpty(url))
        {
        	// Only the host-stripped form of the greeting URL is kept.
        	this.voiceGreetingUrl = StringUtil.stripHost(url);
        }
        // A zero or negative length leaves the field at 0. toEditJson then clears the greeting
        // even if a URL was set.
        if (sec>0) this.voiceGreetingSeconds = sec;

        this.profession = ui.getProfession();
        
        this.personalSign = ui.getPersonalSign();
        
        this.workArea=ui.getWorkArea();
        this.height= ui.getHeight();
        this.homeland=ui.getHomeland();

        this.sports = ui.getSports();
        this.musics = ui.getMusics();
        this.foods = ui.getEating();
        this.movies = ui.getMovies();
        this.personalTags = ui.getPersonalTags();
        this.imageAudit = audit;

        this.education = ui.getEducation();
        this.income = ui.getIncome();
        this.purchase = ui.getPurchase();
        this.buyCar =ui.getBuyCar();
        this.qa = ui.getQa();

        this.userVideoTagList = ui.getUserVideoTagList();
    }
     

    /**
     * Fills only the fields that toJsonString sends: birthday, nickname and sex from PrefManager,
     * plus the audit flag and the URL string passed in. Every other field stays null or 0.
     */
    public IFUpdateUserInfo(String infoImageAndVideoUrls, int audit)
    {
        this.birthdayTime= PrefManager.getInstance().getLong("birthday");
        this.nickname = PrefManager.getInstance().getString("nickName");
        this.sex = PrefManager.getInstance().getInt("userSex");

        this.imageAudit = audit;
        this.infoImageAndVideoUrls = infoImageAndVideoUrls;
    }

    /**
     * Serializes the full profile for an edit. Any JSONException stops the whole build, and the
     * method returns "" instead of a partial object.
     */
    public String toEditJson() {
    	JSONObject m = null;
    	String r = "";
		try {
			m = getJSONObject();

    		// The key is left out when there are no URLs, rather than sent as empty.
    		if (!TextUtils.isEmpty(this.infoImageAndVideoUrls))
    		{
    			m.put("infoImageAndVideoUrls", this.infoImageAndVideoUrls);
    		}
    		
	    	m.put("userId", this.userId);
	    	m.put("nickname", this.nickname);
	    	// Converts milliseconds to seconds, for example 631152000000 becomes 631152000. A
	    	// failed parse sends 0.
	    	m.put("birthdayTime", birthdayTime/1000);
	    	m.put("sex", this.sex);
	    	
	    	// The URL and the seconds are sent together or not at all. If either is missing, ""
	    	// and 0 are sent so the stored greeting is cleared.
	    	if (!TextUtils.isEmpty(this.voiceGreetingUrl) && this.voiceGreetingSeconds > 0)
	    	{
		    	m.put("voiceGreetingUrl", this.voiceGreetingUrl);
		    	m.put("voiceGreetingSeconds", this.voiceGreetingSeconds);
	    	} else {
		    	m.put("voiceGreetingUrl", "");
		    	m.put("voiceGreetingSeconds", 0);
	    	}
	    	m.put("profession", this.profession);
	    	m.put("workArea", this.workArea);
	    	m.put("height", this.height);
	    	m.put("homeland", this.homeland);
	    	m.put("personalSign", this.personalSign);

	    	JSONArray array = new JSONArray();
	    	if (this.sports!=null && this.sports.size() > 0)
	    	{
		    	for (int i=0; i<this.sports.size(); i++)
		    		array.put(this.sports.get(i));
		    	m.put("sports", array);
	    	} else if (this.sports==null || this.sports!=null && this.sports.size()==0)
            {
            	// org.json removes a key when it is put with a null value, so a null or empty list
            	// leaves "sports" out of the body. The three lists below follow the same rule.
            	m.put("sports", null);
            }
	    	
	    	JSONArray array2 = new JSONArray();
	    	if (this.musics!=null && this.musics.size() > 0)
	    	{
		    	for (int i=0; i<this.musics.size(); i++)
		    		array2.put(this.musics.get(i));
		    	m.put("musics", array2);
	    	} else if (this.musics==null || this.musics!=null && this.musics.size()==0)
            {
            	m.put("musics", null);
            }
	    	
	    	JSONArray array3 = new JSONArray();
	    	if (this.foods!=null && this.foods.size() > 0)
	    	{
		    	for (int i=0; i<this.foods.size(); i++)
		    		array3.put(this.foods.get(i));
		    	m.put("foods", array3);
	    	} else if (this.foods==null || this.foods!=null && this.foods.size()==0)
            {
            	m.put("foods", null);
            } 
	    	
	    	JSONArray array4 = new JSONArray();
	    	if (this.movies!=null && this.movies.size() > 0)
	    	{
		    	for (int i=0; i<this.movies.size(); i++)
		    		array4.put(this.movies.get(i));
		    	m.put("movies", array4);
	    	} else if (this.movies==null || this.movies!=null && this.movies.size()==0)
            {
            	m.put("movies", null);
            }
	    	
	    	m.put("personalTags", this.personalTags);

	    	m.put("imageAudit", this.imageAudit); 

    		m.put("education", this.education);
    		m.put("income", this.income);
    		m.put("purchase", this.purchase);

    		m.put("buyCar", this.buyCar);
    		
   			JSONArray array5 = new JSONArray();
    		if(this.qa!=null){
    			// Each answer becomes a one-entry object mapping its key to its value, for example
    			// [{"k1":"v1"},{"k2":"v2"}]. When qa is null or empty, "qa" is left out.
    			if(this.qa.size()>0){
            		for (int i=0; i<this.qa.size(); i++){
            			JSONObject obj = new JSONObject();
            			DatQA tempDatQA = this.qa.get(i);
            			String key = tempDatQA.getKey();
            			String value = tempDatQA.getValue();
            			obj.put(key, value);
            			array5.put(obj);
            		}
    	    		m.put("qa", array5);
	    		}
	    	}

   			JSONArray array6 = new JSONArray();
    		if(this.userVideoTagList!=null){
    			if(this.userVideoTagList.size()>0){
            		for (int i=0; i<this.userVideoTagList.size(); i++){
            			IFVideoIntro tempVid = this.userVideoTagList.get(i);
            			// Only tags for which hasNetVid() is true are sent. If the list is
            			// non-empty but none qualify, an empty array is still sent.
            			if (tempVid.hasNetVid())
            			{
            				String tg = tempVid.toJsonString();
            				// Round-trips through the tag's own JSON string so the host-stripped
            				// URLs that toJsonString writes end up in this array.
            				array6.put(new JSONObject(tg));
            			}
            		}
    	    		m.put("userVideoTagList", array6);
	    		}
	    	}

    	
	    	// Reached only if every put succeeded; otherwise r keeps its "" value.
	    	r = m.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
		return r;
    }

    /**
     * Sends only the basic identity fields: URLs when present, userId, birthday in seconds,
     * nickname, sex and imageAudit. This matches what the second constructor fills in.
     */
    public String toJsonString() {
    	JSONObject m = null;
    	String r = "";
		try {
			m = getJSONObject();

    		if (!TextUtils.isEmpty(this.infoImageAndVideoUrls))
    		{
    			m.put("infoImageAndVideoUrls", this.infoImageAndVideoUrls);
    		}
    		
	    	m.put("userId", this.userId);
	    	m.put("birthdayTime", birthdayTime/1000);
	    	m.put("nickname", this.nickname);
	    	m.put("sex", this.sex);

	    	m.put("imageAudit", this.imageAudit);    	
	    	
	    	r = m.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
		return r;
    }

	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getNicknameZh() {
		return nicknameZh;
	}
	public void setNicknameZh(String nicknameZh) {
		this.nicknameZh = nicknameZh;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public long getBirthdayTime() {
		return birthdayTime;
	}
	public void setBirthdayTime(long birthdayTime) {
		this.birthdayTime = birthdayTime;
	}

	public String getPersonalSign() {
		return personalSign;
	}
	public void setPersonalSign(String personalSign) {
		this.personalSign = personalSign;
	}
	public String getVoiceGreetingUrl() {
		return voiceGreetingUrl;
	}
	public void setVoiceGreetingUrl(String voiceGreetingUrl) {
		this.voiceGreetingUrl = voiceGreetingUrl;
	}
	public int getVoiceGreetingSeconds() {
		return voiceGreetingSeconds;
	}
	public void setVoiceGreetingSeconds(int voiceGreetingSeconds) {
		this.voiceGreetingSeconds = voiceGreetingSeconds;
	}
	public String getProfession() {
		return profession;
	}
	public void setProfession(String profession) {
		this.profession = profession;
	}
	public String getWorkArea() {
		return workArea;
	}
	public void setWorkArea(String workArea) {
		this.workArea = workArea;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public String getHomeland() {
		return homeland;
	}
	public void setHomeland(String homeland) {
		this.homeland = homeland;
	}
	public List<String> getSports() {
		return sports;
	}
	public void setSports(List<String> sports) {
		this.sports = sports;
	}
	public List<String> getMusics() {
		return musics;
	}
	public void setMusics(List<String> musics) {
		this.musics = musics;
	}
	public List<String> getFoods() {
		return foods;
	}
	public void setFoods(List<String> foods) {
		this.foods = foods;
	}
	public List<String> getMovies() {
		return movies;
	}
	public void setMovies(List<String> movies) {
		this.movies = movies;
	}
	public String getPersonalTags() {
		return personalTags;
	}
	public void setPersonalTags(String personalTags) {
		this.personalTags = personalTags;
	}

	/**
	 * There is no setter, so the audit value is fixed by whichever constructor was used.
	 */
	public int getImageAudit() {
		return imageAudit;
	}


	public ArrayList<IFMedia> getImgsAndVids() {
		return imgsAndVids;
	}
	/**
	 * Changing the media list here does not recompute infoImageAndVideoUrls, which is what both
	 * serializers send.
	 */
	public void setImgsAndVids(ArrayList<IFMedia> imgsAndVids) {
		this.imgsAndVids = imgsAndVids;
	}

}
