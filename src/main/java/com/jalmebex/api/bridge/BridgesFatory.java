package com.jalmebex.api.bridge;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared services registered by name at start (BaseApplication) and looked up by the request classes.
 */
public class BridgesFatory {
	private static Map<String, Object> bridges = new HashMap<>();

	public static void registerBridge(String name, Object bridge) {
		bridges.put(name, bridge);
	}

	/** The service registered under name, or null. */
	public static Object getBridge(String name) {
		return bridges.get(name);
	}
}
