/*
 * Shows a web page inside a dialog that has no title, with a close button and a progress bar.
 * onCreateDialog builds the dialog first, then wires the close button, then the web view, because
 * both of those look up views inside the dialog's layout. setUrl must be called before the dialog
 * is created, since setupWebView loads the url only once, during creation. Links followed from the
 * page open in the same web view.
 */
package app.ui.webview;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.zalrinix.digx.mobile.android.R;

public class WebViewDialogFragment extends DialogFragment {

    public Dialog dialog;
    public WebView webView;
    public Button closeButton;
    public ProgressBar progressBar;
    public String url = "";

    public void setupWebView() {
        webView = dialog.findViewById(R.id.wb_webview);
        webView.setScrollbarFadingEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUserAgentString("obdx-twitter");
        // Clearing the cache, disk files included, makes each opening of the dialog fetch the page
        // again.
        webView.clearCache(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);  //To show the progress bar while a page loads
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);   //To hide the progress bar after every page load
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);  //Load url in the WebView instead of a browser
                return true;
            }
        });
    }

    public void setupCloseButton(Button closeButton){
        closeButton = dialog.findViewById(R.id.bt_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)  {
                dialog.dismiss();
            }
        });
    }

    public void setUrl(String url){
        this.url = url;
    }

    public void setupDialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_webview_layout);
        dialog.setCancelable(true);
        // Looked up here, before setupWebView runs, because the page start and finish callbacks
        // use it.
        progressBar = dialog.findViewById(R.id.twtProgressBar);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog made by the superclass is discarded; the one built in setupDialog is returned
        // instead.
        super.onCreateDialog(savedInstanceState);
        setupDialog();
        setupCloseButton(closeButton);
        setupWebView();
        return dialog;
    }

}
