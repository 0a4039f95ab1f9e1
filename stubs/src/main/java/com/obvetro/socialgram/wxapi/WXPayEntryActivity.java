package com.obvetro.socialgram.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the payment SDK's pay screen (Ping++ through WeChat Pay), which the money screens
 * start with the charge in the extra "com.pingplusplus.android.PaymentActivity.CHARGE". It takes
 * no payment: it answers at once with pay_result "fail" (unpaid). Only a test's own call to
 * setNextResult may make the next answer another one, such as "success".
 */
public class WXPayEntryActivity extends Activity {
	private static String nextResult;

	/** For tests only: the pay_result of the next payment. */
	public static synchronized void setNextResult(String payResult) {
		nextResult = payResult;
	}

	private static synchronized String takeResult() {
		String result = nextResult;
		nextResult = null;
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result = takeResult();
		Intent data = new Intent();
		if (result == null) {
			data.putExtra("pay_result", "fail");
			data.putExtra("error_msg", "payment_unavailable");
			data.putExtra("extra_msg", "no payment service");
		} else {
			data.putExtra("pay_result", result);
			data.putExtra("error_msg", "");
			data.putExtra("extra_msg", "");
		}
		setResult(RESULT_OK, data);
		finish();
	}
}
