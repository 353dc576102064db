/*
 * Exercises the local-state channel. States saved by one DartSide are read by a new one, and
 * defaults come back when nothing or a non-map was saved. Links go to the system as view intents.
 * The store update check answers from the static available and failure fields on H3.e_2, which
 * each test sets before the activity starts. Those fields outlive a single test, so the @After
 * method clears them.
 */
package app.jalsario.lama_virtual_altar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Local state, links and the store update check on app.example.dune/local-state. */
@RunWith(RobolectricTestRunner.class)
public class LocalStateTest {
    /**
     * Each name forms a save<Name>State and a load<Name>State method on the channel.
     */
    private static final String[] NAMES = {"Runtime", "Altars", "WishLotus", "ContentPackages", "Activity", "Subscription"};

    @After
    public void storeHasNoUpdateAgain() {
        H3.e_2.available = null;
        H3.e_2.failure = null;
    }

    /** What the store reports from now on: an update with the given status, with or without its flow. */
    private static H3.a_2 storeOffers(int status, boolean withFlow) {
        // Without a flow the app has to fall back to opening the store listing, as
        // updateWithoutFlowOpensTheStoreListing shows.
        PendingIntent flow = withFlow ? PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent("play.update.flow"), PendingIntent.FLAG_IMMUTABLE) : null;
        return H3.e_2.available = new H3.a_2(status, flow);
    }

    private static ShadowActivity.IntentSenderRequest updateFlow(DartSide dart) {
        // Idling runs launches posted to the main looper. The result is null when no flow has been
        // started.
        ShadowLooper.idleMainLooper();
        return shadowOf(dart.activity).getLastIntentSenderRequest();
    }

    @Test
    public void bootstrapStateIsSavedAndLoaded() {
        // The expected map shows a merge: setupCompleted, interfaceLanguage and spaceType keep the
        // saved values, while defaultStyle and meditationPlace, which were not sent, come back as
        // defaults.
        new DartSide().call("local-state", "saveBootstrapState",
                DartSide.json("{\"setupCompleted\": true, \"interfaceLanguage\": \"english\", \"spaceType\": \"garden\"}"));
        // Kept in the app's store, so a later start reads it.
        assertEquals(DartSide.json("{\"setupCompleted\": true, \"interfaceLanguage\": \"english\", \"defaultStyle\": \"modern\","
                        + " \"spaceType\": \"garden\", \"meditationPlace\": \"koyasanMorningMist\"}"),
                new DartSide().call("local-state", "loadBootstrapState", null).value);
    }

    @Test
    public void eachNamedStateIsSavedAndLoadedUnderItsName() {
        DartSide dart = new DartSide();
        for (String name : NAMES) {
            // The name inside each payload shows the states are kept apart. The nested list
            // holding a null checks that such values round-trip unchanged.
            dart.call("local-state", "save" + name + "State", DartSide.json("{\"name\": \"" + name + "\", \"list\": [1, {\"x\": null}]}"));
        }
        DartSide later = new DartSide();
        for (String name : NAMES) {
            assertEquals(DartSide.json("{\"name\": \"" + name + "\", \"list\": [1, {\"x\": null}]}"),
                    later.call("local-state", "load" + name + "State", null).value);
        }
    }

    @Test
    public void defaultsWhenNothingOrNoMapIsSaved() {
        DartSide dart = new DartSide();
        // Kept as the default map, to compare against after the bad save below.
        Map<?, ?> bootstrap = (Map<?, ?>) dart.call("local-state", "loadBootstrapState", null).value;
        assertEquals(DartSide.json("{\"setupCompleted\": false, \"interfaceLanguage\": \"simplifiedChinese\", \"defaultStyle\": \"modern\","
                + " \"spaceType\": \"virtualAltar\", \"meditationPlace\": \"koyasanMorningMist\"}"), bootstrap);
        for (String name : NAMES) {
            assertEquals(DartSide.json("{}"), dart.call("local-state", "load" + name + "State", null).value);
        }

        // A non-map argument saves the defaults, and a named state as {}.
        dart.call("local-state", "saveBootstrapState", DartSide.json("{\"setupCompleted\": true, \"defaultStyle\": \"classic\"}"));
        // The bad save still answers success with a null value. The load that follows equals the
        // defaults, not the true/classic saved just before.
        assertNull(dart.call("local-state", "saveBootstrapState", "text").value);
        assertEquals(bootstrap, dart.call("local-state", "loadBootstrapState", null).value);
        dart.call("local-state", "saveRuntimeState", DartSide.json("{\"a\": 1}"));
        // A list replaces the saved {"a": 1}, which leaves {} to load.
        dart.call("local-state", "saveRuntimeState", DartSide.json("[1, 2]"));
        assertEquals(DartSide.json("{}"), dart.call("local-state", "loadRuntimeState", null).value);

        // A name outside the list is answered as not implemented.
        assertTrue(dart.call("local-state", "loadUnknownState", null).notImplemented);
    }

    @Test
    public void linksAreHandedToTheSystem() {
        DartSide dart = new DartSide();
        ShadowActivity host = shadowOf(dart.activity);
        // Only arrival of the reply is checked, not its value. getNextStartedActivity then pops
        // the started intent from the shadow's queue.
        assertTrue(dart.call("local-state", "openExternalUrl", DartSide.json("{\"url\": \"https://dune.example/help\"}")).answered);
        Intent opened = host.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://dune.example/help", opened.getDataString());

        assertTrue(dart.call("local-state", "openManageSubscriptions", null).answered);
        // Opens the store's subscription page for this app's package; the test compares the view
        // intent's data string.
        assertEquals("https://play.google.com/store/account/subscriptions?package=app.jalsario.lama_virtual_altar",
                host.getNextStartedActivity().getDataString());
    }

    @Test
    public void badLinksAreRefused() {
        DartSide dart = new DartSide();
        assertEquals("BAD_URL", dart.call("local-state", "openExternalUrl", null).errorCode);
        assertEquals("BAD_URL", dart.call("local-state", "openExternalUrl", DartSide.json("{\"url\": \"  \"}")).errorCode);
        // Neither refused URL started anything.
        assertNull(shadowOf(dart.activity).getNextStartedActivity());
        // No app can open it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checks on, Robolectric fails a start that no activity resolves. The app
        // answers that failure with LOCAL_STATE_ERROR rather than BAD_URL.
        assertEquals("LOCAL_STATE_ERROR", dart.call("local-state", "openExternalUrl", DartSide.json("{\"url\": \"dune-x:nowhere\"}")).errorCode);
    }

    @Test
    public void storeUpdateCheckStartsTheUpdateFlow() {
        // Offered before the activity starts. The check then launches the flow with request code
        // 3004, the same code resumeCarriesOnAnUpdateInProgressOnly passes to onActivityResult.
        storeOffers(2, true);
        DartSide dart = new DartSide();
        assertEquals("updateOpened", dart.call("local-state", "checkForStoreUpdateStatus", null).value);
        assertEquals(3004, updateFlow(dart).requestCode);
    }

    @Test
    public void storeUpdateRepliesAndOneCheckPerActivity() {
        DartSide dart = new DartSide();
        // With nothing offered, the first check answers upToDate and a second check on the same
        // activity answers only unavailable, so each activity checks once.
        assertEquals("upToDate", dart.call("local-state", "checkForStoreUpdateStatus", null).value);
        assertEquals("unavailable", dart.call("local-state", "checkForStoreUpdateStatus", null).value);
        assertEquals(false, dart.call("local-state", "checkForStoreUpdate", null).value);
        // A new activity gets its own check, but still answers false while nothing is offered.
        assertEquals(false, new DartSide().call("local-state", "checkForStoreUpdate", null).value);

        storeOffers(2, true);
        // With an update and its flow on offer, the boolean form answers true.
        assertEquals(true, new DartSide().call("local-state", "checkForStoreUpdate", null).value);
        // The same update info launches its flow once only.
        assertEquals("unavailable", new DartSide().call("local-state", "checkForStoreUpdateStatus", null).value);

        // A failure set on the store side turns both forms into their negative answers,
        // unavailable and false.
        H3.e_2.failure = new IllegalStateException("no Play Store");
        assertEquals("unavailable", new DartSide().call("local-state", "checkForStoreUpdateStatus", null).value);
        assertEquals(false, new DartSide().call("local-state", "checkForStoreUpdate", null).value);
    }

    @Test
    public void updateWithoutFlowOpensTheStoreListing() {
        storeOffers(2, false);
        DartSide dart = new DartSide();
        assertEquals("updateOpened", dart.call("local-state", "checkForStoreUpdateStatus", null).value);
        // The listing intent is pinned to the store's package.
        Intent listing = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals("market://details?id=app.jalsario.lama_virtual_altar", listing.getDataString());
        assertEquals("com.android.vending", listing.getPackage());

        // Neither the store nor a browser can open it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals("unavailable", new DartSide().call("local-state", "checkForStoreUpdateStatus", null).value);
    }

    @Test
    public void resumeCarriesOnAnUpdateInProgressOnly() {
        // Status 3 launches the flow at start, with no call from Dart.
        storeOffers(3, true);
        DartSide dart = new DartSide();
        ShadowActivity.IntentSenderRequest first = updateFlow(dart);
        assertEquals(3004, first.requestCode);
        // While that flow runs, a resume starts no other; once it has finished, the next one does.
        storeOffers(3, true);
        dart.controller.pause().resume();
        assertSame(first, updateFlow(dart));
        dart.activity.onActivityResult(3004, Activity.RESULT_OK, null);
        dart.controller.pause().resume();
        assertNotSame(first, updateFlow(dart));

        // An update that is only available is not started unasked.
        storeOffers(2, true);
        DartSide other = new DartSide();
        assertNull(updateFlow(other));
        // After a check of its own the activity asks no more on resume.
        H3.e_2.available = null;
        // The offer is cleared first so this check finds nothing, yet it still counts as the
        // activity's own check.
        other.call("local-state", "checkForStoreUpdate", null);
        storeOffers(3, true);
        other.controller.pause().resume();
        // The status-3 offer set after that check is ignored on resume.
        assertNull(updateFlow(other));
    }
}
