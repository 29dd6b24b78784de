package com.alnolia.cosmote.cosmoteconferiencenotification;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentResultListener;

import com.franmontiel.fullscreendialog.FullScreenDialogFragment;

/**
 * The main screen: the web app in a WebView, opened plainly or from a notification or the popup,
 * whose qid, rid and goto go on the address as query parameters. Shows the terms until they are
 * accepted.
 */
public class WebActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SharedData reads its values through this context.
        SharedData.context = getApplicationContext();
        setContentView(R.layout.activity_web);

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);

        Uri.Builder url = Uri.parse(getString(R.string.web_url)).buildUpon();
        for (String key : new String[]{"qid", "rid", "goto"}) {
            String value = getIntent().getStringExtra(key);
            if (value != null && !value.isEmpty())
                url.appendQueryParameter(key, value);
        }
        if (getIntent().getBooleanExtra("refresh", false))
            webView.clearCache(true);
        webView.loadUrl(url.build().toString());

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        getSupportFragmentManager().setFragmentResultListener(FullScreenDialogFragment.RESULT, this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(String requestKey, Bundle result) {
                if (result.getBoolean(FullScreenDialogFragment.CONFIRMED))
                    prefs.edit().putBoolean("termsAccepted", true).apply();
            }
        });
        if (savedInstanceState == null && !prefs.getBoolean("termsAccepted", false))
            FullScreenDialogFragment.newInstance(TermsFragment.class).show(getSupportFragmentManager(), "terms");
    }
}
