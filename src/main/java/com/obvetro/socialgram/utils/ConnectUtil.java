/*
 * Acts as the app's single HTTP client for its JSON backend. Endpoint URLs are built once from
 * domains stored in PrefManager, and each request method fills in ids (usually the signed-in
 * userId read from PrefManager), passes a URL or JSON body to httpGet or httpPost, and returns the
 * raw response string. Transport failures never surface as exceptions or null: errorJson turns
 * them into a JSON object carrying only "msg", so callers that look for code "0" see them as
 * failures. Register and sign-in calls write userId, token and credentials into PrefManager, which
 * every later request reads for its path and its SGSign/SGId headers, so they must succeed before
 * user-scoped calls make sense. An account snapshot is shared through the "account" file via
 * saveAccount and loadAccount, and level, experience and like-count changes reach the UI as
 * broadcasts.
 */
package com.obvetro.socialgram.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatAccount;
import com.obvetro.socialgram.model.IFAnswers;
import com.obvetro.socialgram.model.IFComment;
import com.obvetro.socialgram.model.IFCommon;
import com.obvetro.socialgram.model.IFFindPSW;
import com.obvetro.socialgram.model.IFLogin;
import com.obvetro.socialgram.model.IFModifyPSW;
import com.obvetro.socialgram.model.IFMoment;
import com.obvetro.socialgram.model.IFNearBy;
import com.obvetro.socialgram.model.IFRegister;
import com.obvetro.socialgram.model.IFReport;
import com.obvetro.socialgram.model.IFUpdateUserInfo;
import com.obvetro.socialgram.model.IFVerifyLogin;
import com.obvetro.socialgram.service.IMService;
import com.obvetro.socialgram.ui.MyApplication;
import com.obvetro.socialgram.ui.PersonalFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectUtil {
	/**
	 * Resolved from the application context when the singleton is constructed, so MyApplication
	 * must already hold its context before getInstance is first called; getNetworkType reads it on
	 * every request.
	 */
	private ConnectivityManager connectivityManager = 
			(ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	private static ConnectUtil instance;
	
	/**
	 * Static finals are evaluated once when the class is loaded, so every URL below is fixed to
	 * the "interfacedomain" value stored at that moment; changing the preference later does not
	 * alter these strings within the same process. Templates with %s or %d placeholders are filled
	 * with String.format by the request methods.
	 */
	public static final String apiDomain = PrefManager.getInstance().getString("interfacedomain"); // api域名
	
	public static final String tokenUrl = apiDomain + "token";
	public static final String signUpUrl = apiDomain + "signUp";
	public static final String validTokenUrl = apiDomain + "validToken";
	public static final String updateUserInfoUrl = apiDomain + "updateUserInfo";
	public static final String signInWithTelNumUrl = apiDomain + "signInWithTelNum";
	public static final String signInWithVerifyCodeUrl = apiDomain + "signInWithVerifyCode";
	public static final String updatePasswordUrl = apiDomain + "updatePassword";
	public static final String resetPasswordUrl = apiDomain + "resetPassword";
	public static final String verifySmsCodeUrl = apiDomain + "verifySMSCode";
	public static final String queryUserNearlyUrl = apiDomain + "queryUserNearly";
	public static final String accusationUrl = apiDomain + "accusation";

	public static final String pullIntoBlackListUrl = apiDomain + "pullIntoBlackList";
	public static final String removeFromBlackListUrl = apiDomain + "removeFromBlackList";
	public static final String myBlackListUrl = apiDomain + "myBlackList/%s/%s";
	
	public static final String momentUrl = apiDomain + "moment";
	public static final String friendMomentUrl = apiDomain + "moment/friend/%s/%d";
	
	public static final String userPrivacyUrl = apiDomain + "userPrivacy";
	public static final String userPushSettingUrl = apiDomain + "userPushSetting";
	public static final String slideUrl = apiDomain + "slide";
	
	public static final String commentUrl = apiDomain + "comment";
	public static final String getClientParamListUrl = apiDomain + "getClientParamList";
	
	public static final String sendGiftUrl = apiDomain + "sendGift";
	public static final String newMomentMsgUrl = apiDomain + "newMomentMsg/%s/%s";
	
	public static final String playTourUrl = apiDomain + "playTour";
	public static final String removeLikeUrl = apiDomain + "removeLike";
	public static final String getGoldActivityUrl = apiDomain + "getGoldActivity/%s/%s";
	public static final String privateToPublicUrl = apiDomain + "privateToPublic";
	public static final String publicToPrivateUrl = apiDomain + "publicToPrivate";
	public static final String validPasswordWithUserIdUrl = apiDomain + "validPasswordWithUserId";
	public static final String updateTelNumUrl = apiDomain + "updateTelNum";
	
	public static final String payRequireUrl = apiDomain + "payRequire";
	public static final String accountRecordUrl = apiDomain + "accountRecord";
	public static final String withdrawUrl = apiDomain + "withdraw";
	public static final String updateUserAlipayUrl = apiDomain + "updateUserAlipay";
	public static final String setOrderStatusFailedUrl = apiDomain + "setOrderStatusFailed";
	public static final String submitAnswersUrl = apiDomain + "submitAnswers";
	public static final String submitCheckUrl = apiDomain + "submitCheck";
	public static final String queryUserHeadImageUpdatedUsersUrl = apiDomain + "queryUserHeadImageUpdatedUsers";
	public static final String momentShowUrl = apiDomain + "moment/show?momentId=%s&show=%s";
	
	public static final String levelListUrl = apiDomain + "levelList";
	public static final String experienceValuesUrl = apiDomain + "experienceValues";
	public static final String answersByUserIdUrl = apiDomain + "getAnswersByUserId?userId=%s";
	public static final String queryRecommendUrl = apiDomain + "queryRecommend?userId=%s&page=%s&sex=%s&maxAge=%s&minAge=18";
	public static final String queryRecommendNoSexUrl = apiDomain + "queryRecommend?userId=%s&page=%s&maxAge=%s&minAge=18";
	public static final String queryMomentsUrl = apiDomain + "queryMoments?keyword=%s&userId=%s&page=%s";
	public static final String queryUserUrl = apiDomain + "queryUser?keyword=%s&userId=%s&page=%s&lat=%s&lon=%s";
	public static final String coinToBeanUrl = apiDomain + "coinToBean?userId=%s&goldCoin=%s";
	public static final String queryInvitedDataUrl = apiDomain + "queryInvitedData?userId=%s";
	public static final String hongbaoUrl = apiDomain + "hongbao?userId=%s";
	public static final String latestAndroidVersionUrl = apiDomain + "getLastestAndroidVersion?clientVersion=%s";
	public static final String notifyServerSendWelcomeUrl = apiDomain + "notifyServerSendWelcome/%s";
	public static final String momentLikedUrl = apiDomain + "moment/liked/%s/%s";
	public static final String withdrawRecordUrl = apiDomain + "withdrawRecord/%s/%s";
	public static final String sellPackagesUrl = apiDomain + "getSellPackages";
	public static final String sellPackagesGoldUrl = apiDomain + "getSellPackages/gold";
	public static final String momentForwardUrl = apiDomain + "moment/forward/%s/%s/%s";
	public static final String adDefListByTypeUrl = apiDomain + "adDefListByType/%s/%s";
	public static final String checkTelNumUrl = apiDomain + "checkTelNum/%s?countryCode=%s";
	public static final String verifyCodeTelNumUrl = apiDomain + "getVerifyCode/telNum/%s?countryCode=%s";
	public static final String accountUrl = apiDomain + "account/%s";
	public static final String momentDetailUrl = apiDomain + "moment/%s/%s/%d";
	public static final String privateMomentUrl = apiDomain + "privateMoment/%s/%d";
	public static final String momentLikeUrl = apiDomain + "moment/like/%s/%s/%s/%d";
	public static final String userPrivacyByIdUrl = apiDomain + "userPrivacy/%s";
	public static final String userPushSettingByIdUrl = apiDomain + "userPushSetting/%s";
	public static final String userInfoUrl = apiDomain + "userInfo/%s/%s";
	public static final String momentInfoUrl = apiDomain + "momentInfo/%s/%s/%s";
	public static final String momentRemoveUrl = apiDomain + "momentRemove/%s/%s/%d";
	public static final String commentPostUrl = apiDomain + "comment/%s/%s/%d";
	public static final String likeMomentUrl = apiDomain + "likeMoment?commentId=%d&momentId=%s&userId=%s";
	public static final String disLikeMomentUrl = apiDomain + "disLikeMoment?commentId=%d&momentId=%s&userId=%s";
	public static final String subCommentUrl = apiDomain + "subComment?momentId=%s&commentId=%s&seenCount=%s&seeUserId=%s";
	public static final String commentRemoveUrl = apiDomain + "commentRemove/%s/%d/%d/%d";
	public static final String friendListUrl = apiDomain + "friendList/%d/%d";
	public static final String likeMeListUrl = apiDomain + "likeMeList/%d/%d";
	public static final String myLikeListUrl = apiDomain + "myLikeList/%d/%d";
	public static final String recommendMomentUrl = apiDomain + "recommendMoment/%s/%s";
	public static final String giftListUrl = apiDomain + "giftList";
	public static final String usefulWordListUrl = apiDomain + "usefulWordList";
	public static final String newMsgUrl = apiDomain + "newMsg/%s";
	public static final String clearNewMsgUrl = apiDomain + "clearNewMsg/%s/%s";
	public static final String giftsRecordUrl = apiDomain + "giftsRecord/%s/%s";
	
	/**
	 * Although this field is not final, the share URLs below copy its value during class
	 * initialisation, so assigning it afterwards leaves them pointing at the old domain.
	 */
	public static String shareDomain = PrefManager.getInstance().getString("sharedomain");
	public static final String shareMeUrl = shareDomain + "me.html/%s";
	public static final String shareIvUrl = shareDomain + "iv.html/%s/%s";
	public static final String shareRecommendUrl = shareDomain + "recommend.html/%s/%s";
	public static final String shareLikeMeUrl = shareDomain + "likeMe.html/%s";
	
	/**
	 * Built by plain concatenation with no separator, so the action is the fully qualified class
	 * name immediately followed by "getBanlanceSuc"; a receiver must use this exact constant to
	 * match.
	 */
	public static final String balanceSucAction = ConnectUtil.class.getName() + "getBanlanceSuc";
	

	/**
	 * Lazily creates the shared instance on the first call and returns that same object
	 * afterwards; many methods below call getInstance() themselves, so they all work on this one
	 * instance and its connectivityManager.
	 */
	public static ConnectUtil getInstance(){
		if(null == instance){
			instance = new ConnectUtil();
		}
		return instance;
	}
	
	/**
	 * loadAccount starts a background account refresh only when at least 1000 ms have passed since
	 * this timestamp; with its initial 0, the first cache miss always qualifies.
	 */
	long lastAccountFetchTime = 0;
	
	public String fetchToken(){
		return httpGet(tokenUrl);
	}
	
	public String checkTelNum(String telNum, String countryCode){
		return httpGet(String.format(checkTelNumUrl, telNum, countryCode));
	}
	
	/**
	 * Returns the raw server reply; if the JSON body cannot be built, the POST is skipped and an
	 * empty string comes back instead of an error JSON.
	 */
	public String validateToken(String token){
		String result = "";
		try {
			JSONObject paramObject = new JSONObject();
			paramObject.put("token", token);
			result = httpPost(validTokenUrl, paramObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
		
	}
	
	/**
	 * On a reply whose "code" is "0" and that carries a "data" object, stores the server-issued
	 * userId (or -1 when absent), token and ip, plus the password, number and country code taken
	 * from the request, then sets background login off and logged-in on. Any other reply,
	 * including an error JSON from httpPost, is returned unchanged and leaves stored state alone.
	 */
	public String register(IFRegister request){
		String paramString = request.toJsonString();
		String result = httpPost(signUpUrl, paramString);
		if(!TextUtils.isEmpty(result)){
			try {
				JSONObject response = new JSONObject(result);
				if(response.optString("code").equals("0")){
					JSONObject dataObject = response.optJSONObject("data");
					if(dataObject != null){
						long userId = dataObject.optLong("userId", -1);
						String token = dataObject.optString("token");
						String ip = dataObject.optString("ip");
						
						PrefManager.getInstance().setLong("userId", userId);
						PrefManager.getInstance().setString("password", request.getPassword());
						PrefManager.getInstance().setString("number", request.getTelNum());
						PrefManager.getInstance().setString("countryCode", request.getCountryCode());
						PrefManager.getInstance().setString("token", token);
						PrefManager.getInstance().setString("ip", ip);
						
						PrefManager.getInstance().setBoolean("KEY_BOL_BG_LOGIN", false);
						PrefManager.getInstance().setBoolean("KEY_BOL_HASLOGIN", true);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Posts the request's toJsonString form with no local side effects; uploadPortrait uses this
	 * to record a new head image.
	 */
	public String updateUserInfo(IFUpdateUserInfo request){
		String paramString = request.toJsonString();
		String result = httpPost(updateUserInfoUrl, paramString);
		return result;
	}
	
	/**
	 * Uses the same endpoint as updateUserInfo but sends the toEditJson body, then lets
	 * applyUserLevelInfo fold any level or experience change in the reply into the cached account.
	 */
	public String editUserInfo(IFUpdateUserInfo request){
		String paramString = request.toEditJson();
		String result = httpPost(updateUserInfoUrl, paramString);
		applyUserLevelInfo(result);
		return result;
	}
	
	/**
	 * Asks the resource host for a face check on the given object key, and the reply's boolean
	 * "data" becomes the result. An error JSON has no "data" and yields false; an empty or
	 * non-JSON reply throws JSONException, which is caught and also yields false.
	 */
	public boolean detectFace(String key){
		String resDomain = PrefManager.getInstance().getString("userResdomain");
		String url = String.format(resDomain + "%s?tusdk-face/detection", key);
		String result = httpGet(url);
		boolean toRet = false;
		try {
			JSONObject jsonObject = new JSONObject(result);
			toRet = jsonObject.optBoolean("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return toRet;
	}
	
	/**
	 * On a "code" "0" reply, sign-in runs several dependent steps in order: apply any level
	 * upgrade, store identity and token, finish a pending portrait upload, start IMService, credit
	 * sign-in experience, and finally fetch and cache the account. The order matters because
	 * uploadPortrait and getAccount send their requests with the userId and token that the data
	 * block writes to PrefManager just before them.
	 */
	public String login(IFLogin request){
		String paramString = request.toJsonString();
		String result = httpPost(signInWithTelNumUrl, paramString);
		if(!TextUtils.isEmpty(result)){
			try {
				JSONObject response = new JSONObject(result);
				if(response.optString("code").equals("0")){
					
					// Set when this same reply carried a level upgrade, which has already reset
					// experience to 0; in that case the sign-in experience credit further down is
					// skipped.
					boolean levelUpdated = false;
					
					JSONObject levelObject = response.optJSONObject("userLevelInfo");
					if(levelObject != null){
						int upgrade = levelObject.optInt("upgrade");
						String title = JsonUtils.getStringOrEmpty(levelObject, "newTitle");
						String level = JsonUtils.getStringOrEmpty(levelObject, "newLevel");
						
						// Unlike applyUserLevelInfo, only a non-empty title is required here; an
						// empty "newLevel" is still stored and written into the account.
						if(upgrade == 1 && !TextUtils.isEmpty(title)){
							levelUpdated = true;
							PrefManager.getInstance().setString("KEY_STR_NEW_TITLE", title);
							PrefManager.getInstance().setString("KEY_STR_NEW_LEVEL", level);
							
							DatAccount datAccount = ConnectUtil.getInstance().loadAccount();
							if(datAccount != null){
								datAccount.setTitle(title);
								datAccount.setLevel(level);
								datAccount.setExperienceValue(0);
								
								ConnectUtil.getInstance().saveAccount(datAccount);
								
								Intent intent = new Intent(PersonalFragment.ACTION_LEVEL_CHANGE);
								MyApplication.getAppContext().sendBroadcast(intent);
							}
						}
					}
					
					// A missing "userId" falls back to -1, which httpGet and httpPost treat as no
					// id and leave out of the SGId header.
					JSONObject dataObject = response.optJSONObject("data");
					if(dataObject != null){
						long userId = dataObject.optLong("userId", -1);
						String token = dataObject.optString("token");
						String ip = dataObject.optString("ip");
						int sex = dataObject.optInt("sex", 0);
						int hasForamlFace = dataObject.optInt("imageAudit", 0);
						
						PrefManager.getInstance().setLong("userId", userId);
						PrefManager.getInstance().setInt("loginSex", sex);
						PrefManager.getInstance().setString("password", request.getPassword());
						PrefManager.getInstance().setString("number", request.getTelNum());
						PrefManager.getInstance().setString("countryCode", request.getCountryCode());
						PrefManager.getInstance().setString("token", token);
						PrefManager.getInstance().setString("ip", ip);
						
						PrefManager.getInstance().setBoolean("KEY_BOL_BG_LOGIN", false);
						PrefManager.getInstance().setBoolean("KEY_BOL_HASLOGIN", true);
						
						PrefManager.getInstance().setBoolean("hasFace", hasForamlFace == 1);
						
						// fill userSex if needed
						if(PrefManager.getInstance().getInt("sex") == -1){
							// Fills an unset "sex" preference (-1) with the complement of the
							// login sex: 1 becomes 2, 2 becomes 1, and a missing login sex
							// (default 0) becomes 3.
							int revertSex = 3 - sex;
							PrefManager.getInstance().setInt("sex", revertSex);
						}
						
						Logger2.info(Logger2.logTag, "ConnectUtil--login");
						
						// Runs synchronously on this thread and may itself issue face-detection
						// and updateUserInfo requests, so login returns only after those finish.
						uploadPortrait();
						
						// Started only after userId and token have been written to PrefManager.
						Intent intent = new Intent(MyApplication.getAppContext(), IMService.class);
						MyApplication.getAppContext().startService(intent);
						
						// The sign-in bonus is credited only when the server reports a successful
						// sign-in with a positive "ex"; ex is final so the Runnable below can
						// capture it. Example: cached experience 40 and ex 15 leave 55 in the
						// account once the main-thread task runs.
						int isSignSuccess = dataObject.optInt("isSignSuccess");
						final int ex = dataObject.optInt("ex");
						if(isSignSuccess == 1 && ex > 0 && !levelUpdated){
							Intent intent2 = new Intent(PersonalFragment.ACTION_WITHDRAW_SUC);
							MyApplication.getAppContext().sendBroadcast(intent2);
							
							// The experience update is posted to the main thread, while the
							// ACTION_WITHDRAW_SUC broadcast just above is sent from the calling
							// thread.
							MainThreadRunner.getInstance().runOnMainThread(
									new Runnable(){

										@Override
										public void run() {
											DatAccount datAccount = ConnectUtil.getInstance().loadAccount();
											if(datAccount != null){
												int exValue = datAccount.getExperienceValue() + ex;
												datAccount.setExperienceValue(exValue);
												ConnectUtil.getInstance().saveAccount(datAccount);
												
												Intent intent = new Intent(PersonalFragment.ACTION_LEVEL_CHANGE);
												MyApplication.getAppContext().sendBroadcast(intent);
											}
										
										}
										
									});
						}
					}
					
					// A separate GET whose reply is written to the "account" file only when its
					// own code is "0", so a failed fetch keeps whatever snapshot was there before.
					String account = getAccount();
					if(!TextUtils.isEmpty(account)){
						JSONObject accountObject = new JSONObject(account);
						if(accountObject.optString("code").equals("0")){
							FileUtil.saveString(account, "account");
						}
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * After a successful reset, stores the new credentials but sets the login flags the opposite
	 * way to login and register: background login on, logged-in off.
	 */
	public String findPassword(IFFindPSW request){
		String paramString = request.toJsonString();
		String result = httpPost(resetPasswordUrl, paramString);
		if(!TextUtils.isEmpty(result)){
			try {
				JSONObject response = new JSONObject(result);
				if(response.optString("code").equals("0")){
					
					PrefManager.getInstance().setString("password", request.getPassword());
					PrefManager.getInstance().setString("number", request.getTelNum());
					PrefManager.getInstance().setString("countryCode", request.getCountryCode());
					
					PrefManager.getInstance().setBoolean("KEY_BOL_BG_LOGIN", true);
					PrefManager.getInstance().setBoolean("KEY_BOL_HASLOGIN", false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Only the stored password changes, and only when the server accepts with code "0"; the new
	 * value comes from the request, not from the reply.
	 */
	public String modifyPassword(IFModifyPSW request){
		String paramString = request.toJsonString();
		String result = httpPost(updatePasswordUrl, paramString);
		if(!TextUtils.isEmpty(result)){
			try {
				JSONObject response = new JSONObject(result);
				if(response.optString("code").equals("0")){
					PrefManager.getInstance().setString("password", request.getNewPwd());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public String getVerifyCode(String telNum, String countryCode){
		return httpGet(String.format(verifyCodeTelNumUrl, telNum, countryCode));
	}
	
	/**
	 * Phone number, code and country code travel in the JSON body; the returned string is the
	 * server's raw reply, or an empty string if the body could not be built.
	 */
	public String verifySmsCode(String telNum, String verifyCode, String countryCode){
		String result = "";
		try {
			JSONObject paramObject = new JSONObject();
			paramObject.put("telNum", telNum); // 手机号
			paramObject.put("code", verifyCode); // 验证码
			paramObject.put("countryCode", countryCode);
			result = httpPost(String.format(verifySmsCodeUrl, telNum), paramObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Mirrors login's handling of the data block but stores the "pwd" value from the reply as the
	 * password. It does not apply level info, upload the portrait, start IMService or cache the
	 * account.
	 */
	public String loginWithVerifyCode(IFVerifyLogin request){
		String paramString = request.toJsonString();
		String result = httpPost(signInWithVerifyCodeUrl, paramString);
		if(!TextUtils.isEmpty(result)){
			try {
				JSONObject response = new JSONObject(result);
				if(response.optString("code").equals("0")){
					JSONObject dataObject = response.optJSONObject("data");
					if(dataObject != null){
						long userId = dataObject.optLong("userId", -1);
						String token = dataObject.optString("token");
						String ip = dataObject.optString("ip");
						String pwd = dataObject.optString("pwd");
						int sex = dataObject.optInt("sex", 0);
						
						PrefManager.getInstance().setLong("userId", userId);
						PrefManager.getInstance().setInt("loginSex", sex);
						PrefManager.getInstance().setString("password", pwd);
						PrefManager.getInstance().setString("number", request.getTelNum());
						PrefManager.getInstance().setString("countryCode", request.getCountryCode());
						PrefManager.getInstance().setString("token", token);
						PrefManager.getInstance().setString("ip", ip);
						
						PrefManager.getInstance().setBoolean("KEY_BOL_BG_LOGIN", false);
						PrefManager.getInstance().setBoolean("KEY_BOL_HASLOGIN", true);
						
						// fill userSex if needed
						if(PrefManager.getInstance().getInt("sex") == -1){
							// Same complement rule as login: 1 and 2 swap, and a missing sex (0)
							// becomes 3.
							int revertSex = 3 - sex;
							PrefManager.getInstance().setInt("sex", revertSex);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public String queryNearby(IFNearBy request){
		String paramString = request.toJsonString();
		String result = httpPost(queryUserNearlyUrl, paramString);
		return result;
	}
	
	/**
	 * Both blacklist calls send the other user as "fid" and the signed-in user as "uid", on top of
	 * the common fields from IFCommon.
	 */
	public String addToBlackList(long friendId){
		String result = "";
		long userId = PrefManager.getInstance().getLong("userId");
		try {
			IFCommon request = new IFCommon();
			JSONObject jsonObject = request.getJSONObject();
			jsonObject.put("fid", friendId);
			jsonObject.put("uid", userId);
			result = httpPost(pullIntoBlackListUrl, jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public String removeFromBlackList(long friendId){
		String result = "";
		long userId = PrefManager.getInstance().getLong("userId");
		try {
			IFCommon request = new IFCommon();
			JSONObject jsonObject = request.getJSONObject();
			jsonObject.put("fid", friendId);
			jsonObject.put("uid", userId);
			result = httpPost(removeFromBlackListUrl, jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * The request is a GET, and userId and seenCount fill the two path segments in that order,
	 * e.g. myBlackList/42/20.
	 */
	public String getBlackList(int seenCount){
		String result = "";
		long userId = PrefManager.getInstance().getLong("userId");
		try {
			IFCommon request = new IFCommon();
			JSONObject jsonObject = request.getJSONObject();
			jsonObject.put("seenCount", seenCount);
			jsonObject.put("userId", userId);
			result = httpGet(String.format(myBlackListUrl, userId, seenCount));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public String report(IFReport request){
		String paramString = request.toJsonString();
		String result = httpPost(accusationUrl, paramString);
		return result;
	}
	
	public String publishMoment(IFMoment request){
		String paramString = request.toJsonString();
		String result = httpPost(momentUrl, paramString);
		applyUserLevelInfo(result);
		return result;
	}

	/**
	 * String.format with Locale.US keeps the %d segment in ASCII digits whatever the device
	 * locale; momentId and userId are turned into strings first so they go through %s. Example:
	 * type 1, momentId 7, userId 42 gives moment/7/42/1.
	 */
	public String getMoment(int type, long momentId){
		long userId = PrefManager.getInstance().getLong("userId");
		String result = httpGet(String.format(Locale.US, momentDetailUrl, 
				String.valueOf(momentId), String.valueOf(userId), type));
		return result;
	}
	
	public String getMomentInfo(String momentId, String type){
		long userId = PrefManager.getInstance().getLong("userId");
		String result = httpGet(String.format(momentInfoUrl, type, momentId, String.valueOf(userId)));
		return result;
	}
	
	/**
	 * The path is privateMoment/<userId>/<seenCount>, with the count rendered under Locale.US.
	 */
	public String getPrivateMoments(int seenCount){
		long userId = PrefManager.getInstance().getLong("userId");
		String result = httpGet(String.format(Locale.US, privateMomentUrl, String.valueOf(userId), seenCount));
		return result;
	}
	
	public String removeMoment(String momentId, int isPrivate){
		long userId = PrefManager.getInstance().getLong("userId");
		String result = httpGet(String.format(Locale.US, momentRemoveUrl, momentId, String.valueOf(userId), isPrivate));
		return result;
	}
	
	public String removeComment(String commentId, int isPrivate){
		long userId = PrefManager.getInstance().getLong("userId");
		String result = httpGet(String.format(Locale.US, commentPostUrl, commentId, String.valueOf(userId), isPrivate));
		return result;
	}
	
	/**
	 * The numeric commentId goes through %d under Locale.US and becomes the commentId query
	 * parameter, ahead of momentId and the current userId.
	 */
	public String likeMoment(long commentId, String momentId){
		long userId = PrefManager.getInstance().getLong("userId");
		String result = httpGet(String.format(Locale.US, likeMomentUrl, commentId, momentId, String.valueOf(userId)));
		return result;
	}
	
	public String disLikeMoment(long commentId, String momentId){
		long userId = PrefManager.getInstance().getLong("userId");
		String result = httpGet(String.format(Locale.US, disLikeMomentUrl, commentId, momentId, String.valueOf(userId)));
		return result;
	}
	
	/**
	 * Arguments follow the template order: momentId, commentId, seenCount, then the current user
	 * as seeUserId. None of them is URL-encoded.
	 */
	public String getSubComments(long commentId, String momentId, int seenCount){
		long userId = PrefManager.getInstance().getLong("userId");
		String result = httpGet(String.format(subCommentUrl, momentId, commentId, seenCount, userId));
		return result;
	}
	
	/**
	 * All numeric segments are formatted under Locale.US; e.g. momentId "m1", commentId 5,
	 * subCommentId 0 and userId 42 give commentRemove/m1/5/0/42.
	 */
	public String deleteComment(String momentId, long commentId, long subCommentId){
		long userId = PrefManager.getInstance().getLong("userId");
		String result = httpGet(String.format(Locale.US, commentRemoveUrl, momentId, commentId, subCommentId,userId));
		return result;
	}
	
	/**
	 * After posting, applyUserLevelInfo folds any level upgrade or experience gain from the reply
	 * into the cached account.
	 */
	public String publishComment(IFComment request){
		String paramString = request.toJsonString();
		String result = httpPost(commentUrl, paramString);
		applyUserLevelInfo(result);
		return result;
	}
	
	/**
	 * Sends the stored "system" timestamp as updateTime. Because httpPost turns failures into a
	 * non-empty error JSON, the fallback below runs only when the primary call yields an empty
	 * string, such as an empty response body, and only while some network is connected.
	 */
	public String getClientParams(){
		String result = "";
		long updateTime = PrefManager.getInstance().getLong("system");
		try {
			IFCommon request = new IFCommon();
			JSONObject jsonObject = request.getJSONObject();
			jsonObject.put("updateTime", updateTime);	
			String paramString = jsonObject.toString();
			result = httpPost(getClientParamListUrl, paramString);
			if(TextUtils.isEmpty(result)){
				if(getInstance().getNetworkType() != 0){
					result = httpPost(PrefManager.getInstance().getString("paramFallbackUrl"), paramString);  // 默认使用
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
		
	}
	
	/**
	 * The sender is always the signed-in user and the count is fixed at 1; momentId is included
	 * only when non-empty, so a gift not tied to a moment omits that key.
	 */
	public String sendGift(long receiveUserId, long giftId, String momentId){
		String result = "";
		try {
			IFCommon request = new IFCommon();
			JSONObject jsonObject = request.getJSONObject();
			long userId = PrefManager.getInstance().getLong("userId");
			jsonObject.put("sendUserId", userId);
			jsonObject.put("receiveUserId", receiveUserId);
			jsonObject.put("giftId", giftId);
			jsonObject.put("count", 1);
			if(!TextUtils.isEmpty(momentId)){
				jsonObject.put("momentId", momentId);
			}
			String paramString = jsonObject.toString();
			result = httpPost(sendGiftUrl, paramString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public String getNewMomentMsg(String momentId){
		long userId = PrefManager.getInstance().getLong("userId");
		String result = httpPost(String.format(newMomentMsgUrl, String.valueOf(userId), momentId), "");
		return result;
	}
	
	/**
	 * The type argument is sent under the "momentId" key together with the current userId.
	 */
	public String playTour(String type){
		String result = "";
		try {
			IFCommon request = new IFCommon();
			JSONObject jsonObject = request.getJSONObject();
			long userId = PrefManager.getInstance().getLong("userId");
			jsonObject.put("userId", userId);
			jsonObject.put("momentId", type);
			String paramString = jsonObject.toString();
			result = httpPost(playTourUrl, paramString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public String getSellPackages(){
		return httpGet(sellPackagesUrl);
	}
	
	public String submitAnswers(IFAnswers request){
		String paramString = request.toJsonString();
		String result = httpPost(submitAnswersUrl, paramString);
		return result;
	}
	
	/**
	 * The JSON is built before the POST; if building fails, the body stays empty and the POST is
	 * still sent.
	 */
	public String getHeadImageUpdatedUsers(long fromTime, long toTime, int page){
		IFCommon request = new IFCommon();
		JSONObject jsonObject = request.getJSONObject();
		String paramString = "";
		try {
			jsonObject.put("fromTime", fromTime);
			jsonObject.put("toTime", toTime);
			jsonObject.put("page", page);
			paramString = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return httpPost(queryUserHeadImageUpdatedUsersUrl, paramString);
	}
	
	public String getLevelList(){
		return httpGet(levelListUrl);
	}
	
	public String getExperienceValues(){
		return httpGet(experienceValuesUrl);
	}
	
	public String getAnswers(long userId){
		return httpGet(String.format(answersByUserIdUrl, userId));
	}
	
	/**
	 * Only sex values 1 and 2 select the template with a sex filter; any other value, such as 0,
	 * uses the template without one.
	 */
	public String queryRecommend(int page, int sex, int maxAge, int minAge){
		long userId = PrefManager.getInstance().getLong("userId");
		String url = "";
		if(sex == 1 || sex == 2){
			url = String.format(queryRecommendUrl, userId, page, sex, maxAge, minAge);
		}else{
			url = String.format(queryRecommendNoSexUrl, userId, page, maxAge, minAge);
		}
		return httpGet(url);
	}
	
	/**
	 * The keyword is URL-encoded as UTF-8 before insertion, so spaces and non-ASCII text survive
	 * in the query. The double coordinates go through %s, so they appear in their Java string
	 * form, e.g. 39.9 and 116.4.
	 */
	public String queryUser(String key, int page, double lat, double lon){
		String result = "";
		long userId = PrefManager.getInstance().getLong("userId");
		try {
			String temp = URLEncoder.encode(key, "utf-8");
			result = httpGet(String.format(queryUserUrl, temp, userId, page, lat, lon));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
		
	}
	
	/**
	 * Encodes the keyword the same way as queryUser; if UTF-8 encoding throws, no request is made
	 * and an empty string is returned.
	 */
	public String queryMoments(String key, int page){
		String result = "";
		long userId = PrefManager.getInstance().getLong("userId");
		try {
			String temp = URLEncoder.encode(key, "utf-8");
			result = httpGet(String.format(queryMomentsUrl, temp, userId, page));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
		
	}
	
	public String getInvitedData(){
		long userId = PrefManager.getInstance().getLong("userId");
		String result = httpGet(String.format(queryInvitedDataUrl, userId));
		return result;
		
	}
	
	public String getHongbao(){
		long userId = PrefManager.getInstance().getLong("userId");
		String result = httpGet(String.format(hongbaoUrl, userId));
		return result;
		
	}
	
	public String getLatestAndroidVersion(String curVersionName){
		return httpGet(String.format(latestAndroidVersionUrl, curVersionName));
	}
	
	/**
	 * A code "0" reply removes the "pushWelcome" preference; any other reply leaves it in place.
	 */
	public String notifyWelcome(){
		long userId = PrefManager.getInstance().getLong("userId");
		String result = httpGet(String.format(notifyServerSendWelcomeUrl, String.valueOf(userId)));
		try {
			if(!TextUtils.isEmpty(result)){
				JSONObject jsonObject = new JSONObject(result);
				if(JsonUtils.getStringOrEmpty(jsonObject, "code").equals("0")){
					PrefManager.getInstance().remove("pushWelcome");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
		
	}
	
	/**
	 * Like getWithdrawRecord below, this puts userId first and seenCount second in the path,
	 * formatted with %s under the default locale.
	 */
	public String getMomentLiked(int seenCount){
		long userId = PrefManager.getInstance().getLong("userId");
		String url = String.format(momentLikedUrl, userId, seenCount);
		String result = httpGet(url);
		return result;
	}
	
	public String getWithdrawRecord(int seenCount){
		long userId = PrefManager.getInstance().getLong("userId");
		String url = String.format(withdrawRecordUrl, userId, seenCount);
		String result = httpGet(url);
		return result;
	}
	
	public String getSellPackagesGold(){
		return httpGet(sellPackagesGoldUrl);
	}
	
	/**
	 * Shared by editUserInfo, publishMoment and publishComment. An upgrade needs upgrade 1 with
	 * non-empty title and level; it overwrites both and resets experience to 0. Otherwise, a
	 * successful action with a positive ex adds ex to the cached experience. Either change is
	 * saved to the "account" file and announced with ACTION_LEVEL_CHANGE. Nothing changes when no
	 * cached account matches the current user, and every exception is swallowed so the caller
	 * still gets the raw reply.
	 */
	private void applyUserLevelInfo(String result){
		if(!TextUtils.isEmpty(result)){
			try {
				JSONObject response = new JSONObject(result);
				if(response.optString("code").equals("0")){
					JSONObject levelObject = response.optJSONObject("userLevelInfo");
					if(levelObject != null){
						int upgrade = levelObject.optInt("upgrade");
						String title = JsonUtils.getStringOrEmpty(levelObject, "newTitle");
						String level = JsonUtils.getStringOrEmpty(levelObject, "newLevel");
						int isSuccess = levelObject.optInt("isSuccess");
						int ex = levelObject.optInt("ex");
						
						if(upgrade == 1 && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(level)){
							PrefManager.getInstance().setString("KEY_STR_NEW_TITLE", title);
							PrefManager.getInstance().setString("KEY_STR_NEW_LEVEL", level);
							
							DatAccount datAccount = ConnectUtil.getInstance().loadAccount();
							if(datAccount != null){
								datAccount.setTitle(title);
								datAccount.setLevel(level);
								datAccount.setExperienceValue(0);
								
								ConnectUtil.getInstance().saveAccount(datAccount);
								
								Intent intent = new Intent(PersonalFragment.ACTION_LEVEL_CHANGE);
								MyApplication.getAppContext().sendBroadcast(intent);
							}
						}else if(isSuccess == 1 && ex > 0){
							// Example: cached experience 120 with isSuccess 1 and ex 10 stores
							// 130; ex 0 or isSuccess 0 leaves the account untouched and sends no
							// broadcast.
							DatAccount datAccount = ConnectUtil.getInstance().loadAccount();
							if(datAccount != null){
								int exValue = datAccount.getExperienceValue() + ex;
								datAccount.setExperienceValue(exValue);
								ConnectUtil.getInstance().saveAccount(datAccount);
								
								Intent intent = new Intent(PersonalFragment.ACTION_LEVEL_CHANGE);
								MyApplication.getAppContext().sendBroadcast(intent);
							}
						}
					}
				}
			} catch (Exception e) {
			}
			
		}
	}
	
	/**
	 * On code "0" the cached like count drops by one, e.g. 5 to 4, and ACTION_LIKE_COUNT is
	 * broadcast; an unparseable or failed reply leaves the cache unchanged.
	 */
	public String cancelLike(long friendId){
		long userId = PrefManager.getInstance().getLong("userId");
		String paramString = "";
		try {
			IFCommon request = new IFCommon();
			JSONObject jsonObject = request.getJSONObject();
			jsonObject.put("uid", userId);
			jsonObject.put("fid", friendId);
			paramString = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String result = httpPost(removeLikeUrl, paramString);
		
		try {
			JSONObject response = new JSONObject(result);
			if(response.optString("code").equals("0")){
				DatAccount datAccount = ConnectUtil.getInstance().loadAccount();
				if(datAccount != null){
					int fansCount = datAccount.getMyLikeCount() - 1;
					datAccount.setMyLikeCount(fansCount);
					
					ConnectUtil.getInstance().saveAccount(datAccount);
					
					Intent intent = new Intent(PersonalFragment.ACTION_LIKE_COUNT);
					MyApplication.getAppContext().sendBroadcast(intent);
				}
			}
		} catch (Exception e) {
		}
		
		return result;
	}
	
	/**
	 * POSTs an empty body; type fills the first path segment and userId the second.
	 */
	public String getGoldActivity(int type){
		long userId = PrefManager.getInstance().getLong("userId");
		return httpPost(String.format(getGoldActivityUrl, type, userId), "");
	}
	
	/**
	 * privateToPublic and publicToPrivate send the same momentId and userId body and differ only
	 * in endpoint.
	 */
	public String privateToPublic(String momentId){
		long userId = PrefManager.getInstance().getLong("userId");
		String paramString = "";
		try {
			IFCommon request = new IFCommon();
			JSONObject jsonObject = request.getJSONObject();
			jsonObject.put("momentId", momentId);
			jsonObject.put("userId", userId);
			paramString = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return httpPost(privateToPublicUrl, paramString);
	}
	
	public String publicToPrivate(String momentId){
		long userId = PrefManager.getInstance().getLong("userId");
		String paramString = "";
		try {
			IFCommon request = new IFCommon();
			JSONObject jsonObject = request.getJSONObject();
			jsonObject.put("momentId", momentId);
			jsonObject.put("userId", userId);
			paramString = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return httpPost(publicToPrivateUrl, paramString);
	}
	
	/**
	 * The account password, new number, country code and SMS code go in one body together with the
	 * current userId.
	 */
	public String updateTelNum(String password, String telNum, String countryCode, String verifyCode){
		long userId = PrefManager.getInstance().getLong("userId");
		String paramString = "";
		try {
			IFCommon request = new IFCommon();
			JSONObject jsonObject = request.getJSONObject();
			jsonObject.put("password", password);
			jsonObject.put("userId", userId);
			jsonObject.put("newTelNum", telNum);
			jsonObject.put("countryCode", countryCode);
			jsonObject.put("verifyCode", verifyCode);
			paramString = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return httpPost(updateTelNumUrl, paramString);
	}
	
	/**
	 * The package id is sent as "sellPackageId" and the packageType string as "channel", alongside
	 * userId.
	 */
	public String payRequire(long packageId, String packageType){
		long userId = PrefManager.getInstance().getLong("userId");
		String paramString = "";
		try {
			IFCommon request = new IFCommon();
			JSONObject jsonObject = request.getJSONObject();
			jsonObject.put("userId", userId);
			jsonObject.put("sellPackageId", packageId);
			jsonObject.put("channel", packageType);
			paramString = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return httpPost(payRequireUrl, paramString);
	}
	
	public String getAccountRecord(int seenCount){
		long userId = PrefManager.getInstance().getLong("userId");
		String paramString = "";
		try {
			IFCommon request = new IFCommon();
			JSONObject jsonObject = request.getJSONObject();
			jsonObject.put("userId", userId);
			jsonObject.put("seenCount", seenCount);
			paramString = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return httpPost(accountRecordUrl, paramString);
	}
	
	/**
	 * Sends the current userId and the coin amount; the reply is returned unparsed.
	 */
	public String withdraw(int goldCoin){
		long userId = PrefManager.getInstance().getLong("userId");
		String paramString = "";
		try {
			IFCommon request = new IFCommon();
			JSONObject jsonObject = request.getJSONObject();
			jsonObject.put("userId", userId);
			jsonObject.put("goldCoin", goldCoin);
			paramString = jsonObject.toString();
			System.out.println(withdrawUrl + "," + paramString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return httpPost(withdrawUrl, paramString);
	}
	
	/**
	 * The two arguments are sent as the account and nickname fields together with userId.
	 */
	public String updateAlipay(String alipayAccout, String alipayUserName){
		long userId = PrefManager.getInstance().getLong("userId");
		String paramString = "";
		try {
			IFCommon request = new IFCommon();
			JSONObject jsonObject = request.getJSONObject();
			jsonObject.put("userId", userId);
			jsonObject.put("alipayAccount", alipayAccout);
			jsonObject.put("alipayNickname", alipayUserName);
			paramString = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return httpPost(updateUserAlipayUrl, paramString);
	}
	
	/**
	 * The order id is sent as "chargeId" and the error text as "failedReason"; no user id is added
	 * here.
	 */
	public String setOrderStatusFailed(String errorString, String orderId){
		String paramString = "";
		try {
			IFCommon request = new IFCommon();
			JSONObject jsonObject = request.getJSONObject();
			jsonObject.put("chargeId", orderId);
			jsonObject.put("failedReason", errorString);
			paramString = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return httpPost(setOrderStatusFailedUrl, paramString);
	}
	
	/**
	 * Returns the short form of url, taken from the first entry of the reply's "urls" array, or an
	 * empty string on any problem. The long url is appended without encoding. An error JSON from
	 * httpGet has no "urls", so the array lookup throws and the catch sets the result to "".
	 */
	public String shortenUrl(String url){
		String result = "";
		try{
			String tmpResult = httpGet("http://api.weibo.com/2/short_url/shorten.json?source=YOUR_WEIBO_APP_KEY&url_long=" + url);
			if(tmpResult != null){
				JSONObject jsonObject = new JSONObject(tmpResult);
				JSONArray jsonArray = jsonObject.optJSONArray("urls");
				JSONObject jsonObject2 = jsonArray.optJSONObject(0);
				result = JsonUtils.getStringOrEmpty(jsonObject2, "url_short");
			}
		}catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}
	
	/**
	 * The path is friendList/<userId>/<seenId>, with both long values formatted as %d under
	 * Locale.US.
	 */
	public String getFriendList(long seenId){
		long userId = PrefManager.getInstance().getLong("userId");
		String url = String.format(Locale.US, friendListUrl, userId, seenId);
		String result = httpGet(url);
		return result;
		
	}
	
	public String getMyLikeList(int seenCount){
		long userId = PrefManager.getInstance().getLong("userId");
		String url = String.format(Locale.US, myLikeListUrl, userId, seenCount);
		String result = httpGet(url);
		return result;
		
	}
	
	public String getLikeMeList(int seenCount){
		long userId = PrefManager.getInstance().getLong("userId");
		String url = String.format(Locale.US, likeMeListUrl, userId, seenCount);
		String result = httpGet(url);
		return result;
		
	}
	
	public String getFriendMoments(int seenCount){
		long userId = PrefManager.getInstance().getLong("userId");
		String url = String.format(Locale.US, friendMomentUrl, String.valueOf(userId), seenCount);
		String result = httpGet(url);
		return result;
		
	}
	
	/**
	 * Returns the raw reply; callers such as login decide whether to cache it in the "account"
	 * file.
	 */
	public String getAccount(){
		long userId = PrefManager.getInstance().getLong("userId");
		String url = String.format(accountUrl, String.valueOf(userId));
		String result = httpGet(url);
		return result;
		
	}
	
	/**
	 * Wraps the account in the same code "0" / msg / data envelope the server returns, so
	 * loadAccount reads these snapshots and the raw replies cached by login in one format.
	 */
	public void saveAccount(DatAccount datAccount){
		try {
			JSONObject responseJsonObject= new JSONObject();
			responseJsonObject.put("code", "0");
			responseJsonObject.put("msg", "成功");
			responseJsonObject.put("data", new JSONObject(datAccount.toJSONString()));
			
			FileUtil.saveString(responseJsonObject.toString(), "account");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the cached account only when the file parses, carries code "0" and its userId
	 * matches the signed-in userId, so a snapshot left by another user is never returned.
	 * Otherwise it returns null at once and may start an AccountRefreshThread, so callers must
	 * handle null and cannot rely on a refresh having finished. A missing or unreadable file that
	 * throws JSONException takes the same null path.
	 */
	public DatAccount loadAccount(){
		DatAccount toRet = null;
		
		try {
			String accountString = FileUtil.readString("account");
			JSONObject jsonObject = new JSONObject(accountString);
			if(jsonObject.optString("code").equals("0")){
				JSONObject dataJsonObject = jsonObject.optJSONObject("data");
				if(dataJsonObject != null){
					DatAccount datAccount = new DatAccount(dataJsonObject.toString());
					
					long userId = datAccount.getUserId();
					// Example: the file holds userId 42 while PrefManager holds 57 after a
					// different user signed in; the comparison fails, null is returned and a
					// refresh may start.
					long lastUserId = PrefManager.getInstance().getLong("userId");
					// 只返回当前登录用户的缓存
					if(lastUserId == userId){
						return datAccount;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Reaching this point means no matching account was returned, so toRet is still null and
		// only the time since lastAccountFetchTime decides whether a refresh thread starts.
		long curTime = System.currentTimeMillis();
		if(curTime - lastAccountFetchTime >= 1000 && null == toRet){
			AccountRefreshThread refreshThread = new AccountRefreshThread(this);
			refreshThread.start(); 
		}
		
		return toRet;
	}
	
	/**
	 * Each flag is sent as given, and the body always carries all three together with userId.
	 */
	public String updatePrivacy(int forbidStrangeLetter, int forbidStrangeComment, int forbidDownloadMoment){
		long userId = PrefManager.getInstance().getLong("userId");
		String paramString = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", userId);
			jsonObject.put("forbidStrangeLetter", forbidStrangeLetter);
			jsonObject.put("forbidStrangeComment", forbidStrangeComment);
			jsonObject.put("forbidDownloadMoment", forbidDownloadMoment);
			paramString = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return httpPost(userPrivacyUrl, paramString);
	}
	
	public String getPrivacy(){
		long userId = PrefManager.getInstance().getLong("userId");
		String url = String.format(userPrivacyByIdUrl, String.valueOf(userId));
		String result = httpGet(url);
		return result;
	}
	
	/**
	 * The four arguments map in order to the like, message, grant and mention notification fields.
	 */
	public String updatePushSetting(int like, int message, int grant, int at){
		long userId = PrefManager.getInstance().getLong("userId");
		String paramString = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", userId);
			jsonObject.put("notifyWhenSomeoneLikeMe", like);
			jsonObject.put("notifyWhenSomeoneSentMsgToMe", message);
			jsonObject.put("notifyWhenSomeoneGrantToMe", grant);
			jsonObject.put("notifyWhenSomeoneMentionMe", at);
			paramString = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return httpPost(userPushSettingUrl, paramString);
	}
	
	public String getPushSetting(){
		long userId = PrefManager.getInstance().getLong("userId");
		String url = String.format(userPushSettingByIdUrl, String.valueOf(userId));
		String result = httpGet(url);
		return result;
	}
	
	/**
	 * friendId fills the first path segment and the viewing user's id the second.
	 */
	public String getUserInfo(long friendId){
		long userId = PrefManager.getInstance().getLong("userId");
		String url = String.format(userInfoUrl, String.valueOf(friendId), String.valueOf(userId));
		String result = httpGet(url);
		return result;
		
	}
	
	/**
	 * The path order is userId, momentId, friendId, then like as %d under Locale.US, e.g.
	 * moment/like/42/m9/7/1.
	 */
	public String momentLike(String momentId, long friendId, int like){
		long userId = PrefManager.getInstance().getLong("userId");
		String url = String.format(Locale.US, momentLikeUrl, String.valueOf(userId), 
				momentId, String.valueOf(friendId), like);
		String result = httpGet(url);
		return result;
	}
	
	/**
	 * The like flag goes in the body as "isLike"; only like == 1 touches local state afterwards.
	 */
	public String followUser(long friendId, int like){
		long userId = PrefManager.getInstance().getLong("userId");
		String paramString = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uid", userId);
			jsonObject.put("fid", friendId);
			jsonObject.put("isLike", like);
			paramString = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String result = httpPost(slideUrl, paramString);
		
		if(like == 1){
			try {
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.optString("code");
				// Codes "0" and "1" both count as success here. Either raises the cached like
				// count by one (e.g. 5 to 6) and broadcasts ACTION_LIKE_COUNT; exceptions from an
				// unparseable reply are swallowed.
				if(code.equals("0") || code.equals("1")){
					DatAccount datAccount = ConnectUtil.getInstance().loadAccount();
					if(datAccount != null){
						int fansCount = datAccount.getMyLikeCount() + 1;
						datAccount.setMyLikeCount(fansCount);
						
						ConnectUtil.getInstance().saveAccount(datAccount);
						
						Intent intent = new Intent(PersonalFragment.ACTION_LIKE_COUNT);
						MyApplication.getAppContext().sendBroadcast(intent);
					}
				}
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	public String getRecommendMoments(int seenCount){
		long userId = PrefManager.getInstance().getLong("userId");
		String url = String.format(recommendMomentUrl, String.valueOf(userId), String.valueOf(seenCount));
		String result = httpGet(url);
		return result;
	}
	
	/**
	 * A code "0" reply is also cached in the "gift" file, and a failed fetch keeps the previous
	 * cache. String.format with no arguments returns the URL unchanged.
	 */
	public String getGifts(){
		String result = httpGet(String.format(giftListUrl));
		if(!TextUtils.isEmpty(result)){
			try {
				JSONObject responseObject = new JSONObject(result);
				if(responseObject.optString("code").equals("0")){
					FileUtil.saveString(result, "gift");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result; 
	}
	
	/**
	 * Caches successful replies in the "saywhat" file under the same rule as getGifts.
	 */
	public String getSayWhat(){
		String result = httpGet(usefulWordListUrl);
		if(!TextUtils.isEmpty(result)){
			try {
				JSONObject responseObject = new JSONObject(result);
				if(responseObject.optString("code").equals("0")){
					FileUtil.saveString(result, "saywhat");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Successful replies are cached in "newMSG"; an empty or failed reply leaves the existing file
	 * as it was.
	 */
	public String getNewMsg(){
		long userId = PrefManager.getInstance().getLong("userId");
		String url = String.format(newMsgUrl, String.valueOf(userId));
		String result = httpGet(url);
		try {
			if(!TextUtils.isEmpty(result)){
				JSONObject jsonObject = new JSONObject(result);
				if(JsonUtils.getStringOrDefault(jsonObject, "code", "").equals("0")){
					FileUtil.saveString(result, "newMSG");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
		
	}
	
	/**
	 * type fills the second path segment, after userId.
	 */
	public String clearNewMsg(String type){
		long userId = PrefManager.getInstance().getLong("userId");
		String url = String.format(clearNewMsgUrl, String.valueOf(userId), type);
		String result = httpGet(url);
		return result;
		
	}
	
	public String getGiftsRecord(int seenCount){
		long userId = PrefManager.getInstance().getLong("userId");
		String url = String.format(giftsRecordUrl, String.valueOf(userId), String.valueOf(seenCount));
		String result = httpGet(url);
		return result;
	}
	
	// 获取广告
	public String getAdList(String type, int width){
		// width is converted to a string first so both segments go through %s.
		String url = String.format(adDefListByTypeUrl, type, String.valueOf(width));
		String result = httpGet(url);
		return result;
		
	}
	
	// get请求 
	public String httpGet(String url){
		// Returns the response body with its lines joined without separators, or an error JSON,
		// and never returns null.
		String result = "";
		String host = StringUtil.extractHost(url);
		if(!TextUtils.isEmpty(host)){
			// The reachability probe runs only for hosts matching this dotted-name pattern and
			// only while some network is connected; with no network, the connection attempt below
			// fails by itself and its exception becomes the error JSON.
			if(StringUtil.matches2("([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z0-9]{1,6}", host)){
				// A host that does not resolve within about a second ends the call with the same
				// error JSON an UnknownHostException gives, without opening a connection or
				// waiting for the 20 s timeouts.
				if(getNetworkType() != 0 && !isHostReachable(host)){
					result = errorJson(new UnknownHostException());
					return result;
				}
			}
		}
		BufferedReader in = null;
		try {
			URL url2 = new URL(url);
			// 打开和URL之间的连接
			URLConnection connection = url2.openConnection();
			// Connect and read timeouts are 20 000 ms each, four times the 5 000 ms used by
			// httpPost.
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			// 设置通用的请求属性
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			// Identity headers: SGSign carries the stored token when non-empty, SGId carries
			// userId unless it is -1, and deviceType is always "1"; httpPost sends the same three.
			String token = PrefManager.getInstance().getString("token");
			if(!TextUtils.isEmpty(token)){
				connection.setRequestProperty("SGSign", token);
			}
			long userId = PrefManager.getInstance().getLong("userId");
			if(userId != -1){
				connection.setRequestProperty("SGId", String.valueOf(userId));
			}
			connection.setRequestProperty("deviceType", "1");
			// 定义 BufferedReader输入流来读取URL的响应
			in = new BufferedReader(new InputStreamReader(connection.getInputStream(),"utf-8"));
			String line;
			while ((line = in.readLine()) != null) {
				result += line;
			}
		} catch (Exception e) {
			// Any failure, including an HTTP error status raised from getInputStream, replaces the
			// whole result with errorJson's output, so body text read before the failure is
			// discarded.
			result = errorJson(e);
		}
		// 使用finally块来关闭输入流
		finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Resolves the host on a separate thread and waits at most 1000 ms. If resolution is slower or
	 * fails, getAddress is still null and the host counts as unreachable, even though the lookup
	 * thread keeps running. Example: a lookup taking 1.5 s gives false.
	 */
	private boolean isHostReachable(String host) {
		boolean toRet = false;
		try {
			HostResolver resolver = new HostResolver(host);
			Thread thread = new Thread(resolver);
			thread.start();
			thread.join(1000);
			
			if (resolver.getAddress() != null) {
				toRet = true;
			}
		} catch (Exception e) {
			// ignore
		}
		
		return toRet;
	} 
	
	/**
	 * Holds the result of one name lookup; address stays null when InetAddress.getByName throws
	 * UnknownHostException.
	 */
	private class HostResolver implements Runnable {
		private String host;
		private InetAddress address;
		
		public HostResolver(String host) {
			this.host = host;
		}
		
		@Override
		public void run() {
			try {
				this.address = InetAddress.getByName(host);
			} catch (UnknownHostException e) {
				// ignore
			}
		}
		
		/**
		 * Read by isHostReachable once join returns, whether the lookup finished or the wait timed
		 * out.
		 */
		public synchronized InetAddress getAddress() {
			return address;
		}
	}
	
	// post请求
	public String httpPost(String url, String param){
		// Uses the same reachability gate and identity headers as httpGet, but with 5 s timeouts
		// and a JSON body written to the connection before the reply is read.
		String result = "";
		String host = StringUtil.extractHost(url);
		if(!TextUtils.isEmpty(host)){
			if(StringUtil.matches2("([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z0-9]{1,6}", host)){
				if(getNetworkType() != 0 && !isHostReachable(host)){
					result = errorJson(new UnknownHostException());
					return result;
				}
			}
		}
		
		PrintWriter out = null;
		BufferedReader in = null;
		try {
			URL realUrl = new URL(url);
			// 打开和URL之间的连接
			HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// 设置通用的请求属性
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0;Windows NT 5.1; SV1)");
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			// setRequestProperty replaces an earlier value for the same key, so this second call
			// leaves application/json as the content type actually sent.
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Content-Length",String.valueOf(param.getBytes().length));
			conn.setRequestProperty("Charset", "UTF-8");
			// A chunk length of 0 asks HttpURLConnection for its default chunk size, so the body
			// is streamed in chunks rather than sent with a fixed length.
			conn.setChunkedStreamingMode(0);
			String token = PrefManager.getInstance().getString("token");
			if(!TextUtils.isEmpty(token)){
				conn.setRequestProperty("SGSign", token);
			}
			long userId = PrefManager.getInstance().getLong("userId");
			if(userId != -1){
				conn.setRequestProperty("SGId", String.valueOf(userId));
			}
			conn.setRequestProperty("deviceType", "1");
			
			// 发送POST请求必须设置如下两行
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// 获取URLConnection对象对应的输出流
			conn.setRequestMethod("POST");
			// The body has to be fully written and the stream closed before getInputStream is
			// called, which waits for the reply.
			OutputStream outputStream = conn.getOutputStream();
			out = new PrintWriter(outputStream);
			// 发送请求参数
			out.print(param);
			// flush输出流的缓冲
			out.flush();
			out.close();
			outputStream.close();
			// 定义BufferedReader输入流来读取URL的响应
			in = new BufferedReader(
					new InputStreamReader(conn.getInputStream(),"UTF-8"));
			StringBuffer resultBuffer = new StringBuffer("");
			String line;
			// Blank and whitespace-only lines are dropped and the rest are joined without
			// separators.
			while ((line = in.readLine()) != null) {
				if(line.trim().length()>0){
					resultBuffer.append(line);
				}
			}
			result = resultBuffer.toString();
			in.close();
		} catch (Exception e) {
			// As in httpGet, every exception, including an HTTP error status, becomes an error
			// JSON with only a "msg" field.
			result = errorJson(e);
		} finally {
			if (out != null) {
				out.close();
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Produces {"msg": text} with no "code" key, so optString("code") checks elsewhere read "" and
	 * treat the result as failure. UnknownHostException gives only the network-error text. Other
	 * exceptions get the request-error text plus the exception message, or the class name when the
	 * message is empty or contains "http". Example: a SocketTimeoutException with message
	 * "timeout" yields "<request error>: timeout". Returns "" only if building the JSON fails.
	 */
	public String errorJson(Exception e){
		String result = "";
		try {
			JSONObject jsonObject = new JSONObject();
			
			String exMsg = e.getMessage();
			if(TextUtils.isEmpty(exMsg)){
				exMsg = e.getClass().getSimpleName();
			}
			if(exMsg.contains("http")){ // 不在提示中显示url
				exMsg = e.getClass().getSimpleName();
			}
			String text = MyApplication.getAppContext().getString(R.string.if_netrequest_error);
			if(e instanceof UnknownHostException){
				text = MyApplication.getAppContext().getString(R.string.if_net_error);
			}else{
				if(!TextUtils.isEmpty(exMsg)){
					text = text + ": " + exMsg;
				}
			}
			
			jsonObject.put("msg", text);
			result = jsonObject.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Finishes a portrait upload recorded in the "portraitinfo" preference, according to its
	 * "step". Step 1 crops the original image into a cache file and step 2 reuses an existing
	 * crop; either path then hands the file to MediaUploader. Step 3 means the image is already
	 * uploaded, so its head URL is recorded with updateUserInfo. Nothing happens when the
	 * preference is empty.
	 */
	final void uploadPortrait(){
		String portraitInfo = PrefManager.getInstance().getString("portraitinfo");
		boolean isEmpty = TextUtils.isEmpty(portraitInfo);
		String userHeadUrl = "";
		String thumbPath = "";
		int hasFace = 0;
		if(!isEmpty){
			try {
				JSONObject jsonObject = new JSONObject(portraitInfo);
				int step = jsonObject.optInt("step");
				switch (step) {
				case 1:{ // need crop
					String originPath = jsonObject.optString("originPath");
					Bitmap bitmap = ImageUtils.decodeScaledFile(originPath, 1.0f);
					double cropLeft = jsonObject.optDouble("cropLeft", 0);
					double cropTop = jsonObject.optDouble("cropTop", 0);
					double cropWidth = jsonObject.optDouble("cropWidth", 0);
					double cropHeight = jsonObject.optDouble("cropHeight", 0);
					
					if(bitmap != null){
						// A crop rectangle that is negative, empty or extends past the decoded
						// bitmap is logged and replaced by the whole image. Example: a
						// 1000-pixel-wide bitmap with cropLeft 200 and cropWidth 900 overruns
						// (1100 > 1000), so the full 1000-pixel width is used.
						if(cropLeft < 0 || cropTop < 0 || cropWidth <= 0 || cropHeight <=0 
								|| cropLeft + cropWidth > bitmap.getWidth() || cropTop + cropHeight > bitmap.getHeight()){
							AppUtil.trackError(portraitInfo);
							cropLeft = 0;
							cropTop = 0;
							cropWidth = bitmap.getWidth();
							cropHeight = bitmap.getHeight();
						}
						// The int casts truncate fractional crop values, e.g. cropLeft 10.7
						// becomes 10.
						Bitmap crop = Bitmap.createBitmap(bitmap, (int)cropLeft, (int)cropTop, (int)cropWidth, (int)cropHeight);
						
						if(crop != null){
							File cropFile = FileUtil.getCacheFile("media", System.currentTimeMillis() + "", "", false);
							String absolutePath = cropFile.getAbsolutePath();
							// An empty result from saveBitmap means the write succeeded, and the
							// path becomes the file to upload; any other string is treated as an
							// error message and tracked.
							String result = FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, crop, absolutePath);
							if(!TextUtils.isEmpty(result)){
								AppUtil.trackError(result);
							}else{
								thumbPath = absolutePath;
							}
						}else{
							AppUtil.trackError("crop fail " + portraitInfo);
						}
					}else{
						AppUtil.trackError("origin maybe delete, " + portraitInfo);
					}
				}break;
				case 2:{ // can upload
					thumbPath = jsonObject.optString("cropPath");
					String thumbSizeString = ImageUtils.getImageSizeString(thumbPath);
					int secW = ImageUtils.parseImageWidth(thumbSizeString);
					int secH = ImageUtils.parseImageHeight(thumbSizeString);
					
					if(secW <= 0 || secH <= 0){
						// 裁剪图已失效，回到裁剪步骤重试
						jsonObject.put("step", 1);
						PrefManager.getInstance().setString("portraitinfo", jsonObject.toString());
						// Step 1 never calls this method again, so this re-entry nests at most one
						// level, and the outer call then returns without uploading anything
						// itself.
						uploadPortrait();
						AppUtil.trackError("crop maybe delete, " + portraitInfo);
						return;
					}
				}break;
				// Only this step sets userHeadUrl, so only step 3 reaches the updateUserInfo block
				// below; an empty headUrl is tracked and ends the method.
				case 3:{ // complete
					userHeadUrl = jsonObject.optString("headUrl");
					hasFace = jsonObject.optInt("hasFace") == 1 ? 1 : 0;
					if(TextUtils.isEmpty(userHeadUrl)){
						AppUtil.trackError("url empty");
						return;
					}
				}break;
				
				default:
					break;
				}
				
				// Non-empty only with a crop saved in step 1 or the cropPath kept in step 2; step
				// 3 leaves it empty and skips the upload.
				if(!TextUtils.isEmpty(thumbPath)){
					String suffix = "jpg";
					int lastIndexOfPoint = thumbPath.lastIndexOf(".");
					if(lastIndexOfPoint >= 0 && lastIndexOfPoint >= (thumbPath.length() - 2)){
						suffix = thumbPath.substring(lastIndexOfPoint + 1);
					}
					String url = FileUtil.generateFileName(3, 1, "jpg");
					File thumbFile = new File(thumbPath);
					// The upload starts only for an existing, non-empty regular file; its outcome
					// is handled by the callback objects, each of which receives this instance.
					if(thumbFile.exists() && thumbFile.isFile() && thumbFile.length() > 0){
						PortraitCropCallback cropCallback = new PortraitCropCallback(this);
						PortraitUploadCallback callback = new PortraitUploadCallback(this);
						com.qiniu.android.storage.UploadOptions progress = new com.qiniu.android.storage.UploadOptions(null, null, false, new UploadProgressListener(this), 
								new UploadCancelChecker(this));
						MediaUploader.getInstance().upload(1, url, thumbFile.getAbsolutePath(), 
								cropCallback, callback, progress);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				AppUtil.trackError(portraitInfo + e.getMessage());
			}
		}
		
		if(!TextUtils.isEmpty(userHeadUrl)){
			
			try {
				String headUrl = StringUtil.stripHost(userHeadUrl);
				// Face detection is requested only when the stored record did not already report a
				// face and the KEY_BOL_OPEN_QINIU_FACE_DETECT preference is on; otherwise hasFace
				// is sent as it stands.
				if(hasFace != 1 && PrefManager.getInstance().getBoolean("KEY_BOL_OPEN_QINIU_FACE_DETECT")){
					boolean detectFace = getInstance().detectFace(headUrl);
					hasFace = detectFace ? 1 : 0;
				}
				IFUpdateUserInfo request = new IFUpdateUserInfo(headUrl, hasFace);
				String result = getInstance().updateUserInfo(request);
				if(!TextUtils.isEmpty(result)){
					JSONObject response = new JSONObject(result);
					String code = response.optString("code");
					String msg = JsonUtils.getStringOrEmpty(response, "msg");
					if(code.equals("0")){ // 上传成功
						// On success the pending profile values and the portrait record are
						// cleared, so a later call to this method finds nothing to do.
						PrefManager.getInstance().remove("nickName");
						PrefManager.getInstance().remove("birthday");
						PrefManager.getInstance().remove("userSex");
						PrefManager.getInstance().remove("portraitinfo");
						// 是否有正脸
						PrefManager.getInstance().setBoolean("hasFace", hasFace == 1);
					}else{
						msg = getErrorMessage(code, msg);
						AppUtil.trackError(msg);
					}
				}else{
					AppUtil.trackError(MyApplication.getAppContext().getString(R.string.if_net_error));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				AppUtil.trackError(MyApplication.getAppContext().getString(
						R.string.connectutil_resolve_fail, e.getMessage()));
			}
		}
	}
	
	
	/**
	 * Maps known server codes to localized text and otherwise keeps the server's msg. Some codes
	 * embed data: 10004 formats msg into its text, while 50001 and 50003 format only the digits
	 * kept by StringUtil.stripNonDigits. A result that is still empty becomes the code, a colon
	 * and the unknown-error text, e.g. "99999:<unknown error>"; a null code prints as "null".
	 */
	public static synchronized String getErrorMessage(String code, String msg){
		String result = msg;
		Context context = MyApplication.getAppContext();
		if(!TextUtils.isEmpty(code)){
			if(code.equals("401")){
				result = context.getString(R.string.connectutil_hasforbiddenwords);
			}else if(code.equals("403")){
				result = context.getString(R.string.connectutil_hasfakewords);
			}else if(code.equals("10001")){
				result = context.getString(R.string.neon_wrong_psw);
			}else if(code.equals("10002")){
				result = context.getString(R.string.if_account_locked);
			}else if(code.equals("10003")){
				result = context.getString(R.string.connectutil_already_register);
			}else if(code.equals("10004")){
				result = context.getString(R.string.connectutil_pramerror, msg);
			}else if(code.equals("10005")){
				result = context.getString(R.string.connectutil_system_busy);
			}else if(code.equals("10006")){
				result = context.getString(R.string.if_wrong_url);
			}else if(code.equals("10007")){
				result = context.getString(R.string.if_wrong_method);
			}else if(code.equals("10008")){
				result = context.getString(R.string.if_request_forbidden);
			}else if(code.equals("10009")){
				result = context.getString(R.string.if_token_invalid);
			}else if(code.equals("10033")){
				result = context.getString(R.string.if_account_unregistered);
			}else if(code.equals("20002")){
				result = context.getString(R.string.if_trade_fail);
			}else if(code.equals("20004")){
				result = context.getString(R.string.if_post_deleted);
			}else if(code.equals("50001")){
				result = context.getString(R.string.findpsw_code_limit, StringUtil.stripNonDigits(msg));
			}else if(code.equals("50002")){
				result = context.getString(R.string.if_sms_wrong);
			}else if(code.equals("50003")){
				result = context.getString(R.string.findpsw_code_frequent, StringUtil.stripNonDigits(msg));
			}else if(code.equals("60001")){
				result = context.getString(R.string.if_alipay_not_bind);
			}else if(code.equals("60002")){
				result = context.getString(R.string.if_wrong_coin_number);
			}else if(code.equals("60003")){
				result = context.getString(R.string.if_coin_not_enought);
			}else if(code.equals("60006")){
				result = context.getString(R.string.if_cach_time_not_enought);
			}else if(code.equals("70001")){
				result = context.getString(R.string.if_need_pay);
			}else if(code.equals("70001")){
				result = context.getString(R.string.if_need_pay);
			}else if(code.equals("80001")){
				result = context.getString(R.string.if_gold_taked);
			}
		}
		if(TextUtils.isEmpty(result)){
			result = code + ":" + context.getString(R.string.if_unknown_error);
		}
		return result;
	}
	
	// 0:无网络 1:低速移动网络 2:wifi或以太网 3:高速移动网络 5:其他
	public int getNetworkType(){
		// Returns 0 when there is no active network or it is not connected; in that case httpGet
		// and httpPost skip their reachability probe and getClientParams skips its fallback.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		int networkType = 0;
		if(networkInfo != null){
			int type = networkInfo.getType();
			if (networkInfo.isConnected()) {
				switch (type) {
				case ConnectivityManager.TYPE_WIFI:
				case ConnectivityManager.TYPE_ETHERNET:
					networkType = 2;
					break;
				case ConnectivityManager.TYPE_MOBILE:{
					networkType = 5;
					int subType = networkInfo.getSubtype();
					// Mobile subtypes at or above UMTS rate as fast (3), and EDGE, GPRS and
					// UNKNOWN rate as slow (1).
					if(subType >= TelephonyManager.NETWORK_TYPE_UMTS){ // 高带宽
						networkType = 3;
					}else if(subType == TelephonyManager.NETWORK_TYPE_EDGE ||
							subType == TelephonyManager.NETWORK_TYPE_GPRS ||
							subType == TelephonyManager.NETWORK_TYPE_UNKNOWN ){ // 低带宽
						networkType = 1;
					}
				}break;
				default:{
					// Any other connected type reports 5, whatever its subtype.
					networkType = 5;
					if(type <= ConnectivityManager.TYPE_MOBILE_HIPRI && type >= ConnectivityManager.TYPE_MOBILE_SUPL){
						int subType = networkInfo.getSubtype();
						if(subType >= TelephonyManager.NETWORK_TYPE_UMTS ||
								subType == TelephonyManager.NETWORK_TYPE_EDGE ||
								subType == TelephonyManager.NETWORK_TYPE_GPRS ||
								subType == TelephonyManager.NETWORK_TYPE_UNKNOWN ){
							networkType = 5;
						}
					}
				}break;
				}
			}
		}
		return networkType;
	}
}
