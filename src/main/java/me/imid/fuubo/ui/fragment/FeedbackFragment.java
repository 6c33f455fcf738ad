/*
 * Collects a feedback message in a text field and submits it through the feedback agent, with the
 * current user's screen name attached as contact information. onCreateView inflates the layout,
 * opens the soft keyboard on the message field and creates the agent, so the public sendFeedback
 * must only be called after the view exists. An empty message is rejected with a toast. Otherwise
 * the reply is added to the agent's default conversation and synced, a confirmation toast is shown
 * and the hosting activity is finished.
 */
package me.imid.fuubo.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

import me.imid.common.utils.KeyBoardUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.data.CurrentUser;

public class FeedbackFragment extends Fragment {

    private EditText mMessage;

    private FeedbackAgent mFeedbackAgent;

    private UserInfo mUserInfo;

    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_feedback, container, false);
        setHasOptionsMenu(true);
        findViews(layout);
        mFeedbackAgent = new FeedbackAgent(AppData.getContext());
        return layout;
    }

    private void findViews(View root){
        mMessage = (EditText)root.findViewById(R.id.message);
        KeyBoardUtils.showKeyBoard(mMessage);
    }

    public void sendFeedback(){
        if(TextUtils.isEmpty(mMessage.getText())){
            Toast.makeText(getActivity(), R.string.feedback_message_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        sendFeedback(mMessage.getText().toString(), CurrentUser.getCurrentFuuboUser().getScreenName());
        Toast.makeText(getActivity(), R.string.feedback_message_sent, Toast.LENGTH_SHORT).show();
        getActivity().finish();
        KeyBoardUtils.hideSoftInput(mMessage);
    }

    /**
     * The second empty check also covers direct calls. Contact info is set only for a non-empty
     * screen name, so an empty name sends the reply without touching the stored user info.
     */
    private void sendFeedback(String feedback, String contact){
        if(TextUtils.isEmpty(feedback))
            return;
        final Conversation conversation = mFeedbackAgent.getDefaultConversation();
        conversation.addUserReply(feedback);
        if(!TextUtils.isEmpty(contact))
            setContactInfo(contact);
        conversation.sync(null);
    }

    /**
     * Reuses the agent's existing user info and contact map when they are present, so other
     * contact entries are kept and only the "plain" key is overwritten with the screen name.
     */
    private void setContactInfo(String contact){
        mUserInfo = mFeedbackAgent.getUserInfo();
        if (mUserInfo == null) {
            mUserInfo = new UserInfo();
        }
        Map<String, String> contactMap = mUserInfo.getContact();
        if (contactMap == null) {
            contactMap = new HashMap<>();
        }
        contactMap.put("plain", contact);
        mUserInfo.setContact(contactMap);
        mFeedbackAgent.setUserInfo(mUserInfo);
    }

}
