/*
 * Routes push messages to listeners by type through one process-wide instance. Listeners are kept
 * in a map from PushType to a list, created on the first register for that type. dispatch converts
 * the message's integer type back to a PushType and calls each listener for it in registration
 * order. Registering the same listener twice adds it twice, and one unregister removes only one
 * entry.
 */
package com.zalmetec.sunny.module.push.dispatcher;

import com.zalmetec.sunny.module.push.model.PushListener;
import com.zalmetec.sunny.module.push.model.PushMessage;
import com.zalmetec.sunny.module.push.model.PushType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推送分发
 */
public class PushDispatcher {
	private Map<PushType, List<PushListener>> listeners = new HashMap<PushType, List<PushListener>>();
	private static PushDispatcher instance;

	private PushDispatcher() {

	}

	public static PushDispatcher getInstance() {
		synchronized (PushDispatcher.class) {
			if (instance == null) {
				instance = new PushDispatcher();
			}

			return instance;
		}
	}

	public void dispatch(PushMessage message) {
		PushType pushType = PushType.fromCode(message.getType());
		if (listeners.get(pushType) != null) {
			for (PushListener listener : listeners.get(pushType)) {
				listener.onPush(pushType, message);
			}
		}
	}

	public void register(PushType type, PushListener listener) {
		if (listeners.get(type) == null) {
			listeners.put(type, new ArrayList<PushListener>());
		}
		listeners.get(type).add(listener);
	}

	public void unregister(PushType type, PushListener listener) {
		if (listeners.get(type) != null) {
			listeners.get(type).remove(listener);
		}
	}
}
