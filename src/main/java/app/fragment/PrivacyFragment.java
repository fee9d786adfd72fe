package app.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollator.ui.customView.HeavyButton;
import com.galdalia.security.R;

import app.dialog.WarningDialog;
import androidx.core.app.NavUtils;
import app.util.DeviceUtils;

/**
 * Shows a privacy page in a WebView. When opened from sign-up, it uses another page and adds a
 * button that finishes the activity with result 5.
 */
public class PrivacyFragment extends BaseTaggedFragment {

    public HeavyButton retryButton;
    public WebView webView;
    public boolean pageLoaded = false;
    public boolean displayFromSignUp = false;
    public WarningDialog errorDialog;

    public static final int defaultCode = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Read arguments from bundle
        Bundle b = getArguments();
        if (b != null) {
            // Defaults to false when the key is absent.
            displayFromSignUp = b.getBoolean("display_from_sign_up", false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fagment_privacy, container, false);

        webView = (WebView) root.findViewById(R.id.privacy_fragment_webview);
        pageLoaded = false;
        retryButton = (HeavyButton) root.findViewById(R.id.privacy_fragment_button);

        if (displayFromSignUp) {
            retryButton.setVisibility(View.VISIBLE);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The result must be set before finish so the calling screen receives it.
                    getActivity().setResult(5);
                    getActivity().finish();
                    NavUtils.navigateUpFromSameTask(getActivity());
                }
            });
        }

        // With no cache every load comes from the network. When offline, onResume shows the error dialog
        // instead of loading.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageLoaded = !"about:blank".equals(url);
            }

            // Both error callbacks do the same thing. The older one covers devices below API 23,
            // and the request-based one covers 23 and up.
            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Blanks the view so the WebView's own error page is not left showing under the
                // dialog.
                view.loadUrl("about:blank");
                showConnectionErrorDialog();
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                if (!req.isForMainFrame()) {
                    return;
                }
                view.loadUrl("about:blank");
                showConnectionErrorDialog();
            }
        });

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving this fragment's view.
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads only while online and only until the page has finished loading in this view. After
        // that, resuming keeps the current page.
        if (DeviceUtils.isNetworkConnected(getContext()) && !pageLoaded) {
            if (displayFromSignUp) {
                webView.loadUrl("https://dashboard.vendor.example/privacy-and-legal?src=android");
            } else {
                webView.loadUrl("https://info.vendor.example/privacy?src=android");
            }

            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.dismiss();
            }

            // JavaScript and DOM storage are enabled. File and content access are disabled.
            WebSettings webSettings = webView.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowContentAccess(false);
        } else {
            if (!pageLoaded) {
                showConnectionErrorDialog();
            }
        }
    }

    public final void showConnectionErrorDialog() {
        if (isAdded()) {
            if (errorDialog != null && errorDialog.isShowing()) errorDialog.dismiss();
            errorDialog = new WarningDialog(this, R.string.error_connectivity, true);
            errorDialog.setPositiveButton(R.string.ok, new PrivacyErrorClickListener(this, errorDialog));
            // Not cancelable, so the OK button is the only way out, and it finishes the activity.
            errorDialog.setCancelable(false);
            errorDialog.show();
        }
    }

    @Override
    public String getFragmentTag() {
        return "PrivacyFragment";
    }

}
