package cn.smssdk;

/** Stand-in for MobTech SMSSDK's event callback. */
public abstract class EventHandler {
	public void afterEvent(int event, int result, Object data) {
	}
}
