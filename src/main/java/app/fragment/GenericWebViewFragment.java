package app.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.dialog.WarningDialog;
import app.util.DeviceUtils;
import com.galdalia.security.R;

/**
 * This fragment displays a uri or html content in a webview.
 */

public class GenericWebViewFragment extends BaseTaggedFragment {

    public WebView webView;
    /**
     * Set once the page (not the blank error page) has finished loading in the current view. From
     * then on onResume does not reload a uri, and no connectivity error is shown when offline.
     */
    public boolean pageLoaded = false;
    public String uri = null;
    /**
     * When both are given, uri takes precedence over html.
     */
    public String html = null;
    public static String TAG = GenericWebViewFragment.class.getSimpleName();
    public WarningDialog errorDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //grab the uri and html properties from the arguments
        Bundle bundle = getArguments();

        if (bundle != null) {
            uri = bundle.getString("uri");
            html = bundle.getString("html");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_generic_webview, container, false);

        webView = (WebView) v.findViewById(R.id.generic_webview_fragment_webview);
        pageLoaded = false;
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageLoaded = !"about:blank".equals(url);
            }

            // Show error dialog if connection is lost
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Replaces the failed page with a blank one before showing the error. Both error
                // callbacks share this handling.
                view.loadUrl("about:blank");
                showConnectivityError();
            }

            // Show error dialog if connection is lost
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (!request.isForMainFrame()) {
                    return;
                }
                view.loadUrl("about:blank");
                showConnectivityError();
            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != errorDialog) {
            errorDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Html content loads on every onResume regardless of network. A uri loads only while connected
        // and not yet loaded.
        boolean usingHtml = html != null;
        if ((DeviceUtils.isNetworkConnected(getContext()) && !pageLoaded) || usingHtml) {
            if (uri != null) {
                webView.loadUrl(uri);
            } else if (html != null) {
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }

            // dismiss the error dialog if it is still showing
            if (null != errorDialog) {
                if (errorDialog.isShowing()) {
                    errorDialog.dismiss();
                }
            }

            WebSettings webSettings = webView.getSettings();
            webSettings.setDomStorageEnabled(true);

            // restrict file and content access of the webview
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowContentAccess(false);

        } else if (!pageLoaded) {
            showConnectivityError();
        }
    }

    public final void showConnectivityError() {
        if (isAdded()) {
            if (errorDialog != null && errorDialog.isShowing()) errorDialog.dismiss();
            errorDialog = new WarningDialog(this, R.string.error_connectivity, true);
            errorDialog.setPositiveButton(R.string.ok, new ErrorRetryClickListener(this, errorDialog));
            // The dialog cannot be cancelled, so its button is the only way out.
            errorDialog.setCancelable(false);
            errorDialog.show();
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
