/*
 * Requests are handled on daemon pool threads, but they reach the Backend one at a time, because
 * route is called while holding the backend's lock. The first path segment picks the endpoint, and
 * an unknown segment answers code 10006. Any parse failure along the way, such as a missing path
 * segment or a non-numeric id, answers code 10004 with the exception in msg. Calling stop before
 * start does nothing.
 */
package com.obvetro.socialgram.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the app's backend HTTP API (the paths under {@code interfacedomain}): parses each
 * request (path segments, query, JSON body, the {@code SGId} header) and hands it to the
 * {@link Backend} method of its endpoint. Every answer is HTTP 200 with the JSON envelope, as the
 * client treats any other status as a network error.
 */
class ApiServer {

	/** Threads that do not keep the JVM alive. */
	static final ThreadFactory DAEMON = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "stand-in-http");
			thread.setDaemon(true);
			return thread;
		}
	};

	private final Backend backend;
	private HttpServer server;

	ApiServer(Backend backend) {
		this.backend = backend;
	}

	int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(DAEMON));
		server.start();
		return server.getAddress().getPort();
	}

	void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		JSONObject answer;
		try {
			String raw = new String(MediaHost.read(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
			String[] p = ex.getRequestURI().getPath().substring(1).split("/");
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String id = ex.getRequestHeaders().getFirst("SGId");
			long caller = id == null ? -1 : Long.parseLong(id.trim());
			boolean post = ex.getRequestMethod().equals("POST");
			synchronized (backend) {
				answer = route(p, q, post, raw, caller);
			}
		} catch (Exception e) {
			answer = Backend.fail("10004");
			Backend.put(answer, "msg", "parameter error: " + e);
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	private JSONObject route(String[] p, Map<String, String> q, boolean post, String raw, long caller) throws Exception {
		Backend b = backend;
		JSONObject body = raw.startsWith("{") ? new JSONObject(raw) : new JSONObject();
		switch (p[0]) {
			case "getClientParamList":
				return b.clientParams();
			case "getLastestAndroidVersion":
				return b.latestVersion(q.get("clientVersion"));
			case "adDefListByType":
				return b.ads(p[1]);
			case "usefulWordList":
				return b.words();
			case "token":
				return b.uploadToken();
			case "checkTelNum":
				return b.checkTelNum(p[1], q.get("countryCode"));
			case "getVerifyCode":
				return b.sendVerifyCode(p[2], q.get("countryCode"));
			case "verifySMSCode":
				return b.verifySmsCode(body);
			case "signUp":
				return b.signUp(body);
			case "signInWithTelNum":
				return b.signIn(body);
			case "signInWithVerifyCode":
				return b.signInWithCode(body);
			case "validToken":
				return b.validToken(body);
			case "resetPassword":
				return b.resetPassword(body);
			case "updatePassword":
				return b.updatePassword(body, caller);
			case "updateTelNum":
				return b.updateTelNum(body);
			case "account":
				return b.account(Long.parseLong(p[1]));
			case "updateUserInfo":
				return b.updateUserInfo(body, caller);
			case "userInfo":
				return b.userInfo(Long.parseLong(p[1]), Long.parseLong(p[2]));
			case "moment":
				return moment(p, post, body, caller);
			case "momentInfo":
				return b.momentDetail(p[2], Long.parseLong(p[3]));
			case "privateMoment":
				return b.privateMoments(Long.parseLong(p[1]), Integer.parseInt(p[2]));
			case "recommendMoment":
				return b.recommendMoments(Long.parseLong(p[1]), Integer.parseInt(p[2]));
			case "queryRecommend":
				return b.queryRecommend(q);
			case "queryMoments":
				return b.queryMoments(q.get("keyword"), Long.parseLong(q.get("userId")), Integer.parseInt(q.get("page")));
			case "momentRemove":
				return b.removeMoment(p[1], Long.parseLong(p[2]));
			case "publicToPrivate":
				return b.setPublic(body, 0, caller);
			case "privateToPublic":
				return b.setPublic(body, 1, caller);
			case "playTour":
				return b.playTour(body, caller);
			case "comment":
				return post ? b.comment(body, caller) : b.comments(p[1], Long.parseLong(p[2]), Integer.parseInt(p[3]));
			case "subComment":
				return b.subComments(q);
			case "commentRemove":
				return b.removeComment(p[1], Long.parseLong(p[2]), Long.parseLong(p[4]));
			case "likeMoment":
				return b.likeComment(Long.parseLong(q.get("commentId")), Long.parseLong(q.get("userId")), true);
			case "disLikeMoment":
				return b.likeComment(Long.parseLong(q.get("commentId")), Long.parseLong(q.get("userId")), false);
			case "slide":
				return b.slide(body);
			case "removeLike":
				return b.removeLike(body);
			case "friendList":
				return b.friendList(Long.parseLong(p[1]), Long.parseLong(p[2]));
			case "likeMeList":
				return b.likeMeList(Long.parseLong(p[1]), Integer.parseInt(p[2]));
			case "myLikeList":
				return b.myLikeList(Long.parseLong(p[1]), Integer.parseInt(p[2]));
			case "pullIntoBlackList":
				return b.blacklist(body, true);
			case "removeFromBlackList":
				return b.blacklist(body, false);
			case "myBlackList":
				return b.blacklistOf(Long.parseLong(p[1]), Integer.parseInt(p[2]));
			case "accusation":
				return b.report(body);
			case "queryUserNearly":
				return b.nearby(body, caller);
			case "queryUserHeadImageUpdatedUsers":
				return b.headUpdated(body, caller);
			case "queryUser":
				return b.queryUser(q);
			case "giftList":
				return b.gifts();
			case "sendGift":
				return b.sendGift(body, caller);
			case "giftsRecord":
				return b.giftsRecord(Long.parseLong(p[1]), Integer.parseInt(p[2]));
			case "getSellPackages":
				return b.sellPackages(p.length > 1 && p[1].equals("gold"));
			case "payRequire":
				return b.payRequire(body, caller);
			case "setOrderStatusFailed":
				return b.orderFailed(body);
			case "accountRecord":
				return b.accountRecord(body, caller);
			case "withdrawRecord":
				return b.withdrawRecord(Long.parseLong(p[1]), Integer.parseInt(p[2]));
			case "withdraw":
				return b.withdraw(body, caller);
			case "updateUserAlipay":
				return b.updateAlipay(body, caller);
			case "getGoldActivity":
				return b.goldActivity(Integer.parseInt(p[1]), Long.parseLong(p[2]));
			case "hongbao":
				return b.hongbao(Long.parseLong(q.get("userId")));
			case "queryInvitedData":
				return b.invitedData(Long.parseLong(q.get("userId")));
			case "getAnswersByUserId":
				return b.answers(Long.parseLong(q.get("userId")), caller);
			case "submitAnswers":
				return b.submitAnswers(new JSONArray(raw));
			case "levelList":
				return b.levelList();
			case "experienceValues":
				return b.experienceValues();
			case "newMsg":
				return b.newMsg(Long.parseLong(p[1]));
			case "clearNewMsg":
				return b.clearNewMsg(Long.parseLong(p[1]), p[2]);
			case "newMomentMsg":
				return b.newMomentMsg(Long.parseLong(p[1]), p[2]);
			case "userPrivacy":
				return post ? b.setPrivacy(body) : b.privacy(Long.parseLong(p[1]));
			case "userPushSetting":
				return post ? b.setPushSetting(body) : b.pushSetting(Long.parseLong(p[1]));
			default:
				return Backend.fail("10006");
		}
	}

	/** POST moment publishes; moment/friend, moment/liked and moment/like; moment/{id}/... */
	private JSONObject moment(String[] p, boolean post, JSONObject body, long caller) {
		Backend b = backend;
		if (p.length == 1) {
			return post ? b.publishMoment(body, caller) : Backend.fail("10007");
		}
		switch (p[1]) {
			case "friend":
				return b.friendMoments(Long.parseLong(p[2]), Integer.parseInt(p[3]));
			case "liked":
				return b.likedMoments(Long.parseLong(p[2]), Integer.parseInt(p[3]));
			case "like":
				return b.likeMoment(Long.parseLong(p[2]), p[3], Integer.parseInt(p[5]));
			default:
				// moment/{momentId}/{me}/{type} is the detail, moment/{userId}/{me}/{seen} that user's list
				return b.isMoment(p[1]) ? b.momentDetail(p[1], Long.parseLong(p[2]))
						: b.userMoments(Long.parseLong(p[1]), Long.parseLong(p[2]), Integer.parseInt(p[3]));
		}
	}

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int at = pair.indexOf('=');
				if (at > 0) {
					q.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
				}
			}
		}
		return q;
	}
}
