// Stand-in for the outside share SDK (ShareSDK): the list of share targets.
package cn.sharesdk.framework;

public class ShareSDK {
	private static final String[] NAMES = { "Wechat", "WechatMoments", "QQ", "SinaWeibo", "Facebook", "Twitter" };

	public static Platform[] getPlatformList() {
		Platform[] list = new Platform[NAMES.length];
		for (int i = 0; i < NAMES.length; i++)
			list[i] = new Platform(NAMES[i]);
		return list;
	}
}
