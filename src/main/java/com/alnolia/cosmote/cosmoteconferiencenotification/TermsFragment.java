package com.alnolia.cosmote.cosmoteconferiencenotification;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.franmontiel.fullscreendialog.FullScreenDialogContent;
import com.franmontiel.fullscreendialog.FullScreenDialogController;

/**
 * Content of a full-screen dialog. The controller received in onDialogCreated is kept for the
 * discard action and the accept button.
 */
public class TermsFragment extends Fragment implements FullScreenDialogContent {


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private FullScreenDialogController dialogController;

    public TermsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TermsFragment.
     */
    public static TermsFragment newInstance(String param1, String param2) {
        TermsFragment fragment = new TermsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments are kept across fragment recreation and read back in onCreate. Both params
        // stay null if no arguments were set.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onDialogCreated(FullScreenDialogController dialogController) {
        this.dialogController = dialogController;
    }

    @Override
    public boolean onConfirmClick(FullScreenDialogController dialogController) {
        Bundle bundle = new Bundle();

        // Confirms with an empty bundle, so the dialog returns no result data.
        dialogController.confirm(bundle);

        return true;
    }

    @Override
    public boolean onDiscardClick(FullScreenDialogController dialogController) {
        System.out.println("WHAAKKKKKKKKKKKKKK");
        // Uses the controller stored by onDialogCreated, not the parameter.
        this.dialogController.discard();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_terms, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView is non-null here because onCreateView returned the inflated layout.
        WebView webView = getView().findViewById(R.id.termsWebView);

        webView.getSettings().setJavaScriptEnabled(true);

        //Set media playback to true
        //User interaction required for devices under API 17
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // setMediaPlaybackRequiresUserGesture exists only from API 17, hence the version
            // check.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        //Enable Mixed-Content mode only for API >= 21
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode was added in API 21.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        //Allow access to Content
        webView.getSettings().setAllowContentAccess(true);

        //Load the local asset
        webView.loadUrl("file:///android_asset/terms.html");

        //Set the client
        webView.setWebChromeClient(new WebChromeClient());

        //Enable Debugging in debuggable builds if SDK is >= 19 (API level in which it was added)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This is a static setting and applies to every WebView in the app process.
            WebView.setWebContentsDebuggingEnabled((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }


        Button acceptButton = getView().findViewById(R.id.acceptTermsBtn);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The accept button goes through the same confirm path as the dialog's confirm
                // action, using the stored controller.
                onConfirmClick(dialogController);
            }
        });
    }


}
