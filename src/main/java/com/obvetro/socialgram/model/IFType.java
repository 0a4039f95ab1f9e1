/*
 * Holds the integer codes used across the model as public constants, grouped by the setting or
 * state each describes. Nothing here is computed. Values repeat from group to group, since most
 * groups use 1 and 0, so a code only has meaning next to the field it was read from. The
 * allow/forbid groups also don't all use the same polarity.
 */
package com.obvetro.socialgram.model;

public class IFType {
	
	//性别
	public static final int TYPE_SEXNONE = 0;	//未定义
	public static final int TYPE_MALE = 1;	//男
	public static final int TYPE_FEMALE = 2;	//女

	// 性取向
	public static final int TYPE_LIKED_MAN = 1;
	public static final int TYPE_DISLIKED_MAN = 0;
	public static final int TYPE_INVITED = 1;
	public static final int TYPE_NOT_INVITED = 0;
	// 是否同城
	public static final int TYPE_NOT_SAMECITY = 0;
	public static final int TYPE_SAMECITY = 1;
	

	//点赞
	public static final int TYPE_LIKED_MOMENT	= 1;
	public static final int TYPE_DISLIKED_MOMENT	= 0;
	public static final int TYPE_LIKED_COMM	= 1;
	public static final int TYPE_DISLIKED_COMM	= 0;
	//付费状态
	public static final int TYPE_PAYED	  = 1;
	public static final int TYPE_NOT_PAYED= 0;
	public static final int TYPE_CHARG_GOLD	= 1;
	public static final int TYPE_CHARG_MON	= 2;
	public static final int TYPE_CHARG_DAY	= 3;
	//私照状态
	public static final int TYPE_FACE_NONE	= 0;
	public static final int TYPE_FACE_EXIST	= 1;
	
	//用户举报 
	public static final int TYPE_REPORT_MAN	 	= 1;
	public static final int TYPE_REPORT_MOMENT	= 2;
	public static final int TYPE_REPORT_COMMENT	= 3;
	
	//推送群发消息
	public static final int TYPE_ALLOW_PUSHMSG	= 1;
	public static final int TYPE_FORBID_PUSHMSG = 0;
	//推送被点赞
	public static final int TYPE_ALLOW_PUSHLIKE	= 1;
	public static final int TYPE_FORBID_PUSHLIKE = 0;
	//推送被评论
	public static final int TYPE_ALLOW_PUSHDS	= 1;
	public static final int TYPE_FORBID_PUSHDS = 0;
	//推送@
	public static final int TYPE_ALLOW_PUSHAT	= 1;
	public static final int TYPE_FORBID_PUSHAT = 0;
	//私信是否允许接收
	public static final int TYPE_ALLOW_MSG = 0;
	public static final int TYPE_FORBID_MSG = 1;
	//评论是否允许
	public static final int TYPE_ALLOW_COMM = 0;
	public static final int TYPE_FORBID_COMM = 1;
	//下载权限
	public static final int TYPE_ALLOW_DOWNL = 0;
	public static final int TYPE_FORBID_DOWNL = 1;
	
	//是否要约
	public static final int TYPE_ISFORSELL	= 1;
	public static final int TYPE_NOT_FORSELL= 0;
	
	//是否VIP
	public static final int TYPE_ISVIP	= 1;
	public static final int TYPE_NOTVIP= 0;
	
	//图片分级
	public static final int TYPE_PUBLIC = 1;
	public static final int TYPE_PRIVATE = 0;
	//动态类型：图片或视频
	public static final int TYPE_PIC = 1;
	public static final int TYPE_VIDEO = 2;
	
	//用户动态图片数
	public static final int TYPE_MOM_COUNT_NONE= -1;
	public static final int TYPE_MOM_COUNT_ONE = 1;
	public static final int TYPE_MOM_COUNT_MANY= 0;

	//用户性格测试
	public static final int TYPE_NATURE_TEST_SELF_NOT	= -1;
	public static final int TYPE_NATURE_TEST_OTHER_NOT	= -2;
	public static final int TYPE_NATURE_TEST_BEGIN	= 0;
	public static final int TYPE_NATURE_TEST_CONTINUE	= 1;
	public static final int TYPE_NATURE_TEST_COMPLETE	= 2;
	
	//是否收到红包
	public static final int TYPE_RED_PCT_NRCVD		= 0;
	public static final int TYPE_RED_PCT_RCVD		= 1;
	

}
