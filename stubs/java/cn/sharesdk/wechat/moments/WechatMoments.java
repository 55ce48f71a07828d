// Stand-in for ShareSDK (cn.sharesdk), a share service no registry serves: it sends nothing anywhere.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
