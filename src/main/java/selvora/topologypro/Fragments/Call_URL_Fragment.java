package selvora.topologypro.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import selvora.topologypro.R;

/**
 * Shows a web page inside the app. Arguments: URL, title (the activity's title), adsflag ("1"
 * shows the banner ad) and an optional login_URL, which adds a Login button that loads it.
 */
public class Call_URL_Fragment extends Fragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_url, container, false);
        Bundle args = getArguments();
        getActivity().setTitle(args.getString("title"));

        webView = view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this WebView instead of leaving the app for a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(args.getString("URL"));

        AdView adView = view.findViewById(R.id.adView);
        if ("1".equals(args.getString("adsflag"))) {
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            adView.setVisibility(View.GONE);
        }

        final String login_URL = args.getString("login_URL", "");
        Button btn_login = view.findViewById(R.id.btn_login);
        if (login_URL.isEmpty()) {
            btn_login.setVisibility(View.GONE);
        } else {
            btn_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl(login_URL);
                }
            });
        }
        return view;
    }
}
