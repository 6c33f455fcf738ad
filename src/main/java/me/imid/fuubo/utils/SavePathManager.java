/*
 * Builds storage paths under the external storage root from a folder name the user sets in
 * preferences. The folder name defaults to "Fuubo", and the download, camera and snapshot folders
 * each sit beneath it.
 */
package me.imid.fuubo.utils;

import android.os.Environment;

import me.imid.common.data.AppData;
import me.imid.common.utils.PreferenceUtils;
import me.imid.fuubo.R;

public class SavePathManager {


	private static final String PATH_SNAPSHOT = "/snapshot";

	private static final String PATH_DOWNLOAD_IMAGE = "/download";

	private static final String PATH_CAMERA = "/camera";


	public static String getDownLoadImagePath() {

		return getSettingPath() + PATH_DOWNLOAD_IMAGE;

	}

	public static String getDownloadImageFilePath(final String fileName) {

		// No separator check is made, so fileName should not start with a slash.
		return getDownLoadImagePath() + "/" + fileName;

	}

	public static String getCameraPath() {

		return getSettingPath() + PATH_CAMERA;

	}

	public static String getSnapshotPath() {

		return getSettingPath() + PATH_SNAPSHOT;

	}

	public static String getSettingPath() {

		return Environment.getExternalStorageDirectory() + "/" + PreferenceUtils
				.getPrefString(AppData.getContext()
						.getString(R.string.pref_key_savepath), "Fuubo");

	}

}
