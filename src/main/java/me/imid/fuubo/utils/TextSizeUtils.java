/*
 * Scales a TextView's text by a percentage. The first size it sees is stored in a view tag, so
 * repeated calls scale from that original size instead of compounding.
 */
package me.imid.fuubo.utils;

import android.util.TypedValue;
import android.widget.TextView;

import me.imid.common.utils.PreferenceUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;

public class TextSizeUtils {

	public static void changeTextSize(TextView tv) {

		// The default of 100 leaves the size unchanged.
		int degree = PreferenceUtils.getPrefInt(
				AppData.getString(R.string.pref_key_textscale), 100
		);

		changeTextSize(tv, degree);

	}

	public static void changeTextSize(TextView tv, int degree) {

		// The resource id R.string.app_name is used here only as a tag key.
		Object originSize = tv.getTag(R.string.app_name);
		float originalSizeSp = getTextSize(tv, originSize);

		// getTextSize returns pixels, which is why PX is the unit. For example, 30px at degree 120
		// becomes 36px.
		float newSizeSp = originalSizeSp * (Float.valueOf(degree) / 100.0f);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSizeSp);

	}

	private static float getTextSize(TextView tv, Object originSize) {
		
		float originalSizeSp;

		if (originSize != null) {
			originalSizeSp = (Float) originSize;
		} else {
			originalSizeSp = tv.getTextSize();
			tv.setTag(R.string.app_name, originalSizeSp);
		}
		return originalSizeSp;
	}

}
