/*
 * A WebViewClient subclass that adds nothing, so the platform's default handling applies.
 */
package me.imid.fuubo.ui.view.webview;

import android.webkit.WebViewClient;

public class FuuboWebViewClient extends WebViewClient {
}
