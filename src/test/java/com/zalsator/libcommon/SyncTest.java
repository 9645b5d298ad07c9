/*
 * Tests KPSyncManager's start-up sync and KPApiManager's data and vote calls against ApiServer.
 * Starting an ExampleActivity runs the sync and appends each KPInterface callback to the
 * activity's events list. The static KPSyncManager field synced marks the process as already
 * synced, so tests reset it to act as a new process. Local app data and the server's data land in
 * KPDatabaseHelper and KPSettings, and the stored data date decides whether data is loaded again.
 */
package com.zalsator.libcommon;

import static com.zalsator.libcommon.TestSupport.app;
import static com.zalsator.libcommon.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.Looper;

import androidx.work.WorkManager;

import com.zalsator.libcommon.db.KPDatabaseHelper;
import com.zalsator.libcommon.db.models.KPCategory;
import com.zalsator.libcommon.db.models.KPCollection;
import com.zalsator.libcommon.example.ExampleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    /**
     * Builds and starts an ExampleActivity and waits until the online sync has stopped, so data
     * and settings are complete before any check.
     */
    private static ActivityController<ExampleActivity> startAndWait() throws InterruptedException {
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        waitFor(() -> controller.get().events.contains("onOnlineSyncStop"));
        return controller;
    }

    private static KPSettings settings() {
        return KPSettings.getInstance(app());
    }

    @Test
    public void firstStartSyncsLocalDataThenTheServer() throws Exception {
        ActivityController<ExampleActivity> first = startAndWait();
        ExampleActivity activity = first.get();
        // A first start syncs in the foreground: the local data is loaded and reported before the
        // server's.
        assertEquals(Arrays.asList("onForegroundSyncStart", "onOfflineSyncStop", "onOnlineSyncStop"),
                activity.events.subList(0, 3));

        KPDatabaseHelper db = KPDatabaseHelper.getInstance(app());
        // The server adds a third category, replaces collection 31's description, and its settings
        // reach KPSettings.
        assertEquals(3, db.countKPCategory());
        assertEquals("Fresh from the server", db.getKPCollectionById("31").DESCR);
        assertEquals(7, settings().getIntValue("GLOBAL_EVENT_COUNT", 0));
        assertEquals("support@apps.example", settings().getStringValue("SUPPORT_EMAIL"));
        assertTrue(settings().getBoolValue("LIKE_SYNC"));
        assertTrue(settings().getStringValue("MORE_MATURE_APP").contains("More apps"));
        assertTrue(settings().getBoolValue(KPConstants.SYNC_DONE));
        assertEquals(2, KPSingleton.getInstance().hasPromo());
        // ApiServer recorded one install carrying this package name, and one local-promo work is
        // scheduled.
        assertEquals(Arrays.asList(app().getPackageName()), ApiServer.installs);
        assertEquals(1, WorkManager.getInstance(app()).getWorkInfosByTag("pn2").get().size());
        assertEquals(1, activity.bannerHolder.getChildCount());

        // a new process: the sync runs in the background and registers no second install
        first.destroy();
        // Resetting synced makes the next start behave as in a new process: the sync runs in the
        // background and sends no second install, because the first was already recorded.
        TestSupport.setStatic(KPSyncManager.class, "synced", false);
        ExampleActivity again = startAndWait().get();
        assertEquals(Arrays.asList("onBackgroudSyncStart", "onOfflineSyncStop", "onOnlineSyncStop"),
                again.events.subList(0, 3));
        assertEquals(1, ApiServer.installs.size());

        // the same process: both stops at once
        ExampleActivity third = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        assertEquals(Arrays.asList("onOfflineSyncStop", "onOnlineSyncStop"), third.events.subList(0, 2));
    }

    @Test
    public void laterStartsKeepTheServersDataAndFavourites() throws Exception {
        startAndWait().destroy();
        KPDatabaseHelper db = KPDatabaseHelper.getInstance(app());
        KPCollection cat = db.getKPCollectionById("11");
        // Marks a collection as a favourite so the later syncs can be checked for not overwriting
        // user data.
        cat.USER_FAV = "true";
        db.updateKPCollection(cat);

        // later starts, online with nothing newer on the server, then offline: the app's asset is not loaded again
        TestSupport.setStatic(KPSyncManager.class, "synced", false);
        startAndWait().destroy();
        TestSupport.setStatic(KPSyncManager.class, "synced", false);
        TestSupport.goOffline();
        startAndWait();
        assertEquals("true", db.getKPCollectionById("11").USER_FAV);
        // The stored data date stays the server's, which is later than the local data's, so
        // neither the online start nor the offline one reloads the local data, and three
        // categories remain.
        assertEquals("2026-12-01 10:00:00", settings().getStringValue(KPConstants.app_data_date_time));
        assertEquals(3, db.countKPCategory());
    }

    @Test
    public void aForcedSyncInTheSameProcessStopsOnceAgain() throws Exception {
        ExampleActivity activity = startAndWait().get();
        // Passing true forces a sync even though this process already synced, which gives a second
        // pair of stop callbacks.
        KPSyncManager.getInstance().onStartSync(activity, true);
        waitFor(() -> Collections.frequency(activity.events, "onOnlineSyncStop") >= 2);
        assertEquals(2, Collections.frequency(activity.events, "onOfflineSyncStop"));
        assertEquals(2, Collections.frequency(activity.events, "onOnlineSyncStop"));
    }

    @Test
    public void aKPInterfaceThatIsNoActivityIsRefused() {
        KPInterface notAnActivity = new KPInterface() {
            public void onOnlineSyncStop() { }
            public void onOfflineSyncStop() { }
            public void onForegroundSyncStart() { }
            public void onBackgroudSyncStart() { }
        };
        // onStartSync needs an Activity; any other KPInterface makes it throw an exception whose
        // message mentions Activity.
        try {
            KPSyncManager.getInstance().onStartSync(notAnActivity);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("Activity"));
        }
    }

    @Test
    public void offlineStartLoadsOnlyTheLocalDataAndStillStops() throws Exception {
        // Offline, only the local data's two categories load, no install is sent, SYNC_DONE stays
        // false and the banner is not shown, yet the stop callbacks still fire.
        TestSupport.goOffline();
        ExampleActivity activity = startAndWait().get();
        assertTrue(activity.events.contains("onOfflineSyncStop"));
        assertEquals(2, KPDatabaseHelper.getInstance(app()).countKPCategory());
        assertEquals(0, ApiServer.installs.size());
        assertFalse(settings().getBoolValue(KPConstants.SYNC_DONE));
        assertTrue(activity.events.contains("banner shown: false"));
    }

    @Test
    public void localAppDataLoadsOnceForTheSameDate() throws Exception {
        // Loading the local data stores its categories, its collections and its data date.
        KPApiManager.loadLocalAppData(app());
        KPDatabaseHelper db = KPDatabaseHelper.getInstance(app());
        List<KPCategory> top = db.getAllKPCategory(0);
        assertEquals("Animals", top.get(0).TITLE);
        assertEquals("bird.mp3", db.getKPCollectionById("21").ANSWER);
        assertEquals("2026-11-01 10:00:00", settings().getStringValue(KPConstants.app_data_date_time));

        KPCategory changed = top.get(0);
        changed.TITLE = "Pets";
        db.updateKPCategory(changed);
        // A second load with the same date leaves local edits alone, so the renamed category keeps
        // the title Pets.
        KPApiManager.loadLocalAppData(app());
        assertEquals("Pets", db.getAllKPCategory(0).get(0).TITLE);

        // the server's newer data, in the old form, comes on top; the same date again changes nothing
        KPApiManager api = KPApiManager.getInstance(app());
        // The server's data is newer, so it overwrites the category title and brings the total to
        // three collections. Fetching again with the same date does not bring back the deleted
        // category 3.
        api.getAppData(app(), KPApiManager.MAIN_END_POINT);
        assertEquals("Animals", db.getAllKPCategory(0).get(0).TITLE);
        assertEquals(3, db.countKPCollections());
        db.deleteKPCategory(db.getKPCategoryById("3"));
        api.getAppData(app(), KPApiManager.MAIN_END_POINT);
        assertEquals(2, db.countKPCategory());
    }

    /**
     * Calls onUpVote and returns the what of the message it posts to a main-looper Handler; -1
     * means no message has arrived yet, so the wait ends once one does.
     */
    private static int vote(String collection) throws Exception {
        AtomicInteger what = new AtomicInteger(-1);
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            what.set(msg.what);
            return true;
        });
        KPApiManager.getInstance(app()).onUpVote(app(), handler, "1", collection, "true");
        waitFor(() -> what.get() >= 0);
        return what.get();
    }

    @Test
    public void aVoteReachesTheServerAndComesBackWithTheCounts() throws Exception {
        KPApiManager.loadLocalAppData(app());
        // With LIKE_SYNC off, the handler gets 0.
        assertEquals(0, vote("11"));

        settings().setBoolValue(KPConstants.LIKE_SYNC, true);
        // With LIKE_SYNC on, the vote reaches ApiServer, which then counts 4 up votes for
        // collection 11, and the vote update copies that count into the database.
        assertEquals(1, vote("11"));
        assertEquals(4, ApiServer.upVotes(11));
        KPApiManager.getInstance(app()).onCheckForVoteUpdate(app(), KPApiManager.MAIN_END_POINT);
        KPCollection cat = KPDatabaseHelper.getInstance(app()).getKPCollectionById("11");
        assertEquals(4, cat.TOTAL_UP_VOTE);

        // With the endpoint pointed at a local port the test expects to fail, the handler gets 2.
        settings().setStringValue(KPConstants.API_END_POINT, "https://localhost:1");
        assertEquals(2, vote("11"));
    }
}
