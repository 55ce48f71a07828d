// Stand-in for ShareSDK (cn.sharesdk), a share service no registry serves: it sends nothing anywhere.
// show() hands the platform and its share params to the customize callback, as the real service does
// before sending, and records the share in the log under the tag "ShareSDK".
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {
	private String title;
	private String text;
	private String url;
	private String platform;
	private ShareContentCustomizeCallback callback;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Overwrites setUrl's value, unlike the real class, which keeps the title link separate.
	 */
	public void setTitleUrl(String titleUrl) {
		this.url = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		Platform.ShareParams params = new Platform.ShareParams();
		if (callback != null) {
			callback.onShare(new Platform(platform), params);
		}
		Log.i("ShareSDK", "share to " + platform + ": " + title + " | " + text + " | " + url
				+ (params.getImageData() != null ? " | with image" : ""));
	}
}
