/*
 * Shows a list of comments, each row with the author's name and avatar, the comment text, its
 * source and the text of the commented status, plus buttons to reply, open the author's profile or
 * open a menu. getView inflates a row only when no recycled view is given and then calls bindView.
 * bindView fills the text and sets avatar placeholders at once. While the base class's mListBusy
 * flag is set, it starts a load called with true and stores the comment under
 * SlowAdapterOnScrollListener.BIND_DATA_TAG. Otherwise it calls doBindView, which starts a load
 * called with false. A Holder cached in each row's tag keeps the child views and handles every
 * click on the row.
 */
package me.imid.fuubo.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import me.imid.common.utils.listview.SlowAdapterOnScrollListener;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.type.weibo.Comment;
import me.imid.fuubo.type.weibo.User;
import me.imid.fuubo.ui.activity.UserInfoActivity;
import me.imid.fuubo.ui.activity.WeiboEditorActivity;
import me.imid.fuubo.ui.base.BaseFuuboTypeListAdapter;
import me.imid.fuubo.ui.controller.MenuController;
import me.imid.fuubo.ui.utils.FastImageLoader;
import me.imid.fuubo.widget.AvatarImageView;

public class CommentListAdapter extends BaseFuuboTypeListAdapter<Comment> {
    private Activity mActivity;
    private LayoutInflater mInflater;
    /**
     * Avatar size in pixels, read once from the dimension resource when the class loads and shared
     * by every row.
     */
    public static final int USER_AVATAR_SIZE = (int)AppData.getDimension(R.dimen.timeline_user_avatar_size);

    public CommentListAdapter(Context context, ListView listView) {
        super();
        // The context must be an Activity, or this cast throws a ClassCastException. The Activity
        // is needed later to start screens and to open the menu.
        mActivity = (Activity)context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Views are recycled, so the Holder is created only the first time a view is bound. After that
     * it is reused and its position and comment are replaced on every bind.
     */
    public void bindView(View view, int position) {
        final Comment comment = getItem(position);
        Holder tmpHolder = (Holder)view.getTag();
        if (tmpHolder == null) {
            tmpHolder = new Holder(view);
            view.setTag(tmpHolder);
        }
        final Holder holder = tmpHolder;
        // Refreshed on each bind, so a click on a recycled row acts on the comment now shown in
        // it, not on the one it showed before.
        holder.position = position;
        holder.comment = comment;

        User user = comment.user;
        holder.userName.setText(user.getName());
        holder.userName.setTextColor(AppData.getColor(R.color.timeline_text_color));
        holder.text_comment.setText(comment.getSpannableText());
        holder.text_comment.setTextColor(AppData.getColor(R.color.timeline_text_color_status));
        holder.text_from.setText(comment.getFormattedSource());
        holder.text_from.setTextColor(AppData.getColor(R.color.timeline_text_color_source));
        holder.text_status.setText(comment.getFormattedText());
        holder.text_status.setTextColor(AppData.getColor(R.color.timeline_text_color_retweet));

        AvatarImageView.setImageText(holder.user_avatar, comment.user.screen_name);
        AvatarImageView.setVipType(comment.user, holder.user_avatar);
        // While the list is busy, only the load called with true runs now. The comment is kept on
        // the view under BIND_DATA_TAG for a later doBindView call. When the list is idle, that
        // tag is cleared, so a recycled row keeps no old comment, and the avatar is bound at once.
        if (mListBusy) {
            FastImageLoader.with(mActivity).loadTimelineAvatar(holder.user_avatar, comment.user,
                    USER_AVATAR_SIZE, true);
            view.setTag(SlowAdapterOnScrollListener.BIND_DATA_TAG, comment);
        } else {
            view.setTag(SlowAdapterOnScrollListener.BIND_DATA_TAG, null);
            doBindView(view, comment);
        }
    }

    @Override
    public void doBindView(View child, Object data) {
        // Checked again because this can be called apart from bindView. Nothing happens if the
        // list is still busy at that moment.
        if (!mListBusy) {
            Holder tmpHolder = (Holder) child.getTag();
            if (tmpHolder == null) {
                tmpHolder = new Holder(child);
                child.setTag(tmpHolder);
            }
            final Holder holder = tmpHolder;
            // The data must be a Comment, since bindView stores one under BIND_DATA_TAG. Any other
            // type throws a ClassCastException here.
            Comment comment = (Comment)data;
            FastImageLoader.with(mActivity).loadTimelineAvatar(holder.user_avatar, comment.getUser(),
                        USER_AVATAR_SIZE, false);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_comment, null);
        }
        bindView(convertView, position);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The comment's own id is the row id, so the same comment keeps its id even when its
        // position changes.
        return getItem(position).id;
    }

    /**
     * Caches the row's child views and is the single click listener for the avatar, the reply
     * icon, the more icon and the row itself.
     */
    private class Holder implements View.OnClickListener{
        public final TextView text_comment;
        public final AvatarImageView user_avatar;
        public final TextView userName;
        private final View contentView;
        public final TextView text_from;
        public final TextView text_status;
        public ImageView imageview_comment;
        public ImageView imageview_more;
        public int position;
        public Comment comment;

        public Holder(View view) {
            contentView = view;
            user_avatar = (AvatarImageView)view.findViewById(R.id.user_avatar);
            text_comment = (TextView)view.findViewById(R.id.text_comment);
            userName = (TextView)view.findViewById(R.id.user_name);
            user_avatar.setOnClickListener(this);
            text_from = (TextView)view.findViewById(R.id.text_from);
            text_status = (TextView)view.findViewById(R.id.text_status);
            imageview_comment = (ImageView)view.findViewById(R.id.comment);
            imageview_comment.setImageDrawable(AppData.getDrawable(R.mipmap.ic_comment_fuubo));
            imageview_comment.setOnClickListener(this);
            imageview_more = (ImageView)view.findViewById(R.id.more);
            imageview_more.setImageDrawable(AppData.getDrawable(R.mipmap.ic_more_fuubo));
            imageview_more.setOnClickListener(this);
            // LinkMovementMethod makes the spans in the comment and status text respond to taps.
            // One shared instance is used for both.
            MovementMethod movementMethod = LinkMovementMethod.getInstance();
            text_comment.setMovementMethod(movementMethod);
            text_status.setMovementMethod(movementMethod);

            contentView.setOnClickListener(this);
            contentView.findViewById(R.id.mark_line).setBackgroundColor(AppData.getColor(R.color.timeline_markline));
        }

        @Override
        public void onClick(View v) {
            // A click on the row itself uses the menu branch only when the row view's id is
            // holder. Otherwise the click matches no case and does nothing.
            switch(v.getId()) {
                case R.id.user_avatar:
                    UserInfoActivity.startViewUserInfo(mActivity, comment.user);
                    break;
                case R.id.comment:
                    WeiboEditorActivity.startReply(comment);
                    break;
                case R.id.more:
                case R.id.holder:
                    MenuController menuController = new MenuController(mActivity);
                    // The menu is given a callback that removes the item at the given position
                    // from this adapter. It is anchored at the more icon even when the row itself
                    // was clicked.
                    menuController.setMenu(mActivity, position, contentView, new MenuController.RemovableList(){
                        @Override
                        public void remove(int position) {
                            CommentListAdapter.this.remove(position);
                        }
                    }).setDatas(comment, MenuController.CallPage.CommentListAdapter).show(imageview_more);
                    break;
            }
        }
    }
}
