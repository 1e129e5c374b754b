/*
 * Builds a full-screen translucent dialog that loads the given URL in a JavaScript-enabled
 * WebView, with a close button layered over the page. The WebView gets an AuthWebViewClient and
 * the close button gets a DismissClickListener, and each of them is handed this dialog. Both views
 * start invisible, and onCreate does not make either visible. The progress dialog is set up here
 * but never shown.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public final class AuthDialog extends Dialog {

    ProgressDialog progressDialog;
    WebView webView;
    FrameLayout container;
    ImageView closeButton;
    DialogListener listener;
    private String url;

    private static final FrameLayout.LayoutParams MATCH_PARENT_LP;

    static {
        MATCH_PARENT_LP = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public AuthDialog(final Context context, String url,
                             DialogListener listener) {
        // The translucent, title-less theme lets whatever is behind the dialog show through around
        // the padded page.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog = new ProgressDialog(getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage("Loading...");

        // Android requires window features to be requested before any content is added, so this
        // must stay ahead of addContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        container = new FrameLayout(getContext());

        closeButton = new ImageView(getContext());
        closeButton.setOnClickListener(new DismissClickListener(this));

        // Looks up the drawable named "close" in the app's own package at runtime. If there is no
        // such resource, getIdentifier returns 0 and getDrawable throws
        // Resources.NotFoundException.
        Drawable closeDrawable = getContext().getResources().getDrawable(getContext().getResources().getIdentifier("close", "drawable", getContext().getPackageName()));
        closeButton.setImageDrawable(closeDrawable);
        closeButton.setVisibility(View.INVISIBLE);

        int closeWidth = closeButton.getDrawable().getIntrinsicWidth();
        // The page is inset on every side by half the icon width. For example, a 40px icon gives
        // 20px of padding.
        int padding = closeWidth / 2;

        LinearLayout webViewContainer = new LinearLayout(getContext());

        webView = new WebView(getContext());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new AuthWebViewClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        // Loading starts before the view is attached or visible.
        webView.loadUrl(url);
        webView.setLayoutParams(MATCH_PARENT_LP);
        webView.setVisibility(View.INVISIBLE);

        webViewContainer.setPadding(padding /*left*/, padding /*top*/, padding, padding /*right, bottom*/);
        webViewContainer.addView(webView);

        container.addView(webViewContainer);
        // Added after the page container so it draws on top. With FrameLayout's default gravity it
        // sits at the top-left corner, over the padding.
        container.addView(closeButton,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        ViewGroup.LayoutParams frameLP = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addContentView(container, frameLP);
    }
}
