package me.imid.fuubo.emoji;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import me.imid.fuubo.type.FuuboType;

/**
 * One smiley of the current package: its image file, the text it stands for (e.g. "[哈哈]") and
 * how often it was picked. Ordered by use count.
 */
public class Smiley extends FuuboType implements Comparable<Smiley> {

    private String mFileName;
    private String mSmileyString;
    private int mUsedCount;
    private Bitmap mBitmap;

    public Smiley(String fileName, String smileyString) {
        mFileName = fileName;
        mSmileyString = smileyString;
    }

    /**
     * Reads a row of SmileyDataHelper.SmileyDBInfo.TABLE.
     */
    public static Smiley fromCursor(Cursor cursor) {
        Smiley smiley = new Smiley(cursor.getString(cursor.getColumnIndex("file_name")),
                cursor.getString(cursor.getColumnIndex("smiley_string")));
        smiley._id = cursor.getLong(cursor.getColumnIndex("_id"));
        smiley.mUsedCount = cursor.getInt(cursor.getColumnIndex("used_count"));
        return smiley;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getSmileyString() {
        return mSmileyString;
    }

    public int getUsedCount() {
        return mUsedCount;
    }

    public void increaseUsedCount() {
        mUsedCount++;
    }

    /**
     * Decoded once from the extracted package: <package folder>/smileys/<file name>. Before any
     * package is selected the built-in package 1 is used. Null when the file is missing.
     */
    public Bitmap getBitmap() {
        if (mBitmap == null) {
            SmileyPackage curPackage = SmileyManager.getCurPackage();
            String folder = curPackage != null ? curPackage.getPackageFolderPath()
                    : SmileyManager.EMOJI_PATH + File.separator + 1;
            mBitmap = BitmapFactory.decodeFile(folder + File.separator
                    + SmileyManager.SMILEY_FOLDER_NAME + File.separator + mFileName);
        }
        return mBitmap;
    }

    @Override
    public int compareTo(Smiley another) {
        return mUsedCount < another.mUsedCount ? -1 : (mUsedCount == another.mUsedCount ? 0 : 1);
    }
}
