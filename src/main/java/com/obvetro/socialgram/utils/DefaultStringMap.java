/*
 * Fallback values for PrefManager.getString and the only string keys it reads from storage; any
 * other key returns an empty string. Most entries default to empty. The resource, share, interface
 * and IM domain keys, paramFallbackUrl, helpdomain and agreementdomain hold built-in hosts, so
 * they return a usable base before anything is saved, and KEY_STR_LASTTAB starts at tab1.
 */
package com.obvetro.socialgram.utils;

import java.util.HashMap;

class DefaultStringMap extends HashMap<String, String> {
	DefaultStringMap() {
		put("password", "");
		put("number", "");
		put("token", "");
		put("countryCode", "");
		put("ip", "");
		put("nickName", "");
		put("userResdomain", "http://obj.demo-app.example/");
		put("usResdomain", "http://res.demo-app.example/");
		put("sharedomain", "http://s1.demo-app.example/");
		put("interfacedomain", "http://demo-app.example:9000/");
		put("imdomain", "www.demo-app.example");
		put("uploaddomain", "");
		put("paramFallbackUrl", "http://203.0.113.10:9000/getClientParamList");
		put("welcomeVidUrl", "");
		// 帮助页与协议页所在的主机
		put("helpdomain", "http://192.168.1.200/");
		put("agreementdomain", "http://app.example/");
		put("mipush", "");
		put("KEY_STR_URL_DATA", "");
		// 不显示的升级版本
		put("notUpdateVersion", "");
		// 当前用户头像的信息
		put("portraitinfo", "");
		// 公告内容
		put("USER_ANNOUNCEMENT_TITLE", "");
		put("USER_ANNOUNCEMENT_IMAGE_URL", "");
		put("USER_ANNOUNCEMENT_URL", "");
		//评论内容
		put("KEY_STR_COMM_CONTENT", "");
		put("KEY_STR_COMM_IMG", "");
		//存储区域信息
		put("country", "");
		put("province", "");
		put("city", "");
		put("district", "");
		//新版本提示
		put("KEY_STR_NEW_TITLE", "");
		put("KEY_STR_NEW_LEVEL", ""); 
		//底部tab记录
		put("KEY_STR_LASTTAB", "tab1");
	}
}
