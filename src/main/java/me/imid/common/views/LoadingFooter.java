/*
 * Wraps an inflated list footer that moves among three states: Idle hides it, Loading shows a
 * looping frame animation, and TheEnd shows a message. init must run before any state change that
 * touches the drawable, because mLoadingDrawable is assigned only there. setState applies
 * visibility only when the state actually changes. The delayed overload posts the same change on
 * the footer view's handler.
 */
package me.imid.common.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.imid.common.R;
import me.imid.common.utils.AnimationBox;

public class LoadingFooter {
    /**
     * Starts as Idle, so the setState(Idle) call in init is a no-op. The footer is hidden by the
     * explicit GONE in init instead.
     */
    protected State mState = State.Idle;

    protected View mLoadingFooter;
    protected TextView mLoadingText;
    protected ImageView mLoadingImage;
    protected AnimationDrawable mLoadingDrawable;

    public LoadingFooter(Context context) {
        mLoadingFooter = LayoutInflater.from(context).inflate(R.layout.listfooter_loading, null);
        // The empty listener makes the footer clickable, so taps on it are consumed rather than
        // left unhandled.
        mLoadingFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mLoadingImage = (ImageView)mLoadingFooter.findViewById(R.id.image_loading);
        mLoadingText = (TextView)mLoadingFooter.findViewById(R.id.text_loading);
    }

    /**
     * Shows noMoreDataMessage in the text view, which stays hidden until TheEnd. The drawable is
     * set to loop so Loading animates continuously.
     */
    protected void init(String noMoreDataMessage, AnimationDrawable loadingDrawable, int loadingTextColor){
        mLoadingText.setText(noMoreDataMessage);
        mLoadingDrawable = loadingDrawable;
        mLoadingImage.setImageDrawable(mLoadingDrawable);
        mLoadingDrawable.setOneShot(false);
        mLoadingText.setTextColor(loadingTextColor);
        mLoadingFooter.setVisibility(View.GONE);
        setState(State.Idle);
    }

    public View getView() {
        return mLoadingFooter;
    }

    public State getState() {
        return mState;
    }

    /**
     * The state is applied after delay milliseconds through the footer view's queue, so the change
     * runs on the UI thread.
     */
    public void setState(final State state, long delay) {
        mLoadingFooter.postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(state);
            }
        }, delay);
    }

    public void setState(final State status) {
        // Repeating the current state returns early, so the animation is neither restarted nor
        // stopped.
        if (mState != status) {
            mState = status;

            // Made visible first for every state; the Idle branch then hides it again.
            mLoadingFooter.setVisibility(View.VISIBLE);
            switch (status) {
                case Loading:
                    mLoadingDrawable.start();
                    mLoadingImage.setVisibility(View.VISIBLE);
                    mLoadingText.setVisibility(View.GONE);
                    break;
                case TheEnd:
                    mLoadingText.setVisibility(View.VISIBLE);
                    mLoadingImage.setVisibility(View.GONE);
                    mLoadingDrawable.stop();

                    // Plays AnimationBox's fade-in animation with the value 100 on the message
                    // each time TheEnd is entered.
                    mLoadingText.startAnimation(AnimationBox.getFadeInAnimation(null, 100));
                    break;
                // Idle and any unknown state hide the whole footer and stop the drawable.
                case Idle:
                default:
                    mLoadingFooter.setVisibility(View.GONE);
                    mLoadingDrawable.stop();
            }
        }
    }

    public static enum State{
        Idle, TheEnd, Loading
    }
}
