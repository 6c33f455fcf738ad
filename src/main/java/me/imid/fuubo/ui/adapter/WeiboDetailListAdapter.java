/*
 * Binds comment or status rows from a database cursor into a list with a slide-out action drawer
 * per row. The caller picks the message kind through changeCursor, and bindView parses each row
 * into a Comment or Status to match. Binding is split in two: text is always set at once, while
 * the avatar either loads in full through doBindView or, while the list is busy, loads with a
 * different flag and the message is stored on the view under BIND_DATA_TAG. A Holder cached in
 * each view's tag keeps the child views, the current message and all click and drawer handling.
 */
package me.imid.fuubo.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Rect;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.listview.SlowAdapterOnScrollListener;
import me.imid.common.utils.listview.SlowCursorAdapter;
import me.imid.common.views.ColorToast;
import me.imid.common.views.SmartDrawer;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.dao.MessageDataHelper;
import me.imid.fuubo.type.Comment;
import me.imid.fuubo.type.Message;
import me.imid.fuubo.type.Status;
import me.imid.fuubo.type.User;
import me.imid.fuubo.ui.SingleWeiboDetailActivity;
import me.imid.fuubo.ui.UserInfoActivity;
import me.imid.fuubo.ui.WeiboEditorActivity;
import me.imid.fuubo.ui.utils.PicassoImageLoader;
import me.imid.fuubo.vendor.weibo.Comments;
import me.imid.fuubo.vendor.weibo.Statuses;
import me.imid.fuubo.widget.AvatarImageView;
import me.imid.fuubo.widget.SmartDrawerController;

public class WeiboDetailListAdapter extends SlowCursorAdapter {
    /**
     * Computed once at class load from the app context; getDimension returns pixels as a float and
     * the cast drops any fraction, so AppData must already hold a context when this class is first
     * used.
     */
    public static final int USER_AVATAR_SIZE = (int) AppData.getContext().getResources()
            .getDimension(R.dimen.wb_detail_user_avatar_size);
    private ListView mListView;
    private MessageDataHelper.MessageType mMessageType = MessageDataHelper.MessageType.COMMENT;
    private Rect mChildRect = new Rect();
    private Rect mParentRect = new Rect();
    private LayoutInflater mInflater;
    private ColorToast mColorToast;
    private Context mContext;

    public WeiboDetailListAdapter(Context context, ListView list, ColorToast colorToast) {
        super(context);
        mContext = context;
        mListView = list;
        mColorToast = colorToast;
        mInflater = LayoutInflater.from(context);
        mListView = list;
    }

    /**
     * The type is stored before the cursor is swapped so that rows bound after the swap are parsed
     * as the new kind.
     */
    public void changeCursor(Cursor cursor, MessageDataHelper.MessageType type
    ) {
        mMessageType = type;
        changeCursor(cursor);

    }

    @Override
    public int getCount() {
        // With no cursor yet, the list shows zero rows instead of failing.
        return mCursor == null ? 0 : mCursor.getCount();
    }

    @Override
    public Message getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.listitem_wb_detail_message, null);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Comment.class is chosen when the type is COMMENT, which is also the default. Any other
        // type parses the row as a Status.
        Message message = Message.fromCursor(cursor,
                mMessageType == MessageDataHelper.MessageType.COMMENT ? Comment.class : Status.class);

        // newView does not build a Holder, so the first bind of each view creates one and stores
        // it as the plain tag. This is separate from the keyed BIND_DATA_TAG set below, so the two
        // do not overwrite each other.
        Holder tmpHolder = (Holder) view.getTag();
        final Holder holder = tmpHolder != null ? tmpHolder : new Holder(view);
        if (tmpHolder == null) {
            view.setTag(holder);
        }

        holder.message = message;
        // Recycled views may still have an open drawer from the row they showed before, so every
        // bind starts with it closed.
        holder.smartDrawer.close();
        User user = message.user;
        holder.userName.setText(user.getVerifiedName());


        holder.text_comment.setText(message.getSpannableText());
        holder.text_from.setText(message.getFormattedSource());

        // While busy, the avatar is loaded with the last flag true and the message is kept on the
        // view so a later doBindView call has the data. Otherwise the tag is cleared and the full
        // bind runs now.
        if (mListBusy) {
            PicassoImageLoader.with(mContext).loadAvatar(holder.user_avatar, message.user.getAvatarImageUrl(),
                    WeiboDetailListAdapter.USER_AVATAR_SIZE, true);
            view.setTag(SlowAdapterOnScrollListener.BIND_DATA_TAG, message);
        } else {
            view.setTag(SlowAdapterOnScrollListener.BIND_DATA_TAG, null);
            this.doBindView(view, message);
        }

    }

    @Override
    public void doBindView(View child, Object data) {
        // Returns at once while the list is still busy, so the full avatar load happens only once
        // the flag has cleared.
        if (mListBusy) {
            return;
        }
        Holder tmpHolder = (Holder) child.getTag();
        final Holder holder = tmpHolder != null ? tmpHolder : new Holder(child);
        if (tmpHolder == null) {
            child.setTag(holder);
        }

        // The data argument is expected to be the Message that bindView stored or passed.
        Message message = (Message) data;
        PicassoImageLoader.with(mContext).loadAvatar(holder.user_avatar, message.user.getAvatarImageUrl(),
                WeiboDetailListAdapter.USER_AVATAR_SIZE, false);
    }

    /**
     * Serves as both view cache and click listener for the avatar, comment button, row and drawer
     * buttons. message is replaced on every bind, so each listener acts on the row currently
     * shown.
     */
    private class Holder implements View.OnClickListener, View.OnLongClickListener {
        public final AvatarImageView user_avatar;
        public final TextView text_comment;
        public final TextView userName;
        public final SmartDrawer smartDrawer;
        public final TextView text_from;

        public Message message;
        private View contentView;
        public final SmartDrawerController messageSmartDrawer;

        /**
         * LinkMovementMethod at the end makes the clickable spans in the comment text respond to
         * taps.
         */
        public Holder(View contentView) {
            this.contentView = contentView;
            user_avatar = (AvatarImageView) contentView.findViewById(R.id.user_avatar);
            text_comment = (TextView) contentView.findViewById(R.id.text_comment);
            userName = (TextView) contentView.findViewById(R.id.user_name);
            smartDrawer = (SmartDrawer) contentView.findViewById(R.id.drawer);
            user_avatar.setOnClickListener(this);

            text_from = (TextView) contentView.findViewById(R.id.text_from);
            contentView.findViewById(R.id.btn_comment).setOnClickListener(this);
            contentView.setOnClickListener(this);

            // mSmartDrawerListener is a field initializer, and those run before this constructor
            // body, so the listener is already non-null here.
            smartDrawer.setSmartDrawerListener(mSmartDrawerListener);
            messageSmartDrawer = new SmartDrawerController(smartDrawer);
            messageSmartDrawer.setBtnOnClickListener(this);
            messageSmartDrawer.setColorToast(mColorToast);
            messageSmartDrawer.setShowFavBtn(false);
            messageSmartDrawer.setShowRetBtn(true);
            MovementMethod movementMethod = LinkMovementMethod.getInstance();
            text_comment.setMovementMethod(movementMethod);
        }

        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {

            }
            return true;
        }

        /**
         * Visibility is worked out each time the drawer opens, not once at construction, because
         * the holder's message changes as the view is reused. Delete appears only for the user's
         * own messages, and view only for statuses.
         */
        private SmartDrawer.SmartDrawerListener mSmartDrawerListener = new SmartDrawer.SmartDrawerListener() {
            @Override
            public void onOpen() {
                messageSmartDrawer.setShowDelBtn(message.isMyMessage());
                messageSmartDrawer.setShowViewBtn(message instanceof Status);
            }

            @Override
            public void onOpened() {
                // scroll the list so an opened drawer near the bottom stays visible
                contentView.getHitRect(mChildRect);
                // Example: if the row's bottom is 900 and the list's is 800, delta is 100 + 40 =
                // 140, and the list scrolls 140 pixels over 500 ms.
                mListView.getHitRect(mParentRect);
                if (mChildRect.bottom > mParentRect.bottom) {
                    int delta = mChildRect.bottom - mParentRect.bottom + 40;
                    mListView.smoothScrollBy(delta, 500);
                }
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onClosed() {
            }
        };

        @Override
        public void onClick(View v) {
            // A click on the view with id holder toggles the drawer, and each drawer button closes
            // it after acting, except view.
            switch (v.getId()) {
                case R.id.holder:
                    smartDrawer.animateToggle();
                    break;
                case R.id.user_avatar:
                    // mContext is cast to Activity here, so the adapter must be built with an
                    // Activity context or this click throws.
                    UserInfoActivity.startViewUserInfo((Activity) mContext,
                            message.user.screen_name);
                    break;
                case R.id.btn_comment:
                    if (message instanceof Status) {
                        WeiboEditorActivity.startComment(message);
                    } else {
                        WeiboEditorActivity.startReply(message);
                    }
                    break;
                case R.id.sd_btn_ret:
                    if (message instanceof Status) {
                        WeiboEditorActivity.startRepost(message);
                    } else {
                        // bindView only ever creates Status or Comment, so any non-Status message
                        // here is a Comment.
                        final Comment comment = (Comment) message;
                        WeiboEditorActivity.startRepostComment(comment);
                    }
                    smartDrawer.animateClose();
                    break;
                case R.id.sd_btn_copy:
                    // Copies the raw text field, not the spannable text shown in the row.
                    CommonUtils.clipText(message.text);
                    mColorToast.makeText(R.string.sd_toast_copy, 2500);
                    smartDrawer.animateClose();
                    break;
                case R.id.sd_btn_del:
                    // The drawer closes before the confirmation dialog appears, so it stays shut
                    // even if the user cancels.
                    smartDrawer.animateClose();
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(R.string.dialog_delete_comment)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Deleting a status passes no callback, so the list is
                                            // not refreshed from here. Deleting a comment calls
                                            // notifyDataSetChanged once the delete succeeds.
                                            if (message instanceof Status) {
                                                Statuses.destroy(message.id, mColorToast);
                                            } else {
                                                Comments.destroy(message.id, mColorToast, new Comments.OnDeleteListener() {
                                                    @Override
                                                    public void onSuccess() {
                                                        notifyDataSetChanged();
                                                    }

                                                });
                                            }

                                        }
                                    }
                            )
                            .setNegativeButton(R.string.cancel, null);
                    builder.show();
                    break;
                case R.id.sd_btn_view:
                    // The detail screen is opened with the message's JSON, not its id.
                    SingleWeiboDetailActivity.startViewWeibo(message.getJson());
                    break;
            }
        }
    }
}
