// Stand-in for ShareSDK (cn.sharesdk), a share service no registry serves: it sends nothing anywhere.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

public class Platform {
	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static class ShareParams {
		private Bitmap imageData;

		public void setImageData(Bitmap imageData) {
			this.imageData = imageData;
		}

		public Bitmap getImageData() {
			return imageData;
		}
	}
}
