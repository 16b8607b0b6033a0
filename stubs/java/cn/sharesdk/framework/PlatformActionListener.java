// Stand-in for the outside share SDK (ShareSDK): the members this app calls.
package cn.sharesdk.framework;

import java.util.HashMap;

/** Outcome of a platform action; called on the SDK's worker thread. */
public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
