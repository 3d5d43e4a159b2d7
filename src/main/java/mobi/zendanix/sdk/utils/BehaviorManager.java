/*
 * Singleton that hands out increasing sequence numbers and keeps the list of behaviours in
 * progress; every method that touches the counter or the list is synchronized.
 */
package mobi.zendanix.sdk.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 行为管理：一个行为是一个后台任务（序号、类型、数据、回调），执行中的行为保存在这里
 */
public class BehaviorManager {
	private static BehaviorManager instance = null;
	private int sequence = 0;
	private final List<Behavior> behaviors = new ArrayList<Behavior>();

	public static synchronized BehaviorManager getInstance() {
		if (instance == null)
			instance = new BehaviorManager();
		return instance;
	}

	public synchronized int getSequence() {
		// Pre-increment, so the first number handed out is 1.
		return ++sequence;
	}

	public synchronized void appendBehavior(Behavior b) {
		behaviors.add(b);
	}

	/**
	 * Package-private; AsyncTaskManager calls it on the main thread when a behaviour ends.
	 */
	synchronized void removeBehavior(Behavior b) {
		behaviors.remove(b);
	}

	/**
	 * Inner and non-static, so instances are created through a manager, as manager.new Behavior().
	 */
	public class Behavior {
		public int seq;
		public int type;
		public Object[] data;
		BehaviorCallBack callBack;

		public void setCallBack(BehaviorCallBack callBack) {
			this.callBack = callBack;
		}
	}

	public interface BehaviorCallBack {
		void onStart(Behavior b);

		void onFinished(Behavior b);

		void onFailed(Behavior b, int errNo);

		/** 进度 0~100 */
		void onInfo(Behavior b, int progress);
	}
}
