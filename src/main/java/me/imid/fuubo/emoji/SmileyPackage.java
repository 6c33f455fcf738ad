/*
 * Describes one smiley package. Gson fills its name, preview icon and version from JSON, and the
 * inherited _id names both its archive (_id.zip) and its folder under SmileyManager.EMOJI_PATH.
 * Instances come from a description entry inside a zip stream, from a JSON file, or from the json
 * column of a database row, and getJson writes them back out with Gson.
 */
package me.imid.fuubo.emoji;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import me.imid.fuubo.type.FuuboType;

public class SmileyPackage extends FuuboType {
	private static final String PACKAGE_DES_FILE = "des.txt";
	
	private String name;
	private String previewIcon;
	private int version;

	public int getVersion() {
		return version;
	}
	
	public String getName() {
		return name;
	}

	public String getPackageFileName() {
		 return _id + ".zip";
	}

	public String getPackageFolderPath() {
		return SmileyManager.EMOJI_PATH + File.separator + _id;
	}
	
	public String getPreviewIcon() {
		// Cached after the first call. A previewIcon read from JSON is kept as it is instead of
		// being replaced by the derived path.
		if (previewIcon == null) {
			previewIcon = SmileyManager.EMOJI_PATH + File.separator + _id
					+ File.separator + "ic_preview.png";
		}
		return previewIcon;
	}

	/**
	 * Reads every entry, and parses each one whose name contains des.txt with Gson from the
	 * current entry; the last such entry wins, and null means there was none. The reader is left
	 * open because closing it would close zis before the remaining entries are read.
	 */
	public static SmileyPackage fromZipInputStream(ZipInputStream zis)
			throws Exception {
		ZipEntry ze;
		SmileyPackage emojiPackage = null;

		while ((ze = zis.getNextEntry()) != null) {
			if (ze.getName().contains(PACKAGE_DES_FILE)) {
				Reader reader = new InputStreamReader(zis);
				emojiPackage = fromReader(reader);
			}

			zis.closeEntry();
		}

		zis.close();

		return emojiPackage;
	}

	private static SmileyPackage fromReader(Reader reader) {
		Gson gson = new Gson();
		return gson.fromJson(reader, SmileyPackage.class);
	}

	public static SmileyPackage fromFile(String path)
			throws FileNotFoundException {
		File file = new File(path);
		Reader reader = new FileReader(file);
		try {
			return fromReader(reader);
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
	}

	public static SmileyPackage fromCursor(Cursor cursor) {
		Gson gson = new Gson();
		return gson.fromJson(
				cursor.getString(cursor.getColumnIndex("json")),
				SmileyPackage.class);
	}
	
	@Override
	public String getJson() {
		Gson gson = new GsonBuilder()
				.setExclusionStrategies(new EmojiExclusionStrategy()).create();
		return gson.toJson(this);
	}

	/**
	 * Skips fields whose declared type is one of these four classes; shouldSkipField never
	 * excludes a field on its own.
	 */
	private static class EmojiExclusionStrategy implements ExclusionStrategy {

		@Override
		public boolean shouldSkipClass(Class<?> clazz) {
			return (clazz == CharSequence.class || clazz == HashMap.class
					|| clazz == Pattern.class || clazz == Bitmap.class);
		}

		@Override
		public boolean shouldSkipField(FieldAttributes field) {
			return false;
		}

	}
}
