/*
 * Shows an FAQ web page in a WebView and offers a retry dialog when the page can't be loaded.
 * onCreateView builds the WebView and clears pageLoaded. onResume then loads the page when the
 * network is up and it hasn't loaded yet, and shows the error dialog otherwise. The WebView client
 * sets pageLoaded after a real page finishes; on a load error it swaps in a blank page and shows
 * the dialog, whose button reaches the host's OnFaqListener.
 */
package app.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galdalia.security.R;

import app.dialog.WarningDialog;
import app.util.DeviceUtils;

public class FaqFragment extends BaseTaggedFragment {

    public static final int DEFAULT_STATE = 0;

    public OnFaqListener faqListener;
    public WebView faqWebView;
    public boolean pageLoaded = false;
    public WarningDialog errorDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        try {
            // Unlike the base class, a host without OnFaqListener is an error here, so the attach
            // fails with a message naming the host.
            faqListener = (OnFaqListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFaqListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Each call replaces a dialog still showing with a new one, kept in errorDialog.
     */
    public final void showErrorDialog() {
        // Does nothing while the fragment is not added, for example when a load error arrives
        // after it has left its activity.
        if(isAdded()) {
            if (errorDialog != null && errorDialog.isShowing()) errorDialog.dismiss();
            errorDialog = new WarningDialog(this, R.string.error_connectivity, true);
            errorDialog.setPositiveButton(R.string.ok, new RetryDialogClickListener(this, errorDialog));
            errorDialog.setCancelable(false);
            errorDialog.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflate the header view
        View view = inflater.inflate(R.layout.fragment_faq, container, false);
        // Reset with each new view so that onResume loads the page into the new WebView.
        pageLoaded = false;
        //setup webview
        faqWebView = (WebView) view.findViewById(R.id.faq_wv);
        faqWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        faqWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The error handlers below load about:blank, so that page finishing must not count
                // as loaded; otherwise onResume would never retry the real page.
                pageLoaded = !"about:blank".equals(url);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.loadUrl("about:blank");
                // Parameters are unused
                showErrorDialog();
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Failures of subresources such as images or scripts are ignored; only a failed
                // main page blanks the view and prompts a retry.
                if (!req.isForMainFrame()) return;
                view.loadUrl("about:blank");
                showErrorDialog();
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any open error dialog so it does not stay on screen after the fragment is
        // gone.
        if (this.errorDialog != null) {
            errorDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: the first resume with a network loads the page, a resume after a successful
        // load does nothing, and a resume with no network and no page shows the error dialog.
        if (DeviceUtils.isNetworkAvailable(getContext()) && !pageLoaded) {
            faqWebView.loadUrl("https://info.app.example/faq?src=android");
            // A dialog left over from an earlier failure is closed once a new load starts.
            if(errorDialog != null && errorDialog.isShowing()) errorDialog.dismiss();
            WebSettings webSettings = faqWebView.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowContentAccess(false);
        } else if (!pageLoaded){
            showErrorDialog();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //Do nothing, prevent standard adding
    }

    @Override
    public String getFragmentTag() {
        return "FaqFragment";
    }

    public interface OnFaqListener {
        void onFaqAction();
    }

}
