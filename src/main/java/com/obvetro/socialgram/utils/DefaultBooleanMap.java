/*
 * Fallback values that PrefManager.getBoolean returns for boolean keys with nothing stored, and
 * the only boolean keys it reads from storage at all. Most start false; four start true, among
 * them the first push SDK switch and the non-WiFi hint flag.
 */
package com.obvetro.socialgram.utils;

import java.util.HashMap;

class DefaultBooleanMap extends HashMap<String, Boolean> {
	DefaultBooleanMap() {
		//发生了程序崩溃等错误
		put("KEY_BOL_SEND_ERROR", false);
		//后台更新登录信息
		put("KEY_BOL_BG_LOGIN", false);
		//判断是否已经登录
		put("KEY_BOL_HASLOGIN", false);
		//程序启动后是否已经检查过更新
		put("KEY_BOL_HASCHECKUPDATE", false);
		
		
		put("KEY_BOL_GUIDE_CARD_SHOWN", false);
		put("KEY_BOL_GUIDE_WO_SHOWN", false);
		
		put("pushWelcome", false);
		//是否已经识别到面部
		put("hasFace", false);
		
		//推送sdk开关
		put("useXiaomi", true);
		put("useXG", false);
		put("useHW", false);
		
		put("KEY_BOL_HINT_INFO", false);
		put("KEY_BOL_HINT_GIFT", false);
		put("KEY_BOL_RECEIVED_INFO", false);
		put("KEY_BOL_RECEIVED_PUBLISH", false);
		put("KEY_BOL_NOTICE_HASSHOWN", true);
		put("KEY_BOL_COMMED", false);
		//非WIFI状态下提示
		put("KEY_BOL_NOTWIFIHINT", true);
		//开启七牛人脸识别
		put("KEY_BOL_OPEN_QINIU_FACE_DETECT", true);
	}
}
