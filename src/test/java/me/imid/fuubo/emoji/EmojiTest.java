/*
 * Checks the smiley packages end to end: the emoji manager lists the default package once its list
 * fills, and smiley codes turn into ImageSpans both in formatted text and when typed from the
 * picker. The second test also relies on the package's image files being on disk, where
 * Smiley.getBitmap reads them.
 */
package me.imid.fuubo.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.imid.fuubo.R;
import me.imid.fuubo.ui.activity.EmojiManagerActivity;
import me.imid.fuubo.utils.WeiboFormatUtils;
import me.imid.fuubo.widget.SmileyPicker;

@RunWith(RobolectricTestRunner.class)
public class EmojiTest {

    @Test
    public void emojiManagerListsTheDefaultPackage() throws Exception {
        EmojiManagerActivity activity = Robolectric.setupActivity(EmojiManagerActivity.class);
        assertNotNull(activity.findViewById(R.id.actionbar).getBackground()); // the white title reads
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Polls for up to 500 × 10 ms, about five seconds, running the main looper each time and
        // stopping as soon as the list has rows, because the list fills later.
        for (int i = 0; i < 500 && list.getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Default", ((TextView) row.findViewById(R.id.text_name)).getText().toString());
        // The row reports version "1" in the view named text_vertion.
        assertEquals("1", ((TextView) row.findViewById(R.id.text_vertion)).getText().toString());
    }

    @Test
    public void smileyCodeInTextAndFromThePickerGetsItsImage() {
        // the first start unpacked the default package where Smiley.getBitmap reads its images
        assertTrue(new File(SmileyManager.getCurPackage().getPackageFolderPath(),
                "smileys/e1.png").isFile());
        Spanned text = WeiboFormatUtils.getJustHighLightLinks("hi [爱你]!");
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        // "hi " is three characters long, so the code's span starts at 3.
        assertEquals(3, text.getSpanStart(spans[0]));
        // The bracketed code is four characters long, so the span ends at 7 (exclusive).
        assertEquals(7, text.getSpanEnd(spans[0]));

        SmileyPicker picker = new SmileyPicker(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        picker.setEditText(editText);
        // The picker's last child is the grid of smileys.
        GridView grid = (GridView) picker.getChildAt(picker.getChildCount() - 1);
        // Tapping position 0 types the first smiley's code into the attached EditText, with its
        // image span.
        grid.performItemClick(null, 0, 0);
        Spanned typed = editText.getText();
        assertEquals("[爱你]", typed.toString());
        assertEquals(1, typed.getSpans(0, typed.length(), ImageSpan.class).length);
    }
}
