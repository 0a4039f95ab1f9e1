/*
 * Builds one balance-change record from a JSON string and turns it into two display values: a
 * localized label for the kind of change and a description of the amount. The constructor reads
 * every numeric and text field first, then calls update(). update() branches on the server's
 * activity type code to pick string resources, and for bean amounts it shrinks the unit label with
 * a span. Codes with no branch, and branches that leave either value empty, fall through to a
 * generic label chosen by which amount is positive.
 */
package com.obvetro.socialgram.model;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.ui.MyApplication;
import com.obvetro.socialgram.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DatInOut {
	private long recordId; // 变更ID
	private int activityType; // 变更类型活动ID
	private long userId; // 关联用户ID
	private int goldBeanAmount; // 变更金豆数量
	private double goldCoinAmount; // 变更人民币数量
	private int payAmount; // 变更人民币数量
	private int vipDayAmount; // 变更VIP天数
	private String relatedTelNum; // 关联电话号码
	private long createTime; // 变更时间
	/**
	 * Derived display values with no setters: update() fills them from the fields above, so they
	 * stay null when the JSON cannot be parsed.
	 */
	private SpannableStringBuilder inOutDesc;
	private String type;

	public DatInOut(String rsp) {
		try {
			JSONObject json = new JSONObject(rsp);
			// optLong and optInt return 0 for missing or non-numeric keys, so absent amounts read
			// as zero rather than throwing.
			this.recordId = json.optLong("recordId");
			this.activityType = json.optInt("activityType");
			this.userId = json.optLong("userId");
			this.goldBeanAmount = json.optInt("goldBeanAmount");
			this.goldCoinAmount = json.optDouble("goldCoinAmount", 0);
			this.payAmount = json.optInt("payAmount");
			this.vipDayAmount = json.optInt("vipDayAmount");
			this.relatedTelNum = JsonUtils.getStringOrEmpty(json, "relatedTelNum");
			this.createTime = json.optLong("createTime");
			// Must run last, because it reads activityType and every amount, which are only set by
			// the lines above.
			this.update();
		} catch (JSONException e) {
			// On a parse failure update() is skipped, leaving type and inOutDesc null and all
			// amounts at their defaults.
			e.printStackTrace();
		}
	}

	/**
	 * Maps activityType to a label and amount text. Codes 0, 1 and 7 show beans gained, and 19 and
	 * 21 show beans spent. Codes 8 and 28 show money paid from payAmount. Codes 102 and 206 choose
	 * by which amount is positive, and the rest show goldCoinAmount gained or spent. Any exception
	 * inside the branches is printed, and the fallback check below still runs.
	 */
	private void update() {
		Context ctx = MyApplication.getAppContext();
		try {
			// pick the label and amount text for each server activity type code
			if (activityType == 0) {
				String jd = ctx.getString(R.string.dat_bean);
				type = ctx.getString(R.string.dat_follow_wx);
				String content = ctx.getString(R.string.dat_d_add_bean, goldBeanAmount, jd);
				inOutDesc = new SpannableStringBuilder(content);
				RelativeSizeSpan rss = new RelativeSizeSpan(0.7f);
				// Shrinks the bean unit label to 70% size, from its first index to the end of the
				// string, so the number reads larger; when content is the amount followed by the
				// label, only the label is scaled.
				inOutDesc.setSpan(rss, content.indexOf(jd), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (activityType == 1) {
				String jd = ctx.getString(R.string.dat_bean);
				type = ctx.getString(R.string.dat_recommend);
				String content = ctx.getString(R.string.dat_d_add_bean, goldBeanAmount, jd);
				inOutDesc = new SpannableStringBuilder(content);
				RelativeSizeSpan rss = new RelativeSizeSpan(0.7f);
				inOutDesc.setSpan(rss, content.indexOf(jd), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (activityType == 7) {
				String jd = ctx.getString(R.string.dat_bean);
				type = ctx.getString(R.string.dat_comment);
				String content = ctx.getString(R.string.dat_d_add_bean, goldBeanAmount, jd);
				inOutDesc = new SpannableStringBuilder(content);
				RelativeSizeSpan rss = new RelativeSizeSpan(0.7f);
				inOutDesc.setSpan(rss, content.indexOf(jd), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (activityType == 8) {
				// Here the label carries the bean count while the description shows the money
				// paid. payAmount is widened to double because the same resource is also formatted
				// with the double goldCoinAmount.
				type = String.format(ctx.getString(R.string.dat_charge), goldBeanAmount);
				String content = String.format(ctx.getString(R.string.dat_f_minus_rmb), (double) payAmount);
				inOutDesc = new SpannableStringBuilder(content);
			} else if (activityType == 9) {
				type = String.format(ctx.getString(R.string.dat_register));
				String content = String.format(ctx.getString(R.string.dat_f_add_rmb), goldCoinAmount);
				inOutDesc = new SpannableStringBuilder(content);
			} else if (activityType == 14) {
				type = String.format(ctx.getString(R.string.dat_pickpkt));
				String content = String.format(ctx.getString(R.string.dat_f_add_rmb), goldCoinAmount);
				inOutDesc = new SpannableStringBuilder(content);
			} else if (activityType == 19) {
				String jd = ctx.getString(R.string.dat_bean);
				type = String.format(ctx.getString(R.string.dat_give_gift));
				String content = ctx.getString(R.string.dat_d_minus_bean, goldBeanAmount, jd);
				inOutDesc = new SpannableStringBuilder(content);
				RelativeSizeSpan rss = new RelativeSizeSpan(0.7f);
				inOutDesc.setSpan(rss, content.indexOf(jd), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (activityType == 20) {
				type = ctx.getString(R.string.dat_receive_gift);
				String content = String.format(ctx.getString(R.string.dat_f_add_rmb), goldCoinAmount);
				inOutDesc = new SpannableStringBuilder(content);
			} else if (activityType == 21) {
				String jd = ctx.getString(R.string.dat_bean);
				type = ctx.getString(R.string.dat_vid_appreciation);
				String content = ctx.getString(R.string.dat_d_minus_bean, goldBeanAmount, jd);
				inOutDesc = new SpannableStringBuilder(content);
				RelativeSizeSpan rss = new RelativeSizeSpan(0.7f);
				inOutDesc.setSpan(rss, content.indexOf(jd), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (activityType == 22) {
				type = ctx.getString(R.string.dat_rec_appreciation);
				String content = String.format(ctx.getString(R.string.dat_f_add_rmb), goldCoinAmount);
				inOutDesc = new SpannableStringBuilder(content);
			} else if (activityType == 28) {
				// The label embeds the purchased VIP days, and the description again shows
				// payAmount as money spent.
				type = String.format(ctx.getString(R.string.dat_d_chargevip), vipDayAmount);
				String content = String.format(ctx.getString(R.string.dat_f_minus_rmb), (double) payAmount);
				inOutDesc = new SpannableStringBuilder(content);
			} else if (activityType == 101) {
				type = String.format(ctx.getString(R.string.dat_rec_voice));
				String content = String.format(ctx.getString(R.string.dat_f_add_rmb), goldCoinAmount);
				inOutDesc = new SpannableStringBuilder(content);
			} else if (activityType == 102) {
				type = String.format(ctx.getString(R.string.dat_self_detail));
				// Shows coin text when goldCoinAmount is positive; otherwise it shows bean text,
				// even if goldBeanAmount is zero.
				if (goldCoinAmount > 0) {
					String content = String.format(ctx.getString(R.string.dat_f_add_rmb), goldCoinAmount);
					inOutDesc = new SpannableStringBuilder(content);
				} else {
					String jd = ctx.getString(R.string.dat_bean);
					String content = ctx.getString(R.string.dat_d_add_bean, goldBeanAmount, jd);
					inOutDesc = new SpannableStringBuilder(content);
					RelativeSizeSpan rss = new RelativeSizeSpan(0.7f);
					inOutDesc.setSpan(rss, content.indexOf(jd), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else if (activityType == 103) {
				type = String.format(ctx.getString(R.string.dat_many_portrait));
				String content = String.format(ctx.getString(R.string.dat_f_add_rmb), goldCoinAmount);
				inOutDesc = new SpannableStringBuilder(content);
			} else if (activityType == 104) {
				type = String.format(ctx.getString(R.string.dat_first_post));
				String content = String.format(ctx.getString(R.string.dat_f_add_rmb), goldCoinAmount);
				inOutDesc = new SpannableStringBuilder(content);
			} else if (activityType == 204) {
				type = String.format(ctx.getString(R.string.dat_withdrawing));
				String content = String.format(ctx.getString(R.string.dat_f_minus_rmb), goldCoinAmount);
				inOutDesc = new SpannableStringBuilder(content);
			} else if (activityType == 205) {
				type = String.format(ctx.getString(R.string.dat_withdraw_suc));
				String content = String.format(ctx.getString(R.string.dat_f_minus_rmb), goldCoinAmount);
				inOutDesc = new SpannableStringBuilder(content);
			} else if (activityType == 206) {
				type = String.format(ctx.getString(R.string.dat_coin2bean));
				// Joins the coin spent and the beans gained with a slash. For example, coin 5.0
				// and beans 50 give the coin text, "/", then the bean text, while beans alone give
				// no leading slash. The bean part here gets no size span.
				String content = "";
				if (goldCoinAmount > 0) {
					content = String.format(ctx.getString(R.string.dat_f_minus_rmb), goldCoinAmount);
					inOutDesc = new SpannableStringBuilder(content);
				}
				if (goldBeanAmount > 0) {
					content += (TextUtils.isEmpty(content) ? "" : "/")
							+ String.format(ctx.getString(R.string.dat_d_add_bean), goldBeanAmount, ctx.getString(R.string.dat_bean));
				}
				// Rebuilt from the joined text; when both amounts are zero this is an empty
				// builder, which sends control to the fallback below.
				inOutDesc = new SpannableStringBuilder(content);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// TextUtils.isEmpty treats null as empty, so unknown codes, where nothing was assigned,
		// land here as well as branches that produced no text.
		if (TextUtils.isEmpty(inOutDesc) || TextUtils.isEmpty(type)) {
			type = String.format(ctx.getString(R.string.dat_other));
			// Picks the first positive amount in the order coin, beans, payment; for example, coin
			// 0 and beans 20 give the bean change text with a shrunken label. If none is positive,
			// inOutDesc keeps whatever it held, possibly null.
			if (goldCoinAmount > 0) {
				String content = String.format(ctx.getString(R.string.dat_f_change_rmb), goldCoinAmount);
				inOutDesc = new SpannableStringBuilder(content);
			} else if (goldBeanAmount > 0) {
				String jd = ctx.getString(R.string.dat_bean);
				String content = String.format(ctx.getString(R.string.dat_d_change_bean), goldBeanAmount, jd);
				inOutDesc = new SpannableStringBuilder(content);
				RelativeSizeSpan rss = new RelativeSizeSpan(0.7f);
				inOutDesc.setSpan(rss, content.indexOf(jd), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (payAmount > 0) {
				String content = String.format(ctx.getString(R.string.dat_f_change_rmb), (double) payAmount);
				inOutDesc = new SpannableStringBuilder(content);
			}
		}
	}

	public long getRecordId() {
		return recordId;
	}

	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}

	public int getActivityType() {
		return activityType;
	}

	/**
	 * Setters only store the value; type and inOutDesc are not recomputed and keep what was built
	 * in the constructor.
	 */
	public void setActivityType(int activityType) {
		this.activityType = activityType;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getGoldBeanAmount() {
		return goldBeanAmount;
	}

	public void setGoldBeanAmount(int goldBeanAmount) {
		this.goldBeanAmount = goldBeanAmount;
	}

	public double getGoldCoinAmount() {
		return goldCoinAmount;
	}

	public void setGoldCoinAmount(double goldCoinAmount) {
		this.goldCoinAmount = goldCoinAmount;
	}

	public int getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(int payAmount) {
		this.payAmount = payAmount;
	}

	public int getVipDayAmount() {
		return vipDayAmount;
	}

	public void setVipDayAmount(int vipDayAmount) {
		this.vipDayAmount = vipDayAmount;
	}

	public String getRelatedTelNum() {
		return relatedTelNum;
	}

	public void setRelatedTelNum(String relatedTelNum) {
		this.relatedTelNum = relatedTelNum;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * May be null when parsing failed, or when an unrecognized code came with no positive amount.
	 */
	public SpannableStringBuilder getInOutDesc() {
		return inOutDesc;
	}

	public String getType() {
		return type;
	}
	
}
