package cn.smssdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for MobTech SMSSDK (a verification service). It sends no SMS and places no call: the
 * code it "sends" is kept here and printed, and submitVerificationCode
 * checks against it, so a wrong code fails through the app's EventHandler as with the real
 * service. Events are delivered at once on the calling thread: 2 get code (data Boolean.FALSE, not
 * smart-verified), 8 voice code, 3 submit code; result -1 is complete, 0 is an error whose data is a
 * Throwable with the message {"status":..,"detail":..}.
 */
public class SMSSDK {
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int EVENT_GET_VOICE_VERIFICATION_CODE = 8;
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Random random = new Random();

	public static synchronized void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static synchronized void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	public static void getVerificationCode(String country, String phone) {
		newCode(country, phone);
		deliver(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
	}

	/** The voice call reads out the code already sent, or a new one. */
	public static void getVoiceVerifyCode(String country, String phone) {
		synchronized (SMSSDK.class) {
			if (!codes.containsKey(country + " " + phone)) {
				newCode(country, phone);
			}
		}
		deliver(EVENT_GET_VOICE_VERIFICATION_CODE, RESULT_COMPLETE, null);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		String sent;
		synchronized (SMSSDK.class) {
			sent = codes.get(country + " " + phone);
		}
		if (sent != null && sent.equals(code)) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("country", country);
			data.put("phone", phone);
			deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
		} else {
			deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
					new Throwable("{\"status\":468,\"detail\":\"wrong verification code\"}"));
		}
	}

	private static synchronized void newCode(String country, String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(country + " " + phone, code);
		System.out.println("stand-in SMSSDK code to +" + country + phone + ": " + code);
	}

	private static void deliver(int event, int result, Object data) {
		List<EventHandler> copy;
		synchronized (SMSSDK.class) {
			copy = new ArrayList<EventHandler>(handlers);
		}
		for (EventHandler handler : copy) {
			handler.afterEvent(event, result, data);
		}
	}
}
