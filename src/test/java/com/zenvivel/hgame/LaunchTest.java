/*
 * Drives the launch path under Robolectric: SplashActivity hands over to privacyMain after a
 * delay, and privacyMain shows a consent dialog whose text marks two key phrases as blue clickable
 * links. Accepting starts MainActivity and stores consent so the dialog is skipped later;
 * declining finishes with nothing started. The second key phrase opens TermsActivity, whose
 * WebView loads a policy URL chosen by the quicksdk.channelType system property. That property is
 * the only state set outside an activity, so tearDown clears it.
 */
package com.zenvivel.hgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Splash, consent and the policy page. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void tearDown() {
        // System properties live for the whole JVM; if this were not cleared, a later test's
        // TermsActivity would load the channel page instead of the default one.
        System.clearProperty("quicksdk.channelType");
    }

    @Test
    public void splashHandsOverToPrivacyGate() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing is started during setup, because the handover is delayed; this holds only until
        // the looper is advanced.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Lets 1500 ms pass through AppHost.idle so the delayed handover runs and the splash
        // finishes.
        AppHost.idle(1500);
        assertTrue(splash.isFinishing());
        assertTrue(AppHost.follow(splash) instanceof privacyMain);
    }

    @Test
    public void consentOkIsStoredAndOpensTheGame() throws Exception {
        Activity gate = Robolectric.buildActivity(privacyMain.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.tv_sprint_content);
        Spanned text = (Spanned) content.getText();
        assertEquals(gate.getString(R.string.privacy_tips), text.toString());
        // Each key phrase is found by its first occurrence in the full text, and the span at its
        // first character must carry colorBlue and exactly one ClickableSpan. indexOf gives -1 for
        // a missing phrase, so both keys must appear in privacy_tips.
        for (int key : new int[]{R.string.privacy_tips_key1, R.string.privacy_tips_key2}) {
            int start = text.toString().indexOf(gate.getString(key));
            ForegroundColorSpan[] colors = text.getSpans(start, start + 1, ForegroundColorSpan.class);
            assertEquals(gate.getColor(R.color.colorBlue), colors[0].getForegroundColor());
            assertEquals(1, text.getSpans(start, start + 1, ClickableSpan.class).length);
        }

        // OK must close the dialog, finish the gate and start MainActivity, and consent is then
        // stored.
        dialog.findViewById(R.id.tv_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(gate.isFinishing());
        assertTrue(AppHost.follow(gate) instanceof MainActivity);

        // A later launch goes straight on, without the dialog.
        ShadowDialog.reset();
        // A fresh gate in the same test sees the stored consent, so it shows no dialog and starts
        // MainActivity during setup.
        Activity again = Robolectric.buildActivity(privacyMain.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void consentNoClosesAndAsksAgainNextTime() {
        Activity gate = Robolectric.buildActivity(privacyMain.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_no).performClick();
        assertTrue(gate.isFinishing());
        assertNull(shadowOf(gate).getNextStartedActivity());
        // isFirstUse reads as true when it is absent, so declining must leave it true or
        // unwritten; that is what makes the next launch show the dialog again.
        assertTrue(gate.getSharedPreferences("isFirstUse", Context.MODE_PRIVATE).getBoolean("isFirstUse", true));
    }

    @Test
    public void policyKeyOpensThePolicyPageForTheChannel() {
        Activity gate = Robolectric.buildActivity(privacyMain.class).setup().get();
        Spanned text = (Spanned) ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_sprint_content)).getText();
        int start = text.toString().indexOf(gate.getString(R.string.privacy_tips_key2));
        // The span is clicked directly with a null view, so its handler must not need the widget
        // to start TermsActivity.
        text.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(null);
        assertEquals(TermsActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());

        // Robolectric does not launch the started intent, so TermsActivity is built on its own.
        Activity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        assertEquals("https://privacy.gamestudio.example/ztjx_privacy.html", policyUrl(terms));
        terms.findViewById(R.id.web_backbtn).performClick();
        assertTrue(terms.isFinishing());

        // With the channel property set to "32", a new TermsActivity loads a different policy
        // page.
        System.setProperty("quicksdk.channelType", "32");
        Activity channel32 = Robolectric.buildActivity(TermsActivity.class).setup().get();
        assertEquals("https://privacy.gamestudio.example/lchdyyb_privacy.html", policyUrl(channel32));
    }

    /**
     * The WebView is the first child of web_view_container, and its shadow records the last URL
     * passed to loadUrl.
     */
    private static String policyUrl(Activity terms) {
        ViewGroup container = terms.findViewById(R.id.web_view_container);
        return shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl();
    }
}
