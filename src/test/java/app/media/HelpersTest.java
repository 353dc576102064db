/*
 * Pins down small helpers from several packages by calling them directly and asserting worked
 * results. The private factories at the end build the fonts, startable items, camera
 * characteristics and catalog entries the tests feed in. The camera test registers cameras on the
 * application's CameraManager shadow. The scheduling test swaps the scheduler's backend registry
 * and guard fields for lambdas to steer each run.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.util.SizeF;
import android.view.View;

import androidx.core.provider.FontsContractCompat.FontInfo;

import app.bridge.DispatchTask;
import app.scanner.util.CameraLensSelector;
import app.scanner.util.CollectionCapacity;
import app.util.DeadKeyComposer;
import app.util.SessionConfigChecker;

import cct.CctBackend;
import core.EmptyRequestBinder;
import core.RequestBinder;
import core.StartException;
import core.Startable;
import impl.CompositeRequestBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import scheduling.EventScheduler;
import store.EventStore;
import transport.TransportEvent;
import transport.TransportTarget;

/** The helpers' public calls give the results their comments state. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void capacityGrowsByHalfPlusOneOrToAPowerOfTwo() {
        // From 10, half plus one gives 10 + 5 + 1 = 16, which is enough for 11. For 20 that is too
        // little, so the answer is 32, the power of two above 20.
        assertEquals(16, CollectionCapacity.newCapacity(10, 11));
        assertEquals(32, CollectionCapacity.newCapacity(10, 20));
        // Adding half to 1.5 billion passes Integer.MAX_VALUE, so the result is capped there.
        assertEquals(Integer.MAX_VALUE, CollectionCapacity.newCapacity(1_500_000_000, 1_500_000_001));
        try {
            // A minimum of -1 stands for a count that has overflowed int, and it must be refused
            // with an AssertionError.
            CollectionCapacity.newCapacity(10, -1);
            fail("an overflowed minimum is an error");
        } catch (AssertionError expected) {
            assertEquals("cannot store more than MAX_VALUE elements", expected.getMessage());
        }
    }

    @Test
    public void deepEqualsComparesArraysListsAndMapsByContent() {
        // Nested primitive arrays are compared element by element, not by identity, and two empty
        // arrays are equal.
        assertTrue(DeepEquality.deepEquals(new Object[] {new int[] {1, 2}, "a"}, new Object[] {new int[] {1, 2}, "a"}));
        assertTrue(DeepEquality.deepEquals(new Object[0], new Object[0]));
        assertFalse(DeepEquality.deepEquals(new Object[] {"a"}, new Object[] {"a", "b"}));
        // An array and a list with the same content are unequal, and list order counts.
        assertFalse(DeepEquality.deepEquals(new int[] {1}, Arrays.asList(1)));
        assertTrue(DeepEquality.deepEquals(Arrays.asList(new byte[] {1}, 2L), Arrays.asList(new byte[] {1}, 2L)));
        assertFalse(DeepEquality.deepEquals(Arrays.asList(1, 2), Arrays.asList(2, 1)));
        Map<String, Object> left = new HashMap<>();
        left.put("k", new double[] {0.5});
        left.put("n", null);
        Map<String, Object> right = new HashMap<>();
        right.put("k", new double[] {0.5});
        right.put("n", null);
        assertTrue(DeepEquality.deepEquals(left, right));
        // Swapping the null-valued key n for m breaks equality, so a key holding null is not the
        // same as a missing key.
        right.remove("n");
        right.put("m", null);
        assertFalse(DeepEquality.deepEquals(left, right));
    }

    @Test
    public void deadKeyCombinesWithTheNextCharacterOrIsDropped() {
        // The high bit marks a combining accent, as in Android's KeyCharacterMap, and the low bits
        // hold the accent character.
        int deadAcute = Integer.MIN_VALUE | '\u00B4';
        int deadGrave = Integer.MIN_VALUE | '\u02CB';
        DeadKeyComposer composer = new DeadKeyComposer();
        composer.composeChar(deadAcute);
        // The accent is used once, so the next e comes through unchanged.
        assertEquals(Character.valueOf('é'), composer.composeChar('e'));
        assertEquals(Character.valueOf('e'), composer.composeChar('e'));
        composer.composeChar(deadAcute);
        // An accent that does not combine with x is dropped, and x passes through.
        assertEquals(Character.valueOf('x'), composer.composeChar('x'));
        composer.composeChar(deadAcute);
        composer.composeChar(deadGrave);
        // A second dead key in a row clears the pending accent and leaves state 0, so the
        // following e is plain.
        assertEquals(0, composer.state);
        assertEquals(Character.valueOf('e'), composer.composeChar('e'));
        // The checker's answer is the composer's state: chained checkers with no answer give 0.
        ArrayList<SessionConfigChecker> none = new ArrayList<>();
        ArrayList<SessionConfigChecker> chain = new ArrayList<>(Collections.singletonList(new SessionConfigChecker(none)));
        try {
            // The outer checker holds one inner checker with an empty list. Neither finds an
            // answer, so the returned state is 0.
            assertEquals(0, new SessionConfigChecker(chain).isSessionSupported(null).state);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void bestFontWeighsWeightBeforeItalicAndKeepsTheFirstOfEquals() {
        FontInfo upright700 = font(700, false);
        FontInfo italic600 = font(600, true);
        FontInfo italic400 = font(400, true);
        FontInfo otherItalic400 = font(400, true);
        // Style 3 asks for weight 700 and italic. The upright 700 beats the italic 600, so a 100
        // weight gap costs more than a mismatched italic.
        assertSame(upright700, TypefaceCompatBase.findBestFont(new FontInfo[] {italic600, upright700}, 3));
        // Style 2 asks for italic at 400. Of the two equal italic 400 fonts, the first is kept.
        assertSame(italic400, TypefaceCompatBase.findBestFont(new FontInfo[] {upright700, italic400, otherItalic400}, 2));
        FontInfo upright400 = font(400, false);
        assertSame(upright400, TypefaceCompatBase.findBestFont(new FontInfo[] {italic400, upright400}, 0));
        assertNull(TypefaceCompatBase.findBestFont(new FontInfo[0], 0));
    }

    @Test
    public void startAllRollsBackStartedItemsInReverse() {
        List<String> log = new ArrayList<>();
        List<Startable> items = Arrays.asList(item("a", false, log), item("b", false, log), item("c", true, log), item("d", false, log));
        try {
            // c fails, so b and then a are stopped in reverse order. c itself is not stopped, and
            // d is never started.
            ListStarter.startAll(items);
            fail("the failure is passed on");
        } catch (StartException expected) {
            assertEquals(Arrays.asList("start a", "start b", "start c", "stop b", "stop a"), log);
        }
    }

    @Test
    public void combineReturnsOneBinderUnwrapped() {
        RequestBinder one = new EmptyRequestBinder();
        RequestBinder two = new EmptyRequestBinder();
        // No binders gives an empty binder, and a single binder is returned as is. Two binders are
        // wrapped in a CompositeRequestBinder that keeps their order.
        assertTrue(CompositeBuilder.combine() instanceof EmptyRequestBinder);
        assertSame(one, CompositeBuilder.combine(one));
        assertEquals(Arrays.asList(one, two), ((CompositeRequestBinder) CompositeBuilder.combine(one, two)).binders);
    }

    @Test
    public void lensTypesComeOnceInFirstSeenOrderWithTheFacingFilter() {
        CameraManager cameras = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", camera(1, 4.4f));
        shadowOf(cameras).addCamera("1", camera(0, 2.0f));
        shadowOf(cameras).addCamera("2", camera(1, 4.0f));
        shadowOf(cameras).addCamera("3", camera(null, 10f));
        // Cameras 0 and 2 both face 1 and share lens type 0, camera 1 has type 1, and the unfaced
        // camera 3 has type 2. With no filter, each type appears once in the order first seen.
        assertEquals(Arrays.asList(0, 1, 2), new ArrayList<>(CameraLensSelector.enumerateZoomLevels(cameras, null)));
        // Facing 0 keeps only camera 1. Facing 1 keeps cameras 0 and 2, whose shared type is
        // listed once.
        assertEquals(Arrays.asList(1), new ArrayList<>(CameraLensSelector.enumerateZoomLevels(cameras, 0)));
        assertEquals(Arrays.asList(0), new ArrayList<>(CameraLensSelector.enumerateZoomLevels(cameras, 1)));
        // A facing no camera has, 7, gives the same list as no filter, camera 3 included.
        assertEquals(Arrays.asList(0, 1, 2), new ArrayList<>(CameraLensSelector.enumerateZoomLevels(cameras, 7)));
    }

    @Test
    public void tooltipTextIsSetAndCleared() {
        View view = new View(RuntimeEnvironment.getApplication());
        TooltipCompat.setTooltipText(view, "Bowl");
        assertEquals("Bowl", view.getTooltipText());
        // Null clears the text rather than setting an empty one.
        TooltipCompat.setTooltipText(view, null);
        assertNull(view.getTooltipText());
    }

    @Test
    public void pixabayChecksAdmitOnlyWellFormedEntriesAndDownloads() throws Exception {
        // The track id, 48213 here, comes from the last segment of the source path.
        assertEquals("48213", PixabayAudioUrls.parseTrackId(entry("calm_1", "https://pixabay.com/music/song-2-48213/", "Song")));
        // Rejected in turn: a catalog id like Ab, a source path without its closing slash, one
        // with a query, and a blank title.
        assertRejected(entry("Ab", "https://pixabay.com/music/song-2-48213/", "Song"));
        assertRejected(entry("calm_1", "https://pixabay.com/music/song-2-48213", "Song"));
        assertRejected(entry("calm_1", "https://pixabay.com/music/song-2-48213/?x=1", "Song"));
        assertRejected(entry("calm_1", "https://pixabay.com/music/song-2-48213/", "   "));
        // Upper-case MP3 and a query are accepted on a download path. A dot-dot segment, an
        // explicit port, or user info in the authority is refused.
        assertTrue(PixabayAudioUrls.isAudioDownloadUrl(Uri.parse("https://cdn.pixabay.com/download/audio/2024/a-48213.MP3?filename=a")));
        assertFalse(PixabayAudioUrls.isAudioDownloadUrl(Uri.parse("https://cdn.pixabay.com/download/audio/../a-48213.mp3")));
        assertFalse(PixabayAudioUrls.isAudioDownloadUrl(Uri.parse("https://cdn.pixabay.com:8443/download/audio/a-48213.mp3")));
        assertFalse(PixabayAudioUrls.isAudioDownloadUrl(Uri.parse("https://user@cdn.pixabay.com/download/audio/a-48213.mp3")));
        // Song-Track.MP3 matches the token track, while the token Track does not, and a backslash
        // in the name is refused.
        assertTrue(PixabayAudioUrls.isValidAssetFileName("Song-Track.MP3", "track"));
        assertFalse(PixabayAudioUrls.isValidAssetFileName("Song-Track.MP3", "Track"));
        assertFalse(PixabayAudioUrls.isValidAssetFileName("dir\\song-track.mp3", "track"));
    }

    private static FontInfo font(int weight, boolean italic) {
        // Only weight and italic vary between fonts; the URI just keeps them apart.
        return new FontInfo(Uri.parse("content://fonts/" + weight), 0, weight, italic, 0);
    }

    private static Startable item(String name, boolean fails, List<String> log) {
        return new Startable() {
            @Override
            public void start() throws StartException {
                log.add("start " + name);
                // The item logs before throwing, so a failed item appears as started but is never
                // stopped.
                if (fails) throw new StartException(name);
            }

            @Override
            public void stop() {
                log.add("stop " + name);
            }
        };
    }

    private static CameraCharacteristics camera(Integer facing, float focalLength) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        // A null facing leaves the key unset, giving a camera with no lens facing.
        if (facing != null) shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[] {focalLength, 1f});
        // Every camera gets the same sensor size, so cameras differ only in facing and first focal
        // length.
        shadow.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(6.4f, 4.8f));
        return characteristics;
    }

    private static JSONObject entry(String catalogId, String sourceUrl, String title) throws Exception {
        // All fields besides the three under test hold fixed valid values, so a rejection points
        // at the varied one.
        return new JSONObject().put("catalogId", catalogId).put("sourceUrl", sourceUrl).put("title", title)
                .put("artist", "Artist").put("licenseName", "Pixabay Content License")
                .put("licenseUrl", "https://pixabay.com/service/license-summary/");
    }

    private static void assertRejected(JSONObject entry) throws Exception {
        try {
            PixabayAudioUrls.parseTrackId(entry);
            // Reached only if no IllegalArgumentException was thrown.
            fail("rejected: " + entry);
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void eventSchedulingTellsTheCallbackOfAMissingBackendAndOfSuccess() {
        EventScheduler scheduler = new EventScheduler();
        TransportTarget target = new TransportTarget();
        target.backendName = "cct";
        List<Exception> outcomes = new ArrayList<>();
        // A registry that knows no backend makes the task report an IllegalArgumentException to
        // the callback instead of throwing.
        scheduler.backendRegistry = name -> null;
        new DispatchTask(scheduler, target, outcomes::add, new TransportEvent()).run();
        assertTrue(outcomes.get(0) instanceof IllegalArgumentException);
        scheduler.backendRegistry = name -> (CctBackend) event -> event;
        // A guard that runs its work at once lets the dispatch finish synchronously, and success
        // reaches the callback as null.
        scheduler.guard = (EventStore) Runnable::run;
        new DispatchTask(scheduler, target, outcomes::add, new TransportEvent()).run();
        // Comparing with outcomes.get(0) checks that the first outcome is still in place and that
        // the second is null.
        assertEquals(Arrays.asList(outcomes.get(0), null), outcomes);
    }
}
