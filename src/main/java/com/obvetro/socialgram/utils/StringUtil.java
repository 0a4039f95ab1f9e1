/*
 * Static string helpers for the app: phone and number cleanup, pinyin initials, joining and
 * splitting on a custom separator, weighted random picks, video metadata lookup, and URL building.
 * The URL helpers prefix the "userResdomain" preference to relative paths and fill user
 * placeholders from PrefManager. Many helpers return an empty string, not null, for empty input.
 * The trailing constants join a class name and a suffix into distinct key strings.
 */
package com.obvetro.socialgram.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.service.HandleService;
import com.obvetro.socialgram.service.MSGService;
import com.obvetro.socialgram.service.ShareService;
import com.obvetro.socialgram.ui.MyApplication;
import com.obvetro.socialgram.ui.NeonActivity;
import com.obvetro.socialgram.ui.PersonalFragment;
import com.obvetro.socialgram.ui.PlayVidActivity;
import com.obvetro.socialgram.ui.PostDetailActivity;
import com.obvetro.socialgram.utils.heartbeat.HeartBeatClient;
import com.obvetro.socialgram.widget.CardSlidePanel;
import com.obvetro.socialgram.widget.CommentDialog;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class StringUtil {

	public static final String[] SELF_ONLY = { "self" };

  private static HanyuPinyinOutputFormat PINYIN_FORMAT = new HanyuPinyinOutputFormat();
	public static final String[] SELF_AND_SMS = { "self", "smssdk1", "smssdk2" };
	public static final String[] SMS_ONLY = { "smssdk1", "smssdk2" };

	// 视频元数据各项的键，顺序与元数据字符串中以 | 分隔的各项对应
	private static final String[] VIDEO_META_KEYS = new String[] { "duration", "width", "height", "rotate", "num", "den", "nb_frames" };

	/**
	 * The pattern is compiled on each call and must match the whole input; a null input gives
	 * false.
	 */
	public static boolean matches2(String regex, String input) {
		if (input == null) {
			return false;
		}
		Pattern pattern = Pattern.compile(regex);
		return pattern.matcher(input).matches();
	}

	/**
	 * Digests 16 SecureRandom bytes and Base64-encodes the result; the line breaks that
	 * Base64.DEFAULT adds are removed, so the token is a single line.
	 */
	public static String generateToken() {
		byte[] seed = new byte[16];
		new SecureRandom().nextBytes(seed);
		byte[] md5 = DigestUtil.digest(seed);
		String code = Base64.encodeToString(md5, Base64.DEFAULT);
		code = code.replaceAll("\r|\n", "");
		return code;
	}

  	/**
  	 * Only the first toneless reading is returned, so a character with several readings uses the
  	 * first. The result is null when the library gives no reading, as for a non-Chinese character.
  	 */
  	public static String toPinyin(char word) {
	    String[] s = null;
	    HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		
		
	    try {
	      s = PinyinHelper.toHanyuPinyinStringArray(word, format);
	    } catch (BadHanyuPinyinOutputFormatCombination e) {
	      e.printStackTrace();
	    }
		return s != null ? s[0] : null;
	}
	/**
	 * A Latin first letter is upper-cased directly. Any other first character goes through
	 * toPinyin, e.g. "张三" gives "Z", and '#' results when there is no pinyin, as for a digit.
	 * Empty input gives an empty string.
	 */
	public static String getInitial(String str){
		String result="";
		if(!TextUtils.isEmpty(str)){
			String first=str.substring(0, 1);
			if(StringUtil.matches2("^[A-Za-z]*",first)){
				result=first.toUpperCase(Locale.ENGLISH);
			}else{
				String pinyin=StringUtil.toPinyin(str.charAt(0));
				result=TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0, 1).toUpperCase(Locale.ENGLISH);
			}
		}
		return result;
	}
	/**
	 * Any SEPARATOR inside an item is deleted so that splitBySeparator can reverse the join. Empty
	 * items are skipped only while the result is still empty: ("", "a", "", "b") gives a,
	 * SEPARATOR, SEPARATOR, b. A null item throws.
	 */
	public static String joinWithSeparator(String... items){
		String result="";
		for(int i=0;i<items.length;i++){
			String item=items[i].replace(SEPARATOR, "");
			if(TextUtils.isEmpty(result)){
				result=item;
			}else{
				result+=SEPARATOR+item;
			}
		}
		return result;
	}
	public static String SEPARATOR="+*=%-]}";
	/**
	 * These are the characters of SEPARATOR, escaped so that split matches them literally; change
	 * the two together.
	 */
	public static String SEPARATOR_REGEX="\\+\\*=\\%-\\]\\}";
	/**
	 * Empty pieces are dropped, so the example above splits back to [a, b].
	 */
	public static List<String> splitBySeparator(String str){
		List<String> results=new ArrayList<String>();
		if(!TextUtils.isEmpty(str)){
			String[] items=str.split(SEPARATOR_REGEX);
			for(int i=0;i<items.length;i++){
				if(!TextUtils.isEmpty(items[i])){
					results.add(items[i]);
				}
			}
		}
		return results;
	}
	/**
	 * After stripCountryCode, only digits are kept, plus a '+' that is the very first character.
	 * For example, "+86 138-0000" gives "1380000" and "+1 (555)" gives "+1555".
	 */
	public static String extractPhoneDigits(String str){
		String rs="";
		if(TextUtils.isEmpty(str)){
			return rs;
		}
		str=stripCountryCode(str);
		for(int i=0;i<str.length();i++){
			char c=str.charAt(i);
			if(str.charAt(i)>='0' && str.charAt(i)<='9'){
				rs+=c;
			}else if(str.substring(i, i+1).equals("+") && i==0){
				rs+=c;
			}
		}
		return rs;
	}
	public static String stripCountryCode(String str){
		String rs="";
		if(TextUtils.isEmpty(str)){
			return rs;
		}
		rs=str;
		if(rs.startsWith("+86")){
			rs=rs.substring(3);
		}else if(rs.startsWith("0086")){
			rs=rs.substring(4);
		}
		return rs;
	}
	public static String extractDigits(String str) {
		String rs = "";
		if(TextUtils.isEmpty(str)){
			return rs;
		}
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) >= '0' && str.charAt(i) <= '9') {
				rs += str.charAt(i);
			}
		}
		return rs;
	}

	/**
	 * Keeps every digit and every dot; for example, "v1.2.3b" gives "1.2.3".
	 */
	public static String extractDecimal(String str) {
		String rs = "";
		if(TextUtils.isEmpty(str)){
			return rs;
		}
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) >= '0' && str.charAt(i) <= '9') {
				rs += str.charAt(i);
			} else if (str.substring(i, i + 1).equals(".")) {
				rs += ".";
			}
		}
		return rs;
	}
	/**
	 * Unlike extractDigits, this has no empty check, so content must not be null.
	 */
	public static String stripNonDigits(String content){
		String pattern="[^0-9]";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(content);
		return m.replaceAll("").trim().toString();	
	}
	// str 形如 key:权重/key:权重，按权重在 weights 所列的键中随机选取一个
	public static String pickByWeights(String str,String[] weights){
		String[] items=str.split("/");
		Map<String,Float> map=new HashMap<String,Float>();
		float sum=0;
		// Items that are not key:digits, or whose key is not in weights, are skipped; sum totals
		// the weights that are kept.
		for(int i=0;i<items.length;i++){
			String item=items[i];
			if(StringUtil.matches2("[\\s\\S]+:\\d+",item)){
				String key=item.substring(0, item.indexOf(":"));
				boolean exists=false;
				for(int j=0;j<weights.length;j++){
					if(weights[j].equals(key)){
						exists=true;
						break;
					}
				}
				if(exists){
					Float value=Float.valueOf(item.substring(item.indexOf(":")+1));
					sum+=value;
					map.put(key,value);
				}
				
			}
		}
		Float start=0f;
		Float end=0f;
		Map<String,String> calcMap=new HashMap<String,String>();
		// Walks weights in array order, giving each kept key the next range [start, end) of width
		// weight/sum. For example, "a:1/b:3" with weights {a, b} gives a 0.0,0.25 and b 0.25,1.0.
		for(int i=0;i<weights.length;i++){
			String item=weights[i];
			if(map.containsKey(item)){
				end=start+map.get(item)/sum;
				calcMap.put(item, Float.toString(start)+","+Float.toString(end));
				start=end;
			}
		}
		return pickByRandom(calcMap);
	}
	/**
	 * The entry whose "start,end" range holds a single Math.random() draw wins; an empty map gives
	 * "other".
	 */
	public static String pickByRandom(Map<String,String> map){
		String result="other";
		double random = Math.random();
		for(Map.Entry<String,String> en:map.entrySet()){
			String[] sp=en.getValue().split(",");
			Float start=Float.valueOf(sp[0]);
			Float end=Float.valueOf(sp[1]);
			if(random>=start && random<end){
				return en.getKey();
			}
		}
		return result;
	}
	/**
	 * Takes the item at key's position in VIDEO_META_KEYS and keeps only its digits. For
	 * "12.5|720|1280", "height" gives "1280" and "duration" gives "125", since the dot is stripped
	 * too. A key past the last item gives "".
	 */
	public static String getVideoMeta(String allMeta, String key) {
		if (TextUtils.isEmpty(allMeta)) {
			return "";
		}
		String rs = "";
		String[] items = allMeta.split("\\|");
		for (int i = 0; i < items.length; i++) {
			if (key.equals(VIDEO_META_KEYS[i])) {
				rs = stripNonDigits(items[i]);
				break;
			}
		}
		if(TextUtils.isEmpty(rs)){
			rs="";
		}
		return rs;
	}

	public static String resolveUrl(final String url, String resdomain) {
		String result = "";
		if (TextUtils.isEmpty(url)) {
			return result;
		}
		result = url;
		if (!TextUtils.isEmpty(result)) {
			if (!result.startsWith("http://") && !result.startsWith("https://")) {
				result = resdomain + result;
			}
		}else{
			result="";
		}
		String number = PrefManager.getInstance().getString("number");
		if (TextUtils.isEmpty(number)) {
			number = "";
		}
		result = result.replace("#userId#", String.valueOf(PrefManager.getInstance().getLong("userId"))).replace(
				"#userNumber#", number);
		return result;
	}

	public static String extractHost(String url) {
		if (url == null) {
			return "";
		}
		String result = url;
		try {
			Pattern pattern = Pattern
					.compile("^((http://)|(https://))?([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z0-9]{1,6}(:\\d+)?(/)");
			Matcher matcher = pattern.matcher(result);
			matcher.find();
			result = matcher.group();
			result = result.replaceAll("((http://)|(https://))?", "");
			result = result.replaceAll(":\\d+", "");
			result = result.replaceAll("/", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String stripHost(String url) {
		if(TextUtils.isEmpty(url)){
			return "";
		}
		String temp = url;
		temp = temp.replaceAll("^((http://)|(https://))?([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z0-9]{1,6}(:\\d+)?(/)",
				"");
		temp = temp.replaceAll("\\?.*", "");
		return temp;
	}

	/**
	 * Only relative paths are rewritten. For example, 200, 100 and "p.jpg" give resdomain +
	 * "p.jpg?imageView2/1/w/200/h/100/format/jpg|imageslim".
	 */
	public static String buildThumbnailUrl(int width, int height, String url) {
		String result = "";
		if (TextUtils.isEmpty(url)) {
			return result;
		}
		result = url;
		if (!result.startsWith("http://") && !result.startsWith("https://")) {
			String resdomain = PrefManager.getInstance().getString("userResdomain");
			result = String.format(resdomain + "%s?imageView2/1/w/%s/h/%s/format/jpg|imageslim", result, width, height);
		}
		return result;
	}

	public static String buildSlimUrl(String url) {
		String result = "";
		if (TextUtils.isEmpty(url)) {
			return result;
		}
		result = url;
		if (!result.startsWith("http://") && !result.startsWith("https://")) {
			String resdomain = PrefManager.getInstance().getString("userResdomain");
			result = String.format(resdomain + "%s?imageslim", url);
		}
		return result;
	}

	/**
	 * Placeholders are filled only while loadAccount returns an account. A null argument or a
	 * negative likedNum leaves its marker in place.
	 */
	public static String fillPlaceholders(final String str,final String sex,final String userName,final String postTitle,
			final String textContent,final int likedNum) {
		String rs = str;
		if (TextUtils.isEmpty(rs)) {
			return "";
		}
		if(ConnectUtil.getInstance().loadAccount()!=null){
			if (sex != null) {
				rs = rs.replace("#sex#", sex);
			}
			if (userName != null) {
				rs = rs.replace("#userName#", userName);
			}
			if (likedNum >= 0) {
				rs = rs.replace("#likedNum#", String.valueOf(likedNum));
			}
			if (postTitle != null) {
				rs = rs.replace("#postTitle#", postTitle);
			}
			if (textContent != null) {
				rs = rs.replace("#textContent#", textContent);
			}
		}
		
		return rs;
	}
	public static String fillCoinPlaceholder(String str,final double numYuan) {
		String rs = str;
		if (TextUtils.isEmpty(rs)) {
			return "";
		}
		rs=rs.replace("#coin#", MyApplication.getAppContext().getString(R.string.invite_yuan_value, numYuan));
		return rs;
	}

	/**
	 * Compares the stored userId, as text, against a fixed list for an exact match.
	 */
	public static boolean isSpecialUser() {
		boolean rs=false;
		String userId = String.valueOf(PrefManager.getInstance().getLong("userId"));
		String[] spu="10175,6,10035,10002,10005,9,10297,10072,2".split(",");
		if (!TextUtils.isEmpty(userId)) {
			for(int i=0;i<spu.length;i++){
				String item=spu[i];
				if(!TextUtils.isEmpty(item) && item.equals(userId)){
					rs=true;
					break;
				}
			}
		}
		return rs;
	}

	public static final String JSON_KEY = JsonUtils.class.getName() + "JSON";
	public static final String VIDEO_KEY = ShareService.class.getName() + "video";
	public static final String SYN_VIDEO_HANDLE_KEY = HandleService.class.getName() + ".SYN_VIDEO_HANDLE";
	public static final String SYN_CARD_KEY = CardSlidePanel.class.getName() + ".SYN_CARD";
	public static final String THREAD_LOAD_PUBLIC_KEY = PersonalFragment.class.getName() + ".ThreadLoadPublic";
	public static final String THREAD_LOAD_PRIVATE_KEY = PersonalFragment.class.getName() + ".ThreadLoadPrivate";
	public static final String THREAD_LOAD_ACCOUNT_KEY = PersonalFragment.class.getName() + ".ThreadLoadAccount";
	public static final String HAS_NO_MORE_KEY = PostDetailActivity.class.getName() + ".hasNoMore";
	public static final String POST_DATA_KEY = PostDetailActivity.class.getName() + ".data";
	public static final String BITMAP_UTILS_KEY = AppUtil.class.getName() + "com.obvetro.socialgram.utils.OtherUtil.bitmaputils";
	public static final String IS_SAME_POST_KEY = AppUtil.class.getName() + "isSamePost";
	public static final String HINT_KEY = AppUtil.class.getName() + ".hint";
	public static final String COMMENT_HAS_MORE_KEY = CommentDialog.class.getName() + ".hasMore";
	public static final String SYN_IM_MSG_KEY = HeartBeatClient.class.getName() + "SYN_IM_MSG";
	public static final String PLAY_KEY = PlayVidActivity.class.getName() + "play";
	public static final String INOUT_KEY = ConnectUtil.class.getName() + ".INOUT";
	public static final String SYN_CONTACT_NUMBERS_KEY = ContactsUtils.class.getName() + ".SYN_CONTACT_NUMBERS";
	public static final String SYN_MSG_SERVICE_KEY = MSGService.class.getName() + ".SYN_MSG_SERVICE";
	public static final String SYN_MIPUSH_KEY = NeonActivity.class.getName() + "SYN_MIPUSH";
}
