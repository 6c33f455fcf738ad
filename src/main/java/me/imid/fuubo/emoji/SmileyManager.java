/*
 * Holds the app-wide smiley state in static fields and turns text containing smiley codes into
 * spannable text with inline images. loadCurPackage must run first: it reads the smiley list from
 * SmileyDataHelper, indexes it by code string in smileyMap and compiles one alternation regex from
 * that same list. getSmileySpannableBuilder, setText and getSmileySpannable then read pattern and
 * smileyMap, so calling them earlier dereferences a null pattern. Package installation is
 * separate: updatePackage deletes the package folder, reads metadata from the bundled asset
 * archive, extracts it under EMOJI_PATH and records the result in sCurPackage and the database.
 */
package me.imid.fuubo.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.FileUtils;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.dao.SmileyDataHelper;
import me.imid.fuubo.dao.SmileyPackageDataHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmileyManager {
    /**
     * Root folder for extracted packages, under AppData.FUUBO_DIR; SmileyPackage builds each
     * package folder path and preview icon path beneath it.
     */
    public static final String EMOJI_PATH = AppData.FUUBO_DIR + File.separator + "emoji_packages";

    public static String DEFAULT_PACKAGE_FOLDER_NAME = "defalt_smiley_package";

    public static String DEFAULT_PACKAGE_NAME = "default";

    public static String SMILEY_FOLDER_NAME = "smileys";
    private static final String SMILEY_DES_FILE_NAME = "smiley_des.txt";

    /**
     * Single compiled alternation of every known smiley string. buildPattern builds it once and
     * never rebuilds it, so smileys added to smileyList afterwards are not matched.
     */
    private static Pattern pattern;

    /**
     * Extra pixels added to the text size when sizing smiley images. The 7.5 is converted from a
     * dimension to pixels once, at class load.
     */
    private static final float EMOJI_OFFSET = CommonUtils.convertDimenToPix(7.5f);

    /**
     * Set by updatePackage and returned by getCurPackage. It stays null until an update completes,
     * and it becomes null after an update of any archive other than the built-in one.
     */
    public static SmileyPackage sCurPackage;
    public static String sCurPackageName = DEFAULT_PACKAGE_NAME;
    /**
     * smileyList and smileyMap are filled together by loadCurPackage and are null until then.
     * smileyMap maps each smiley string to its Smiley so that a regex match can be looked up
     * directly; if two entries share a string, the later list entry wins.
     */
    private static ArrayList<Smiley> smileyList;
    private static HashMap<String, Smiley> smileyMap;
    /**
     * Asset name of the bundled archive. It equals getPackageFileName for a package whose _id is
     * 1, and readPackage and unZipPackage compare against it to recognize the built-in package.
     */
    public static final String DEFAULT_PACKAGE_FILE_NAME = "1" + ".zip"; //默认表情路径
    public static final String KEY_SELECTED_SMILEY_PACKAGE = "key_selected_smiley_package";

    public static SmileyPackage getCurPackage() {
        return sCurPackage;
    }

    /**
     * Sorts the shared list in place into reverse natural order of Smiley and returns that same
     * list, so callers see and can change the cached state. Requires loadCurPackage to have run,
     * otherwise smileyList is null. The sort does not affect pattern, which keeps the list order
     * it was built with.
     */
    public static ArrayList<Smiley> getSmileyList() {
        Collections.sort(smileyList, Collections.reverseOrder());

        return smileyList;
    }

    public static void saveCurPackage() {
        if (sCurPackage != null) {
        }
    }

    /**
     * Loads at most once per process: the null check on smileyList turns later calls into no-ops,
     * so changes to the database are not reread.
     */
    public static void loadCurPackage() {
        if (smileyList == null) {
            SmileyDataHelper dataHelper = new SmileyDataHelper();
            smileyList = dataHelper.getSmileyList();
            smileyMap = new HashMap<String, Smiley>();

            for (Smiley smiley : smileyList) {
                smileyMap.put(smiley.getSmileyString(), smiley);
            }

            // Must come after smileyList is filled, because the regex alternatives are taken from
            // it.
            buildPattern();
        }
    }

    /**
     * Builds "(" + quoted strings joined by "|" + ")". For the strings [a] and [b], the loop
     * yields "(\Q[a]\E|\Q[b]\E|"; the substring drops the trailing bar, and ")" closes the group.
     * Pattern.quote keeps brackets and other regex characters literal. When several alternatives
     * match at the same text position, the one earlier in list order wins.
     */
    private static void buildPattern() {
        if (pattern == null) {
            StringBuilder sb = new StringBuilder();
            sb.append('(');
            for (Smiley smiley : smileyList) {
                sb.append(Pattern.quote(smiley.getSmileyString()));
                sb.append('|');
            }
            pattern = Pattern.compile(sb.substring(0, sb.length() - 1) + ")");
        }
    }

    /**
     * Order matters: the old folder is deleted first, then the metadata is read, then the archive
     * is extracted over EMOJI_PATH and the package stored as installed. Only the built-in archive
     * name is handled. For any other name the folder is still deleted, nothing is extracted, and
     * sCurPackage ends up null.
     */
    public static void updatePackage(SmileyPackage emojiPackage) throws Exception {
        String packageFileName = emojiPackage.getPackageFileName();
        // The boolean result of the delete is ignored, so a failed delete does not stop the
        // update.
        deletePackage(emojiPackage);
        // Metadata comes from the bundled asset rather than from the folder just deleted, so the
        // deletion does not affect what is read.
        SmileyPackage newPackage = readPackage(packageFileName);
        unZipPackage(packageFileName);

        sCurPackage = newPackage;
        // If reading or extraction throws, the exception propagates before this point, and both
        // sCurPackage and the database keep their previous state.
        new SmileyPackageDataHelper().insert(newPackage);
    }

    /**
     * Opens the asset archive and hands it to SmileyPackage.fromZipInputStream, which scans the
     * entries for the description file and closes the stream. Returns null for any other file
     * name, and also when the archive has no description entry.
     */
    public static SmileyPackage readPackage(String packageFileName) throws Exception {
        SmileyPackage defaultPackage = null;

        if (packageFileName.equals(DEFAULT_PACKAGE_FILE_NAME)) {
            // No close is needed here, because fromZipInputStream closes this stream after the
            // last entry.
            ZipInputStream zipInputStream = new ZipInputStream(AppData.getContext().getAssets().open(DEFAULT_PACKAGE_FILE_NAME));
            defaultPackage = SmileyPackage.fromZipInputStream(zipInputStream);
        }

        return defaultPackage;
    }


    /**
     * Parses the embedded JSON into Smiley objects in array order, building each one from its
     * fileName and smileyString. Text before the first "{" is cut off; the embedded string already
     * starts with one, so nothing is removed. A JSONException is printed, and the list built so
     * far is returned, so a bad entry truncates the result rather than failing the call.
     */
    public static ArrayList<Smiley> getSmileyDesData() {
        ArrayList<Smiley> list = new ArrayList<Smiley>();

        try {
            String json = getBuiltInSmileysJson();
            json = json.substring(json.indexOf("{"));

            JSONObject jobj = new JSONObject(json);
            JSONArray jArr = jobj.getJSONArray("smileyList");
            int size = jArr.length();

            for (int i = 0; i < size; i++) {
                JSONObject j_obj = jArr.getJSONObject(i);
                // A missing fileName or smileyString key throws JSONException, which the catch
                // below handles.
                Smiley smiley = new Smiley(j_obj.getString("fileName"),j_obj.getString("smileyString"));
                list.add(smiley);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Fixed JSON object whose smileyList array pairs each image file name with the bracketed code
     * string that stands for it in text.
     */
    private static String getBuiltInSmileysJson() {
        String json = "{\n" +
                "    \"smileyList\": [\n" +
                "        {\n" +
                "            \"fileName\": \"e1.png\",\n" +
                "            \"smileyString\": \"[爱你]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e2.png\",\n" +
                "            \"smileyString\": \"[抱抱]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e3.png\",\n" +
                "            \"smileyString\": \"[悲伤]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e4.png\",\n" +
                "            \"smileyString\": \"[鄙视]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e5.png\",\n" +
                "            \"smileyString\": \"[闭嘴]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e6.png\",\n" +
                "            \"smileyString\": \"[馋嘴]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e7.png\",\n" +
                "            \"smileyString\": \"[吃惊]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e8.png\",\n" +
                "            \"smileyString\": \"[打哈欠]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e9.png\",\n" +
                "            \"smileyString\": \"[鼓掌]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e10.png\",\n" +
                "            \"smileyString\": \"[哈哈]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e11.png\",\n" +
                "            \"smileyString\": \"[害羞]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e12.png\",\n" +
                "            \"smileyString\": \"[汗]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e13.png\",\n" +
                "            \"smileyString\": \"[呵呵]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e14.png\",\n" +
                "            \"smileyString\": \"[黑线]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e15.png\",\n" +
                "            \"smileyString\": \"[哼]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e16.png\",\n" +
                "            \"smileyString\": \"[可爱]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e17.png\",\n" +
                "            \"smileyString\": \"[可怜]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e18.png\",\n" +
                "            \"smileyString\": \"[挖鼻屎]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e19.png\",\n" +
                "            \"smileyString\": \"[泪]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e20.png\",\n" +
                "            \"smileyString\": \"[酷]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e21.png\",\n" +
                "            \"smileyString\": \"[懒得理你]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e22.png\",\n" +
                "            \"smileyString\": \"[钱]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e23.png\",\n" +
                "            \"smileyString\": \"[亲亲]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e24.png\",\n" +
                "            \"smileyString\": \"[花心]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e25.png\",\n" +
                "            \"smileyString\": \"[失望]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e26.png\",\n" +
                "            \"smileyString\": \"[书呆子]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e27.png\",\n" +
                "            \"smileyString\": \"[衰]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e28.png\",\n" +
                "            \"smileyString\": \"[睡觉]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e29.png\",\n" +
                "            \"smileyString\": \"[偷笑]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e30.png\",\n" +
                "            \"smileyString\": \"[吐]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e31.png\",\n" +
                "            \"smileyString\": \"[委屈]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e32.png\",\n" +
                "            \"smileyString\": \"[嘻嘻]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e33.png\",\n" +
                "            \"smileyString\": \"[嘘]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e34.png\",\n" +
                "            \"smileyString\": \"[疑问]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e35.png\",\n" +
                "            \"smileyString\": \"[阴险]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e36.png\",\n" +
                "            \"smileyString\": \"[右哼哼]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e37.png\",\n" +
                "            \"smileyString\": \"[左哼哼]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e38.png\",\n" +
                "            \"smileyString\": \"[晕]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e39.png\",\n" +
                "            \"smileyString\": \"[抓狂]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e40.png\",\n" +
                "            \"smileyString\": \"[怒]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e41.png\",\n" +
                "            \"smileyString\": \"[拜拜]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e42.png\",\n" +
                "            \"smileyString\": \"[思考]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e43.png\",\n" +
                "            \"smileyString\": \"[怒骂]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e44.png\",\n" +
                "            \"smileyString\": \"[囧]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e45.png\",\n" +
                "            \"smileyString\": \"[困]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e46.png\",\n" +
                "            \"smileyString\": \"[愤怒]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e47.png\",\n" +
                "            \"smileyString\": \"[感冒]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e48.png\",\n" +
                "            \"smileyString\": \"[生病]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e49.png\",\n" +
                "            \"smileyString\": \"[挤眼]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e50.png\",\n" +
                "            \"smileyString\": \"[奥特曼]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e51.png\",\n" +
                "            \"smileyString\": \"[good]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e52.png\",\n" +
                "            \"smileyString\": \"[弱]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e53.png\",\n" +
                "            \"smileyString\": \"[ok]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e54.png\",\n" +
                "            \"smileyString\": \"[耶]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e55.png\",\n" +
                "            \"smileyString\": \"[来]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e56.png\",\n" +
                "            \"smileyString\": \"[不要]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e57.png\",\n" +
                "            \"smileyString\": \"[赞]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e58.png\",\n" +
                "            \"smileyString\": \"[熊猫]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e59.png\",\n" +
                "            \"smileyString\": \"[兔子]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e60.png\",\n" +
                "            \"smileyString\": \"[猪头]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e62.png\",\n" +
                "            \"smileyString\": \"[心]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e63.png\",\n" +
                "            \"smileyString\": \"[伤心]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e64.png\",\n" +
                "            \"smileyString\": \"[蜡烛]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e65.png\",\n" +
                "            \"smileyString\": \"[威武]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e66.png\",\n" +
                "            \"smileyString\": \"[蛋糕]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e67.png\",\n" +
                "            \"smileyString\": \"[礼物]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e68.png\",\n" +
                "            \"smileyString\": \"[围观]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e69.png\",\n" +
                "            \"smileyString\": \"[钟]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e70.png\",\n" +
                "            \"smileyString\": \"[太阳]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e71.png\",\n" +
                "            \"smileyString\": \"[月亮]\"\n" +
                "        },\n" +
                "\t\t{\n" +
                "            \"fileName\": \"e72.png\",\n" +
                "            \"smileyString\": \"[右边亮了]\"\n" +
                "        },\n" +
                "\t\t{\n" +
                "            \"fileName\": \"e73.png\",\n" +
                "            \"smileyString\": \"[得意地笑]\"\n" +
                "        },\n" +
                "\t\t{\n" +
                "            \"fileName\": \"e74.png\",\n" +
                "            \"smileyString\": \"[求关注]\"\n" +
                "        },\n" +
                "\t\t{\n" +
                "            \"fileName\": \"e75.png\",\n" +
                "            \"smileyString\": \"[偷乐]\"\n" +
                "        },\n" +
                "\t\t{\n" +
                "            \"fileName\": \"e76.png\",\n" +
                "            \"smileyString\": \"[笑哈哈]\"\n" +
                "        },\n" +
                "\t\t{\n" +
                "            \"fileName\": \"e77.png\",\n" +
                "            \"smileyString\": \"[转发]\"\n" +
                "        },\n" +
                "\t\t{\n" +
                "            \"fileName\": \"e78.png\",\n" +
                "            \"smileyString\": \"[浮云]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e79.png\",\n" +
                "            \"smileyString\": \"[doge]\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"fileName\": \"e80.png\",\n" +
                "            \"smileyString\": \"[喵喵]\"\n" +
                "        }\n" +
                "    ]\n" +
                "}\n";
        return json;
    }

    /**
     * Builds the folder path EMOJI_PATH/_id and returns whatever FileUtils.deleteFolder reports.
     */
    public static boolean deletePackage(SmileyPackage emojiPackage) {
        File packageFolder = new File(emojiPackage.getPackageFolderPath() + File.separator);
        return FileUtils.deleteFolder(packageFolder);
    }

    /**
     * Extracts the bundled asset archive into EMOJI_PATH. Any other name does nothing, so no
     * folder is created for it.
     */
    public static void unZipPackage(String packageFileName) throws Exception {
        if (packageFileName.equals(DEFAULT_PACKAGE_FILE_NAME)) {
            FileUtils.ZipUtils.decompress(AppData.getContext().getAssets().open(DEFAULT_PACKAGE_FILE_NAME), EMOJI_PATH);
        }
    }

    /**
     * Renders src with smiley images at the view's text size. A null or empty src returns before
     * setText, so the view keeps its previous text.
     */
    public static void setText(TextView tv, CharSequence src) {
        if (!TextUtils.isEmpty(src)) {
            // getTextSize is in pixels, which matches the pixel offset the builder adds to it.
            CharSequence spannableStr = getSmileySpannableBuilder(tv.getContext(), src == null ? "" : src, tv.getTextSize());
            tv.setText(spannableStr);
        }
    }

    /**
     * Same as getSmileySpannableBuilder, except that resources come from the application context
     * in AppData.
     */
    public static CharSequence getSmileySpannable(CharSequence src, float textSize) {
        return getSmileySpannableBuilder(AppData.getContext(), src, textSize);
    }

    /**
     * Copies src into a builder. For each non-overlapping pattern match, scanned left to right, it
     * covers the matched code with an image span; the characters stay in the text and only their
     * drawing changes.
     */
    public static SpannableStringBuilder getSmileySpannableBuilder(Context context, CharSequence src, float textSize) {
        SpannableStringBuilder builder = new SpannableStringBuilder(src);

        Matcher m = pattern.matcher(src);
        Smiley smiley;
        // Side of the square image in pixels, truncated toward zero and capped at 60. With
        // textSize 42 and an offset of 15 px the side is 57; with textSize 48 it would be 63 and
        // becomes 60.
        int size = (int) (EMOJI_OFFSET + textSize);

        if(size > 60){
            size = 60;
        }
        Resources res = context.getResources();

        while (m.find()) {
            // The key is the exact matched text. Because pattern and smileyMap were built from the
            // same list, each match has an entry.
            smiley = smileyMap.get(m.group());//查表得到资源名

            // A missing or recycled bitmap leaves that code as plain text, so a released bitmap is
            // never drawn.
            if (smiley.getBitmap() != null && !smiley.getBitmap().isRecycled()) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(res, smiley.getBitmap());
                // Without explicit bounds the drawable has zero size, and the ImageSpan would take
                // no room.
                bitmapDrawable.setBounds(0, 0, size, size);
                // ALIGN_BASELINE places the bottom of the image on the text baseline.
                ImageSpan newSpan = new ImageSpan(bitmapDrawable, ImageSpan.ALIGN_BASELINE);

                if (newSpan != null) {
                    // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the match outside
                    // the span.
                    builder.setSpan(newSpan, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return builder;
    }
}
