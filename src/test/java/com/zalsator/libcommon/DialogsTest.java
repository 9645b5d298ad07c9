/*
 * Robolectric tests for the dialogs KPDialogHelper opens on an activity: the contact form, ad
 * info, privacy policy, rating, subscription and web-view text dialogs. Each test opens a dialog
 * through KPDialogHelper and fetches it with ShadowDialog.getLatestDialog. It then drives the
 * dialog's views by id and checks toasts, callbacks, the requests ApiServer recorded, or whether
 * the dialog still shows. setUp calls TestSupport.newProcess before every test and then builds a
 * fresh activity, so no dialog or request carries over from an earlier test.
 */
package com.zalsator.libcommon;

import static com.zalsator.libcommon.TestSupport.activity;
import static com.zalsator.libcommon.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        activity = activity();
    }

    /**
     * Fills an EditText of the dialog; the id must name an EditText inside that dialog, otherwise
     * the cast or the call fails.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Clicks Submit and returns the latest toast text without waiting, so it fits only the checks
     * that toast during the click itself.
     */
    private String submitAndToast(Dialog dialog) {
        dialog.findViewById(R.id.btnSubmit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void contactFormChecksEachFieldThenPostsIt() throws Exception {
        KPDialogHelper.showContactDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner type = (Spinner) dialog.findViewById(R.id.spinnerQueryType);
        // The query-type spinner offers five entries; position 2 is the one the form later sends
        // as report_a_problem.
        assertEquals(5, type.getAdapter().getCount());

        // Validation runs one field at a time in a fixed order: query type, name, email, message.
        // Each failing submit toasts the warning for the first bad field only, so each step fixes
        // exactly that field.
        assertEquals(activity.getString(R.string.select_query_txt), submitAndToast(dialog));
        type.setSelection(2);
        assertEquals(activity.getString(R.string.warning_name), submitAndToast(dialog));
        type(dialog, R.id.editTextContactName, "Ann");
        // An address with nothing after the @ is refused with warning_email.
        type(dialog, R.id.editTextContactEmail, "ann@");
        assertEquals(activity.getString(R.string.warning_email), submitAndToast(dialog));
        type(dialog, R.id.editTextContactEmail, "ann@apps.example");
        assertEquals(activity.getString(R.string.warning_msg), submitAndToast(dialog));
        // None of the refused submits reached the server.
        assertTrue(ApiServer.contacts.isEmpty());

        type(dialog, R.id.editTextContactMsg, "The cat does not load");
        dialog.findViewById(R.id.btnSubmit).performClick();
        // Sending finishes after the click returns, so the test waits for the dialog to close
        // before reading the toast and the recorded contact.
        waitFor(() -> !dialog.isShowing());
        assertEquals(activity.getString(R.string.msg_sent_txt), ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = ApiServer.contacts.get(0);
        // The posted form carries the app's package name, the spinner choice as a key, and a
        // summary that includes the typed message.
        assertEquals(activity.getPackageName(), sent.get("package_name"));
        assertEquals("report_a_problem", sent.get("query_type"));
        assertTrue(sent.get("query_summary").contains("The cat does not load"));
    }

    @Test
    public void adInfoAndPrivacyDialogsOfferContactUs() {
        KPDialogHelper.showAdInfoDialog(activity);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) info.findViewById(android.R.id.message)).getText().toString().contains("ads"));
        // The neutral button closes the dialog and opens the contact form; idling the main looper
        // runs the posted dismissal and show before the checks.
        info.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(info.isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.spinnerQueryType));

        KPDialogHelper.showPrivacyPolicyDialog(activity);
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) privacy.findViewById(android.R.id.message)).getText().toString().startsWith("Privacy policy"));
        privacy.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the opening of the contact form is checked here, not whether the privacy dialog
        // closed.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.spinnerQueryType));
    }

    @Test
    public void rateHandsBackTheRating() {
        List<Integer> rating = new ArrayList<>();
        // The listener receives the bar's rating when Exit is pressed, so 4 stars arrive as the
        // single value 4.
        KPDialogHelper.showRateDialog(activity, rating::add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.mRating_bar)).setRating(4);
        dialog.findViewById(R.id.btn_exit).performClick();
        assertEquals(Arrays.asList(4), rating);
    }

    @Test
    public void subscribeRefusesBadPhoneAndEmail() {
        List<String> given = new ArrayList<>();
        // The callback gets the phone first and the extra values after it, so a valid submit
        // yields the list phone, email.
        KPDialogHelper.showSubscribeDialog(activity, "News", (phone, more) -> {
            given.add(phone);
            given.addAll(Arrays.asList(more));
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("News", ((TextView) dialog.findViewById(R.id.subscribe_textview)).getText().toString());
        // A five-digit number is refused as a phone; a number in international form passes the
        // phone check, and the email is checked next.
        type(dialog, R.id.mUserphone, "12345");
        dialog.findViewById(R.id.submitnow_btn).performClick();
        assertEquals(activity.getString(R.string.notvalidphone_bntext), ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.mUserphone, "+12025550123");
        type(dialog, R.id.mUseremail, "not-an-email");
        dialog.findViewById(R.id.submitnow_btn).performClick();
        assertEquals(activity.getString(R.string.notvalidemail_bntext), ShadowToast.getTextOfLatestToast());
        // The callback stays silent while any check fails; it runs once both checks pass, and the
        // dialog then closes.
        assertTrue(given.isEmpty());
        type(dialog, R.id.mUseremail, "ann@apps.example");
        dialog.findViewById(R.id.submitnow_btn).performClick();
        assertEquals(Arrays.asList("+12025550123", "ann@apps.example"), given);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void textInAWebView() {
        // The HTML string reaches the WebView unchanged through loadDataWithBaseURL, and the
        // positive button dismisses the dialog once the main looper is idled.
        KPDialogHelper.showTextInWebViewDialog(activity, "<p>Terms</p>");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        WebView web = findWebView(dialog.getWindow().getDecorView());
        assertEquals("<p>Terms</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Depth-first search of the view tree that checks the view itself first, then its children in
     * order, and returns the first WebView found; returns null when the tree holds none.
     */
    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
