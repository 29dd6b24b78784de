/*
 * Checks the terms dialog that WebActivity shows while termsAccepted is unset. Accepting stores
 * the flag so a later start shows nothing, while backing out only closes the dialog.
 */
package com.alnolia.cosmote.cosmoteconferiencenotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TermsFragmentTest {

    /**
     * Starts a fresh WebActivity on each call and idles the main looper, since show() commits its
     * transaction later. Returns null when no dialog was shown.
     */
    static DialogFragment termsDialog() {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("terms");
    }

    @Test
    public void acceptClosesTermsForGood() {
        DialogFragment terms = termsDialog();
        Dialog dialog = terms.getDialog();
        assertTrue(dialog.isShowing());
        WebView webView = dialog.findViewById(R.id.termsWebView);
        assertEquals("file:///android_asset/terms.html", shadowOf(webView).getLastLoadedUrl());

        dialog.findViewById(R.id.acceptTermsBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        // A new activity finds no terms fragment, because the confirmed result set termsAccepted.
        assertNull(termsDialog());
    }

    @Test
    public void backingOutClosesTermsUntilNextStart() {
        Dialog dialog = termsDialog().getDialog();

        // Back cancels the dialog, which discards it. termsAccepted stays unset, so the next
        // activity shows the terms again.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertTrue(termsDialog().getDialog().isShowing());
    }
}
