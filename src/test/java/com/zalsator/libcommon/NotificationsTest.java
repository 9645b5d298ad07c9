/*
 * Tests push and local-promo notifications, read through Robolectric's shadow NotificationManager.
 * Pusher builds a notification from a map or ContentValues keyed by short codes and returns a
 * status from showNotificationMessage. The notification's actions go to a receiver that opens,
 * shares or cancels. The Notifier worker, run through WorkManager, shows a push and records tags
 * in KPSettings. LCNotifier.processNotification enqueues the local promo as delayed work tagged
 * pn2, which the WorkManager test driver runs at once. Every test starts from
 * TestSupport.newProcess.
 */
package com.zalsator.libcommon;

import static com.zalsator.libcommon.TestSupport.app;
import static com.zalsator.libcommon.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        notifications = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Builds push data from alternating key and value arguments, so the count must be even;
     * push("n", "5") gives {n=5}.
     */
    private static Map<String, Object> push(String... pairs) {
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        return data;
    }

    /**
     * Returns the Intent wrapped by a PendingIntent, read from its shadow without sending it.
     */
    private static Intent sent(PendingIntent intent) {
        return shadowOf(intent).getSavedIntent();
    }

    /**
     * Sends the action's PendingIntent and idles the main looper so the receiver has run before
     * the caller checks its effects.
     */
    private static void fire(Notification.Action action) throws Exception {
        action.actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPushShowsItsTextsAndItsActionsReachTheReceiver() throws Exception {
        // In this push, "n" becomes notification id 5, "t", "m" and "bm" become the title, text
        // and big text, and "tsh" becomes the share text. The notification carries three actions,
        // in the order close, open, share.
        Pusher pusher = new Pusher(app(), push("n", "5", "t", "Hello", "m", "Short", "bm", "The long text", "sac", "y",
                "d", "market://details?id=com.example.nightsky&hl=en", "tsh", "Look at this"), KPConstants.ADVANCED_PUSH_PROMO);
        assertEquals(KPConstants.PUSH_SUCCESS_SHOWN, pusher.showNotificationMessage(app()));
        Notification n = notifications.getNotification(5);
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Short", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("The long text", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("Close", n.actions[0].title);
        // Only the package id is taken from the market link in "d" and rebuilt as the
        // advanced-push store link, which the content intent opens.
        String link = KPSingleton.getInstance().getAdvancedPushPromoUrl(app(), "com.example.nightsky");
        assertEquals(link, sent(n.contentIntent).getDataString());

        // The open action cancels notification 5 and starts a VIEW of the same link.
        fire(n.actions[1]);
        assertNull(notifications.getNotification(5));
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(link, open.getDataString());

        fire(n.actions[2]);
        // The share action starts a chooser whose wrapped intent carries the "tsh" text.
        Intent share = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Look at this", share.getStringExtra(Intent.EXTRA_TEXT));

        // Close cancels only its own notification: notification 6, from a push whose "d" is a bare
        // package id, stays, and no activity starts.
        pusher.showNotificationMessage(app());
        new Pusher(app(), push("n", "6", "sac", "y", "d", "com.example.other"), KPConstants.ADVANCED_PUSH_PROMO).showNotificationMessage(app());
        fire(notifications.getNotification(5).actions[0]);
        assertNull(notifications.getNotification(5));
        assertNotNull(notifications.getNotification(6));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void aPushFromContentValuesGetsTheAppNameThePictureAndKeepsAWebLink() throws Exception {
        ContentValues values = new ContentValues();
        values.put("m", "See the offer");
        values.put("bi", "https://apps.example/images/promo.png");
        values.put("d", "https://apps.example/offer");
        // With no "t", the title falls back to the app name; "bi" adds a picture, and a web link
        // in "d" is kept as it is rather than turned into a store link.
        new Pusher(app(), values, KPConstants.ADVANCED_PUSH_PROMO).showNotificationMessage(app());
        // The picture is fetched before the notification appears, so the test waits for it to show
        // up.
        waitFor(() -> notifications.size() == 1);
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals(app().getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("https://apps.example/offer", sent(n.contentIntent).getDataString());

        // a picture that can't be had: the push is shown without it
        values.put("n", "7");
        values.put("bi", "https://apps.example/images/missing.png");
        new Pusher(app(), values, KPConstants.ADVANCED_PUSH_PROMO).showNotificationMessage(app());
        waitFor(() -> notifications.getNotification(7) != null);
        assertNull(notifications.getNotification(7).extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void aPromoForAnInstalledAppIsNotShown() {
        // A promo for this app's own package, or a store link to an installed sibling, returns
        // PUSH_ERROR_INSTALLED and posts nothing.
        assertEquals(KPConstants.PUSH_ERROR_INSTALLED, new Pusher(app(), push("d", app().getPackageName()), 10).showNotificationMessage(app()));
        TestSupport.sibling("com.example.nightsky");
        ContentValues values = new ContentValues();
        values.put("d", "https://play.google.com/store/apps/details?id=com.example.nightsky");
        assertEquals(KPConstants.PUSH_ERROR_INSTALLED, new Pusher(app(), values, 10).showNotificationMessage(app()));
        assertEquals(0, notifications.size());
    }

    /**
     * Enqueues a Notifier with a title, a message and the tag under "pt", then idles the main
     * looper so the work and whatever it posts have run.
     */
    private static void runNotifier(String tag) {
        WorkManager.getInstance(app()).enqueue(new OneTimeWorkRequest.Builder(Notifier.class)
                .setInputData(new Data.Builder().putString("t", "News").putString("m", "Today").putString("pt", tag).build()).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notifierShowsHereOrHandsThePushToASiblingOnceATag() {
        // With no sibling installed, the push is shown here and CURRENT_TAG stays empty.
        runNotifier("tag-1");
        assertEquals(1, notifications.size());
        assertEquals("", KPSettings.getInstance(app()).getStringValue(KPConstants.CURRENT_TAG));

        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        TestSupport.sibling("com.example.other");
        // With a sibling installed, the tag is stored in CURRENT_TAG and one notification still
        // appears; running the same tag again shows nothing.
        runNotifier("tag-2");
        assertEquals(1, notifications.size());
        assertEquals("tag-2", KPSettings.getInstance(app()).getStringValue(KPConstants.CURRENT_TAG));

        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        runNotifier("tag-2");
        assertEquals(0, notifications.size());
    }

    /**
     * Lists the local-promo works still waiting to run, found by their pn2 tag; works in any other
     * state are filtered out.
     */
    private static List<WorkInfo> scheduled() throws Exception {
        return WorkManager.getInstance(app()).getWorkInfosByTag("pn2").get().stream()
                .filter(w -> w.getState() == WorkInfo.State.ENQUEUED).collect(Collectors.toList());
    }

    /**
     * Marks the first waiting work's constraints and initial delay as met, so the test driver runs
     * it now instead of days later.
     */
    private void runScheduledPromo() throws Exception {
        WorkInfo work = scheduled().get(0);
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(app());
        driver.setAllConstraintsMet(work.getId());
        driver.setInitialDelayMet(work.getId());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void localPromoIsScheduledDaysAheadShownAndScheduledAgain() throws Exception {
        TestSupport.loadPromos();
        // A second call adds no second work; exactly one stays enqueued.
        LCNotifier.processNotification(app());
        LCNotifier.processNotification(app());
        List<WorkInfo> works = scheduled();
        assertEquals(1, works.size());
        long delay = works.get(0).getInitialDelayMillis();
        // The delay lies between one and seven days inclusive, measured in KPConstants.ONE_DAY
        // units.
        assertTrue(delay >= KPConstants.ONE_DAY && delay <= 7 * KPConstants.ONE_DAY);

        runScheduledPromo();
        waitFor(() -> notifications.size() == 1);
        Notification n = notifications.getAllNotifications().get(0);
        // The promo shown is read back from the id parameter of the content intent, then its
        // local-push link is rebuilt and compared.
        String promo = sent(n.contentIntent).getData().getQueryParameter("id");
        assertEquals(KPSingleton.getInstance().getLocalPushPromoUrl(app(), promo), sent(n.contentIntent).getDataString());
        // Running the work schedules the next one, so one work is waiting again.
        assertEquals(1, scheduled().size());
    }

    @Test
    public void onlyTheSiblingWithMostPromosShowsTheLocalPromo() throws Exception {
        TestSupport.loadPromos();
        TestSupport.sibling("com.example.sibling");
        // With com.example.sibling installed, this app shows nothing when the work runs but still
        // keeps a work waiting.
        LCNotifier.processNotification(app());
        runScheduledPromo();
        assertEquals(0, notifications.size());
        assertEquals(1, scheduled().size());

        // After that sibling is swapped for com.example.other, the same run shows the promo here.
        shadowOf(app().getPackageManager()).removePackage("com.example.sibling");
        TestSupport.sibling("com.example.other");
        LCNotifier.processNotification(app());
        runScheduledPromo();
        waitFor(() -> notifications.size() == 1);
        assertFalse(scheduled().isEmpty());
    }
}
