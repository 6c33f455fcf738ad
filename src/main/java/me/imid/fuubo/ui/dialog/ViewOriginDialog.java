/*
 * Shows a popup with a message's author and text, plus the retweeted text when there is one, and
 * closes when the know view is tapped. The constructor stores the message, onCreate inflates the
 * layout and binds the fields, and show fills them in.
 */
package me.imid.fuubo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.imid.fuubo.R;
import me.imid.fuubo.type.weibo.Message;
import me.imid.fuubo.utils.WeiboFormatUtils;
import me.imid.fuubo.widget.LinkScaleTextView;

public class ViewOriginDialog extends Dialog {

    private Message.BasicMessageInfo mMessageInfo;
    @Bind(R.id.text_origin)
    LinkScaleTextView mTextOrigin;
    @Bind(R.id.text_retweet)
    LinkScaleTextView mTextRetweet;
    @Bind(R.id.retweet_layout)
    RelativeLayout mRetweetLayout;
    @Bind(R.id.know)
    TextView mKnow;

    public ViewOriginDialog(Context context, int theme, Message.BasicMessageInfo messageInfo) {
        super(context, theme);
        mMessageInfo = messageInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_view_origin_popup);
        ButterKnife.bind(this);
    }

    @Override
    public void show() {
        // super.show runs onCreate on first display, so the bound fields exist only after this
        // call; setting text before it would hit null views.
        super.show();
        // Example: screen name foo and text hi give "@foo: hi", with only its links highlighted.
        mTextOrigin.setText(WeiboFormatUtils.getJustHighLightLinks(
                "@" + mMessageInfo.screen_name + ": " + mMessageInfo.text));
        // The retweet layout is only made visible here, never hidden, so its default visibility in
        // the layout decides what shows when there is no retweet.
        if (mMessageInfo.retweet_status != null) {
            mRetweetLayout.setVisibility(View.VISIBLE);
            mTextRetweet.setText(mMessageInfo.getRetweetText());
        }
    }

    @OnClick(R.id.know)
    void know() {
        dismiss();
    }
}
