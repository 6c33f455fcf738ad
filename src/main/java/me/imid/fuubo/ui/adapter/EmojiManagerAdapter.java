/*
 * Lists the installed emoji packages from a cursor with their name, version and preview icon, and
 * shows an update button only when a newer package file is found. For each package id the adapter
 * keeps one EmojiManagerListData, made on the first bind of that row. Each bind calls
 * checkForUpdate, which reads the package file in the background once and then refreshes the list
 * so the button can appear. changeCursor drops all cached entries, so the rows of a new cursor are
 * checked again.
 */
package me.imid.fuubo.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;

import me.imid.common.data.AppData;
import me.imid.common.utils.CommonUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.emoji.SmileyManager;
import me.imid.fuubo.emoji.SmileyPackage;
import me.imid.fuubo.ui.base.BaseCursorAdapter;
import me.imid.fuubo.ui.utils.FastImageLoader;

public class EmojiManagerAdapter extends BaseCursorAdapter{
    /**
     * Per-package state kept across rebinds and keyed by the cursor's _id. It lets the one-time
     * update check and its result survive view recycling.
     */
    private HashMap<Long, EmojiManagerListData> mDataMap;
    /**
     * 48 converted to pixels, used as both the width and the height of the icon.
     */
    private int EMOJI_ICON_SIZE;
    /**
     * Holds whichever entry was bound last and is overwritten on every bindView call. The click
     * listener therefore captures a local copy.
     */
    private EmojiManagerListData listData;
    private LayoutInflater mLayoutInflater;

    public EmojiManagerAdapter(Context context) {
        mDataMap = new HashMap<>();
        mLayoutInflater = LayoutInflater.from(context);
        EMOJI_ICON_SIZE = CommonUtils.convertDimenToPix(48);
    }

    private static class EmojiManagerListData {
        EmojiManagerAdapter adapter;
        SmileyPackage curPackage;
        SmileyPackage filePackage;
        boolean checking = false;
        boolean checked = false;
        boolean canUpdate;

        public EmojiManagerListData(SmileyPackage smileyPackage, EmojiManagerAdapter adapter) {
            this.curPackage = smileyPackage;
            this.adapter = adapter;
        }

        /**
         * If the read fails, filePackage stays null. A finished read, successful or not, is
         * never repeated for this entry.
         */
        public void checkForUpdate() {
            // Skip while a check is running or once a check has finished
            if (checking || checked) {
                return;
            }
            // Asks for a refresh as the check starts. The rebind this causes calls checkForUpdate
            // again, which returns early because checking is set just after this.
            adapter.notifyDataSetChanged();
            checking = true;
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // The file name is built from the package id, for example id 7 gives
                        // "7.zip".
                        filePackage = SmileyManager.readPackage(curPackage._id + ".zip");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    checking = false;
                    checked = true;
                    if (filePackage != null) {
                        // canUpdate is set only when the file version is strictly greater. Equal
                        // versions, or a failed read, leave it false.
                        canUpdate = filePackage.getVersion() > curPackage.getVersion();
                    }
                    // Redraws the rows so that bindView sets the update button's visibility from
                    // the new canUpdate.
                    adapter.notifyDataSetChanged();
                }
            }.execute();
        }
    }

    @Override
    public void bindView(View convertView, Context context, Cursor cursor) {
        listData = mDataMap.get(cursor.getLong(cursor.getColumnIndex("_id")));
        if (listData == null) {
            SmileyPackage mEmojiPackage = SmileyPackage.fromCursor(cursor);
            listData = new EmojiManagerListData(mEmojiPackage, this);
            // Stored under the id that fromCursor parsed, so that id must match the cursor's _id
            // column or the next lookup will miss.
            mDataMap.put(mEmojiPackage._id, listData);
        }
        listData.checkForUpdate();
        ImageView mEmojiIcon = (ImageView)convertView.findViewById(R.id.image_emoji_icon);
        TextView mNameText = (TextView)convertView.findViewById(R.id.text_name);
        TextView mVersionText = (TextView)convertView.findViewById(R.id.text_vertion);
        View updateBtn = convertView.findViewById(R.id.btn_update);

        mNameText.setText(listData.curPackage.getName());
        mVersionText.setText(String.valueOf(listData.curPackage.getVersion()));
        FastImageLoader.with(AppData.getContext()).load(new File(listData.curPackage.getPreviewIcon())).resize(EMOJI_ICON_SIZE, EMOJI_ICON_SIZE).into(mEmojiIcon);

        // Hidden with GONE rather than INVISIBLE, so the button takes no space while no newer
        // version is known.
        updateBtn.setVisibility(listData.canUpdate ? View.VISIBLE : View.GONE);
        // A final copy for the click listener, because listData changes on the next bind.
        final EmojiManagerListData rowData = listData;
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SmileyManager.updatePackage(rowData.curPackage);
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mLayoutInflater.inflate(R.layout.listitem_emoji_manager, null);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // Cleared before the cursor is swapped, so the new cursor's rows start with fresh entries
        // and a fresh update check.
        mDataMap.clear();
        super.changeCursor(cursor);
    }
}
