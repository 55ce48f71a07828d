// Stand-in for ShareSDK (cn.sharesdk), a share service no registry serves: it sends nothing anywhere.
package cn.sharesdk.tencent.qq;

public class QQ {
	public static final String NAME = "QQ";
}
