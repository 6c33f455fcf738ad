/*
 * Builds a JavaScript-enabled WebView in onCreateView and loads the url from the fragment's
 * arguments. It forwards the WebView's progress and title callbacks to the host activity, which
 * must be a BrowserActivity. newInstance creates the fragment with that url, and refresh reloads
 * the current page once the view exists.
 */
package me.imid.fuubo.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import me.imid.fuubo.ui.activity.BrowserActivity;
import me.imid.fuubo.ui.view.webview.FuuboWebViewClient;

/**
 * In-app browser page: a WebView on the url argument that reports its loading progress and page
 * title to the hosting BrowserActivity.
 */
public class BrowserFragment extends Fragment {

    private static final String ARG_URL = "arg_url";

    private WebView mWebView;

    public static BrowserFragment newInstance(String url) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new WebView is made each time the view is created, so the page loads afresh rather
        // than being kept across view recreation.
        mWebView = new WebView(getActivity());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new FuuboWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                BrowserActivity activity = (BrowserActivity) getActivity();
                // Callbacks can arrive after the fragment has left its activity, and getActivity
                // then returns null.
                if (activity == null) {
                    return;
                }
                // Any value below 100 keeps the bar showing; only 100, a finished load, hides it.
                if (newProgress < 100) {
                    activity.showProgressBar();
                } else {
                    activity.hideProgressBar();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (getActivity() != null) {
                    ((BrowserActivity) getActivity()).setToolTitle(title);
                }
            }
        });
        String url = getArguments().getString(ARG_URL);
        // Without a url the WebView stays blank.
        if (url != null) {
            mWebView.loadUrl(url);
        }
        return mWebView;
    }

    public void refresh() {
        // Null before onCreateView has run, when there is nothing to reload.
        if (mWebView != null) {
            mWebView.reload();
        }
    }
}
