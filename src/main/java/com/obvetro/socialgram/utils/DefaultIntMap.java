/*
 * Fallback values for PrefManager.getInt and the only int keys it reads from storage; any other
 * key returns 0. Age ranges default to 18 through 50 for both the user filter and the post filter.
 * The default is -1 for sex, currentVersion, lastest_show_welcome_version and
 * KEY_INT_SHOWLIKECOUNT.
 */
package com.obvetro.socialgram.utils;

import java.util.HashMap;

class DefaultIntMap extends HashMap<String, Integer> {
	DefaultIntMap() {
		put("userSex", 1);
		put("loginSex", 0);
		put("sex", -1);
		put("minAge", 18);
		put("maxAge", 50);
		put("maxDistance", 100);
		put("filterPostSex", 0);
		put("filterPostMinAge", 18);
		put("filterPostMaxAge", 50);
		put("currentVersion", -1);
		put("lastest_show_welcome_version", -1);
		put("maxSecond", 33);
		put("postContentLimitNormal", 14);
		put("CASH_MONEY_LIMIT", 50);
		put("CASH_MAX_TIME", 2);
		put("ALBUM_PHOTO_MAX_SEL_COUNT", 20);
		put("postContentLimit", 20);
		//密码错误次数的检测
		put("KEY_INT_PSW_CHECK", 3);
		//检验是否关闭了礼物提示
		put("KEY_INT_HINT_GIFT", 10000);
		put("KEY_INT_HINT_INFO", 10000);
		put("KEY_INT_HINT_INFO", 10000);
		//检验最大的评论数量
		put("KEY_INT_COMM_LENGTH", 10000);
		put("KEY_INT_STD_SHOW_TIME", 1);
		//图片质量，百分比
		put("KEY_INT_PIC_QUALITY", 60);
		//显示点赞数据量
		put("KEY_INT_SHOWLIKECOUNT", -1);
		// IM 端口，主机名见 imdomain
		put("import", 9001);
	}
}
