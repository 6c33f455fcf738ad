/*
 * Applies a 0 to 1 alpha to an ImageView: view alpha before Jelly Bean, otherwise image alpha
 * scaled to 0 to 255.
 */
package me.imid.common.utils;

import android.os.Build;
import android.widget.ImageView;

public class ImageViewUtils {

	public static void setImageAlpha(ImageView iv, float alpha) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			iv.setAlpha(alpha);
		} else {
			iv.setImageAlpha((int) (255 * alpha));
		}
	}
}
