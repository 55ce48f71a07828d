// Stand-in for ShareSDK (cn.sharesdk), a share service no registry serves: it sends nothing anywhere.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
