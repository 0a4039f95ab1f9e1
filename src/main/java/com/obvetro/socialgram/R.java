package com.obvetro.socialgram;

/**
 * Resource identifier constants.
 */
public final class R {
	/*
	 * Animation
	 */
	public static final class anim {
		public static final int filter_bottom_in = 0x7f040000;
		public static final int filter_bottom_out = 0x7f040001;
		public static final int middlemenudialog_in = 0x7f040002;
		public static final int middlemenudialog_out = 0x7f040003;
		public static final int previewdialog_in = 0x7f040004;
		public static final int previewdialog_out = 0x7f040005;
		public static final int toast_scale_in = 0x7f040006;
		public static final int toast_scale_out = 0x7f040007;
		public static final int topic_right_in = 0x7f040008;
		public static final int topic_right_out = 0x7f040009;
	}
	/*
	 * Arrays
	 */
	public static final class array {
		public static final int expression_name = 0x7f0b0000;
		public static final int filter_name = 0x7f0b0001;
		public static final int name_musics = 0x7f0b0003;
		public static final int name_sports = 0x7f0b0002;
		public static final int name_foods = 0x7f0b0004;
		public static final int name_movies = 0x7f0b0005;
		public static final int name_tabs = 0x7f0b0006;
		public static final int name_workarea = 0x7f0b0007;
		public static final int name_industry = 0x7f0b0008;
		public static final int filter_title = 0x7f0b000a;
		public static final int probe_title = 0x7f0b0009;
		public static final int album_title = 0x7f0b000b;
		public static final int title_camera = 0x7f0b000c;
		public static final int chaAndFri_title = 0x7f0b000d;
		public static final int smssdk_country_group_a = 0x7f0b000e;
		public static final int smssdk_country_group_b = 0x7f0b000f;
		public static final int smssdk_country_group_c = 0x7f0b0010;
		public static final int smssdk_country_group_d = 0x7f0b0011;
		public static final int smssdk_country_group_e = 0x7f0b0012;
		public static final int smssdk_country_group_f = 0x7f0b0013;
		public static final int smssdk_country_group_g = 0x7f0b0014;
		public static final int smssdk_country_group_h = 0x7f0b0015;
		public static final int smssdk_country_group_i = 0x7f0b0016;
		public static final int smssdk_country_group_j = 0x7f0b0017;
		public static final int smssdk_country_group_k = 0x7f0b0018;
		public static final int smssdk_country_group_l = 0x7f0b0019;
		public static final int smssdk_country_group_m = 0x7f0b001a;
		public static final int smssdk_country_group_n = 0x7f0b001b;
		public static final int smssdk_country_group_o = 0x7f0b001c;
		public static final int smssdk_country_group_p = 0x7f0b001d;
		public static final int smssdk_country_group_q = 0x7f0b001e;
		public static final int smssdk_country_group_r = 0x7f0b001f;
		public static final int smssdk_country_group_s = 0x7f0b0020;
		public static final int smssdk_country_group_t = 0x7f0b0021;
		public static final int smssdk_country_group_u = 0x7f0b0022;
		public static final int smssdk_country_group_v = 0x7f0b0023;
		public static final int smssdk_country_group_w = 0x7f0b0024;
		public static final int smssdk_country_group_x = 0x7f0b0025;
		public static final int smssdk_country_group_y = 0x7f0b0026;
		public static final int smssdk_country_group_z = 0x7f0b0027;
	}
	/*
	 * Attributes
	 */
	public static final class attr {
		public static final int align = 0x7f010029;
		public static final int tagSpacing = 0x7f010028;
		public static final int lineSpacing = 0x7f010027;
		public static final int circleCount = 0x7f010026;
		public static final int lowerCenterX = 0x7f010024;
		public static final int upperCenterX = 0x7f010025;
		public static final int max = 0x7f010023;
		public static final int min = 0x7f010022;
		public static final int scale_image = 0x7f010021;
		public static final int aspectRatioY = 0x7f010020;
		public static final int aspectRatioX = 0x7f01001f;
		public static final int fixAspectRatio = 0x7f01001e;
		public static final int guidelines = 0x7f01001d;
		public static final int bgHeight = 0x7f01001b;
		public static final int bgWidth = 0x7f01001a;
		public static final int bgOffColor = 0x7f010019;
		public static final int toggle_on = 0x7f010016;
		public static final int bgOnColor = 0x7f010017;
		public static final int btnBgMargin = 0x7f01001c;
		public static final int btnColor = 0x7f010018;
		public static final int progressHeight = 0x7f010013;
		public static final int progressColor = 0x7f010014;
		public static final int pointColor = 0x7f010015;
		public static final int arrowCenter = 0x7f01002f;
		public static final int bubbleColor = 0x7f01002e;
		public static final int arrowPosition = 0x7f01002d;
		public static final int arrowHeight = 0x7f01002c;
		public static final int angle = 0x7f01002b;
		public static final int arrowWidth = 0x7f01002a;
		public static final int lineHeight = 0x7f010008;
		public static final int bottomMargin = 0x7f010009;
		public static final int footColor = 0x7f01000a;
		public static final int selectColor = 0x7f01000b;
		public static final int normalColor = 0x7f01000c;
		public static final int itemWidth = 0x7f01000e;
		public static final int widthMatchScr = 0x7f01000d;
		public static final int layout_widthPercent = 0x7f01000f;
		public static final int layout_heightPercent = 0x7f010011;
		public static final int layout_square = 0x7f010010;
		public static final int selfWidth = 0x7f010012;
		public static final int roundWidth = 0x7f010005;
		public static final int roundHeight = 0x7f010006;
		public static final int roundType = 0x7f010007;
		public static final int layoutManager = 0x7f010000;
		public static final int spanCount = 0x7f010001;
		public static final int reverseLayout = 0x7f010002;
		public static final int stackFromEnd = 0x7f010003;
		public static final int yOffsetStep = 0x7f010004;
		public static final int arrow_width = 0x7f010032;
		public static final int arrow_height = 0x7f010033;
		public static final int ninePNG = 0x7f010031;
		public static final int arrowLocation = 0x7f010030;
		public static final int offset = 0x7f010036;
		public static final int arrow_top = 0x7f010034;
		public static final int arrow_bot = 0x7f010035;
		public static final int topLeftRadius = 0x7f010037;
		public static final int topRightRadius = 0x7f010038;
		public static final int bottomLeftRadius = 0x7f010039;
		public static final int bottomRightRadius = 0x7f01003a;
		public static final int direction = 0x7f01003b;
		public static final int ratio = 0x7f01003c;
		public static final int play_line_color = 0x7f01003d;
		public static final int play_line_width = 0x7f01003f;
		public static final int play_bg_line_color = 0x7f01003e;
		public static final int play_bg_line_width = 0x7f010040;
		public static final int download_line_color = 0x7f010041;
		public static final int download_bg_line_color = 0x7f010042;
		public static final int download_text_color = 0x7f010043;
		public static final int download_line_width = 0x7f010044;
		public static final int download_bg_line_width = 0x7f010045;
		public static final int download_text_size = 0x7f010046;
		public static final int mViewWidth = 0x7f010047;
		public static final int mViewHeight = 0x7f010048;
		public static final int mProgressWidth = 0x7f010049;
		public static final int mFillingColor = 0x7f01004a;
		public static final int mHeightRadiusRate = 0x7f01004b;
		public static final int startColor = 0x7f01004c;
		public static final int endColor = 0x7f01004d;
		public static final int shadowRadius = 0x7f01004e;
		public static final int recRadius = 0x7f01004f;
		public static final int solidColor = 0x7f010050;
		public static final int shadowColor = 0x7f010051;
		public static final int lineColor = 0x7f010052;
	}
	/*
	 * Colors
	 */
	public static final class color {
		public static final int upsdk_black = 0x7f070000;
		public static final int upsdk_blue_text_007dff = 0x7f070001;
		public static final int upsdk_category_button_select_pressed = 0x7f070002;
		public static final int upsdk_category_button_select_stroke = 0x7f070003;
		public static final int upsdk_white = 0x7f070004;
		public static final int title_color = 0x7f070005;
		public static final int title_bg = 0x7f070006;
		public static final int content_bg = 0x7f070007;
		public static final int title_color_selected = 0x7f070008;
		public static final int probe_line_color = 0x7f070009;
		public static final int filter_normal_color = 0x7f07000a;
		public static final int probe_tab_txtclr = 0x7f07000b;
	}
	/*
	 * Dimension
	 */
	public static final class dimen {
		public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f080002;
		public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f080003;
		public static final int item_touch_helper_swipe_escape_velocity = 0x7f080004;
		public static final int upsdk_dialog_content_size = 0x7f080000;
		public static final int upsdk_dialog_subtitle_size = 0x7f080001;
		public static final int title_height = 0x7f080005;
		public static final int tab_height = 0x7f080006;
		public static final int filter_height = 0x7f080007;
		public static final int probe_title_width = 0x7f080008;
		public static final int title_small = 0x7f080009;
		public static final int title_large = 0x7f08000a;
		public static final int sub_title_small = 0x7f08000b;
		public static final int sub_title_large = 0x7f08000c;
		public static final int empty1_small = 0x7f08000d;
		public static final int empty1_large = 0x7f08000e;
		public static final int empty2_small = 0x7f08000f;
		public static final int empty2_large = 0x7f080010;
		public static final int handleimg_tabheight = 0x7f080011;
		public static final int handleimg_rcvheight = 0x7f080012;
		public static final int back_width = 0x7f080013;
		public static final int back_height = 0x7f080014;
		public static final int next_width = 0x7f080015;
		public static final int next_height = 0x7f080016;
		public static final int border_thickness = 0x7f080017;
		public static final int guideline_thickness = 0x7f080018;
		public static final int handle_radius = 0x7f080019;
		public static final int snap_radius = 0x7f08001a;
		public static final int corner_radius = 0x7f08001b;
	}
}
