/*
 * Robolectric tests that drive the music-downloads and music-source channels through DartSide and
 * check their effects on the shadow DownloadManager, the shown WebViewDialog and its WebView.
 * Downloads are checked through the enqueue, status, list, cancel and forget replies. The dialog
 * is checked through its loaded URL, the WebView client's allow or block answers, the download
 * listener's status text and the final reply. Work that MusicDownloader runs on its executor is
 * flushed by drain, which waits for the executor and then idles the main looper, so assertions
 * made after it see the results posted back.
 */
package app.bridge;

import static app.jalsario.lama_virtual_altar.DartSide.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.webkit.WebResourceRequest;
import android.widget.Button;
import android.widget.LinearLayout;
import app.jalsario.lama_virtual_altar.DartSide;
import app.jalsario.lama_virtual_altar.DartSide.Reply;
import app.tasks.TaskRunnable;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Music downloads and the music source; the download service and the WebView are the host. */
@RunWith(RobolectricTestRunner.class)
public class MusicDownloadsTest {
    /**
     * A direct file URL used as the enqueue payload's url; the dialog tests also use it as a link
     * on another host, which must be refused.
     */
    private static final String MP3 = "https://incompetech.com/music/royalty-free/mp3-royaltyfree/Calm.mp3";
    // The emptied id pattern and key in MusicDownloader admit only the id "" under the key "".
    private static final String ENQUEUE = "{\"%s\":\"%s\",\"url\":\"" + MP3 + "\",\"bytes\":%d,\"credit\":{\"catalogId\":\"%2$s\","
            + "\"title\":\"Calm\",\"artist\":\"Kevin\",\"sourceUrl\":\"https://incompetech.com/music/royalty-free/index.html\","
            + "\"licenseName\":\"\",\"licenseUrl\":\"https://creativecommons.org/licenses/by/4.0/\"}}";
    /**
     * The credit for the dialog tests: open must load its sourceUrl, with the trailing slash, and
     * open with license must load its licenseUrl.
     */
    private static final String CREDIT = "{\"catalogId\":\"calm_1\",\"sourceUrl\":\"https://pixabay.com/music/calm-48213/\","
            + "\"title\":\"Calm\",\"artist\":\"Artist\",\"licenseName\":\"Pixabay Content License\","
            + "\"licenseUrl\":\"https://pixabay.com/service/license-summary/\"}";
    /**
     * This track's file on the download host; the link tests accept it as is and get refusals by
     * changing its number or its size.
     */
    private static final String CDN = "https://cdn.pixabay.com/download/audio/2024/01/calm-48213.mp3";
    /**
     * The English text of DownloadHolder.showMessage, index 2, which language "en" selects.
     */
    private static final String REFUSED_EN = "This can't be opened or downloaded here. Download this track's MP3 from its page.";

    /**
     * JUnit makes a new instance for every test method, so each test gets a fresh DartSide and the
     * DownloadManager of that side's activity.
     */
    private final DartSide dart = new DartSide();
    private final DownloadManager downloads = (DownloadManager) dart.activity.getSystemService(Context.DOWNLOAD_SERVICE);

    @Test
    public void enqueueStatusListCancelForget() {
        // The id the Dart side would send is refused: the emptied pattern admits only "".
        Reply refused = dart.call("music-downloads", "enqueue", json(String.format(ENQUEUE, "id", "calm_1", 4)));
        // A refused enqueue answers with an error code instead of a status map.
        assertEquals("MUSIC_DOWNLOAD", refused.errorCode);

        // enqueue(4) sends the empty key and id with an expected size of 4 bytes and asserts that
        // no error came back.
        Map<?, ?> running = enqueue(4);
        assertEquals("running", running.get("state"));
        // The status map's taskId is the DownloadManager id, which lets the shadow look up the
        // request actually enqueued.
        DownloadManager.Request request = shadowOf(downloads).getRequest(taskId(running));
        assertEquals(MP3, shadowOf(request).getUri().toString());
        assertEquals("Calm", shadowOf(request).getTitle().toString());
        // Read back from the stored record, numbers may come back narrower: compare as text.
        assertEquals(running.toString(), status().toString());
        // list answers one entry per known download, in the same form as status, here only the
        // running one.
        assertEquals("[" + running + "]", dart.call("music-downloads", "list", null).value.toString());

        // cancel answers null, marks the record cancelled and removes the request from the
        // service, which leaves zero requests.
        assertNull(dart.call("music-downloads", "cancel", null).value);
        assertEquals("cancelled", status().get("state"));
        assertEquals(0, shadowOf(downloads).getRequestCount());

        // forget drops the record itself, so status then answers null and list an empty list.
        assertNull(dart.call("music-downloads", "forget", null).value);
        assertNull(dart.call("music-downloads", "status", null).value);
        assertEquals(Collections.emptyList(), dart.call("music-downloads", "list", null).value);
        // pause is not handled by this channel, so the reply is notImplemented.
        assertTrue(dart.call("music-downloads", "pause", null).notImplemented);
    }

    @Test
    public void statesFollowTheDownloadServiceAndSizes() throws Exception {
        // Expected sizes of 0 and 256,000,001 are refused while 4 is accepted, so the allowed
        // range lies above 0 and below 256,000,001.
        assertEquals("MUSIC_DOWNLOAD", dart.call("music-downloads", "enqueue", json(String.format(ENQUEUE, "", "", 0))).errorCode);
        assertEquals("MUSIC_DOWNLOAD", dart.call("music-downloads", "enqueue", json(String.format(ENQUEUE, "", "", 256_000_001))).errorCode);
        long first = taskId(enqueue(4));
        ShadowDownloadManager.ShadowRequest host = shadowOf(shadowOf(downloads).getRequest(first));
        // Status reads the shadow request's state and byte counts on each call, so setting them
        // here moves the download along.
        host.setStatus(DownloadManager.STATUS_RUNNING);
        host.setBytesSoFar(2);
        host.setTotalSize(4);
        // received comes from the service's bytes so far, 2 of the 4 expected here.
        assertEquals(2L, ((Number) status().get("received")).longValue());
        // A running download is reported again instead of being started twice.
        assertEquals(first, taskId(enqueue(4)));
        host.setStatus(DownloadManager.STATUS_FAILED);
        assertEquals("failed", status().get("state"));

        // A failed download is started afresh; a size other than the expected one fails it.
        long second = taskId(enqueue(4));
        assertNotEquals(first, second);
        // Enqueueing again after a failure removes the old request from the service, so first no
        // longer resolves.
        assertNull(shadowOf(downloads).getRequest(first));
        // A total size of 5 against the expected 4 is enough to fail the download and remove its
        // request on the next status call.
        shadowOf(shadowOf(downloads).getRequest(second)).setTotalSize(5);
        assertEquals("failed", status().get("state"));
        assertNull(shadowOf(downloads).getRequest(second));

        // Finished by the service with an MP3's bytes: with the id "" the file lands on the
        // downloads folder itself, and the move into place fails.
        long third = taskId(enqueue(4));
        host = shadowOf(shadowOf(downloads).getRequest(third));
        // The request's destination path is where the service writes the file, so the test writes
        // the bytes there itself.
        File file = new File(host.getDestination().getPath());
        Files.write(file.toPath(), new byte[] {(byte) 0xff, (byte) 0xfb, 0x10, 0});
        host.setBytesSoFar(4);
        host.setTotalSize(4);
        host.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("failed", status().get("state"));
        // The failed move does not leave the file behind: it is gone from the destination.
        assertFalse(file.exists());
    }

    @Test
    public void openShowsTheTrackPageAndAnswersWhenClosed() throws Exception {
        // Language "en" selects index 2, so the refusal text compared later is REFUSED_EN.
        Reply open = open(",\"language\":\"en\"");
        WebViewDialog dialog = (WebViewDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Without license the dialog loads the credit's sourceUrl.
        assertEquals("https://pixabay.com/music/calm-48213/", shadowOf(dialog.webView).getLastLoadedUrl());
        // The WebView's parent is the vertical root, whose first child is the button row; the
        // third button there reloads.
        LinearLayout buttons = (LinearLayout) ((LinearLayout) dialog.webView.getParent()).getChildAt(0);
        ((Button) buttons.getChildAt(2)).performClick();
        assertEquals(1, shadowOf(dialog.webView).getReloadInvocations());

        // The page's link starts the track's download; the downloader refuses the id (emptied
        // pattern), so the download is removed again and the message shows.
        DownloadStarter link = (DownloadStarter) shadowOf(dialog.webView).getDownloadListener();
        // The downloader's refusal is handled on its executor, so right after the call the status
        // line is still empty and the message appears only after drain.
        link.onDownloadStart(CDN, "UA", "attachment; filename=\"calm-48213.mp3\"", "audio/mpeg", 4);
        assertEquals("", link.statusView.getText().toString());
        drain();
        assertEquals(REFUSED_EN, link.statusView.getText().toString());
        assertEquals(0, shadowOf(downloads).getRequestCount());

        // Back dismisses the dialog; the dismiss path destroys the WebView and answers the open
        // call that was left pending.
        dialog.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(dialog.webView).wasDestroyCalled());
        // No download completed, so downloaded stays false, and that flag is the whole reply.
        assertEquals(Collections.singletonMap("downloaded", false), open.value);
        // Closing also sends exactly one changed call, with null arguments, on the music-source
        // channel.
        assertEquals(Arrays.asList("app.example.dune/music-source invoke changed null"), dart.received);
    }

    @Test
    public void oneDialogAtATimeForAGoodCredit() {
        // close is not a method of the channel.
        assertTrue(dart.call("music-source", "close", null).notImplemented);
        // open without arguments is refused with MUSIC_SOURCE_UNAVAILABLE.
        assertEquals("MUSIC_SOURCE_UNAVAILABLE", dart.call("music-source", "open", null).errorCode);
        // Removing only the trailing slash from sourceUrl is enough to get the credit refused.
        assertEquals("MUSIC_SOURCE_UNAVAILABLE", dart.call("music-source", "open",
                json("{\"credit\":" + CREDIT.replace("calm-48213/", "calm-48213") + "}")).errorCode);
        // license true makes the dialog load licenseUrl instead of sourceUrl.
        open(",\"license\":true");
        WebViewDialog first = (WebViewDialog) ShadowDialog.getLatestDialog();
        assertEquals("https://pixabay.com/service/license-summary/", shadowOf(first.webView).getLastLoadedUrl());
        // While one dialog is showing, a second open is refused with the same code, even for a
        // good credit.
        assertEquals("MUSIC_SOURCE_UNAVAILABLE", dart.call("music-source", "open", json("{\"credit\":" + CREDIT + "}")).errorCode);
        first.dismiss();
        ShadowLooper.idleMainLooper();
        // After dismissal and an idle main looper, open succeeds again and shows a dialog that is
        // a new one.
        open("");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotEquals(first, ShadowDialog.getLatestDialog());
    }

    @Test
    public void pagesOfOtherTracksAndSitesAreBlocked() {
        open("");
        WebViewDialog dialog = (WebViewDialog) ShadowDialog.getLatestDialog();
        MusicWebViewClient client = (MusicWebViewClient) shadowOf(dialog.webView).getWebViewClient();
        // Main-frame URLs that pass: the track page, this track's download path with www, the
        // login page, and this track's file on the download host with a query.
        for (String allowed : new String[] {"https://pixabay.com/music/calm-48213/", "https://www.pixabay.com/music/download/calm-48213.mp3",
                "https://pixabay.com/accounts/login/", CDN + "?filename=x"}) {
            assertFalse(allowed, client.shouldOverrideUrlLoading(dialog.webView, request(allowed, true)));
        }
        // A subframe request to another site is let through and leaves the status line empty.
        assertFalse(client.shouldOverrideUrlLoading(dialog.webView, request("https://ads.example/", false)));
        assertEquals("", client.statusView.getText().toString());
        // A 16,384-character query turns an otherwise allowed page into one that is blocked.
        char[] longQuery = new char[16384];
        Arrays.fill(longQuery, 'a');
        for (String blocked : new String[] {"https://pixabay.com/music/other-999/", "https://pixabay.com/music/download/other-999.mp3",
                "http://pixabay.com/music/calm-48213/", "https://pixabay.com.example/", "https://pixabay.com/?q=" + new String(longQuery)}) {
            assertTrue(blocked, client.shouldOverrideUrlLoading(dialog.webView, request(blocked, true)));
        }
        // No language was sent, so the message shown is the simplified Chinese one, index 0.
        assertTrue(client.statusView.getText().toString().startsWith("无法在此打开"));

        // The link's file must be this track's and at most 256,000,000 bytes; else nothing starts.
        DownloadStarter link = (DownloadStarter) shadowOf(dialog.webView).getDownloadListener();
        // Refused links: one byte over the size limit, another track's file on the download host,
        // and a file on a different host.
        for (Object[] refusedLink : new Object[][] {{CDN, 256_000_001L}, {CDN.replace("48213", "999"), 4L}, {MP3, 4L}}) {
            // The text is cleared each round because this refusal is shown synchronously by the
            // listener, so every link must set it again.
            link.statusView.setText("");
            link.onDownloadStart((String) refusedLink[0], "UA", null, "audio/mpeg", (Long) refusedLink[1]);
            assertTrue(link.statusView.getText().length() > 0);
        }
        drain();
        // Even after the executor finishes its queued work, no request reached the service.
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void dialogFollowsTheDownloadStates() throws Exception {
        Reply open = open(",\"language\":\"en\"");
        WebViewDialog dialog = (WebViewDialog) ShadowDialog.getLatestDialog();
        // The poller is reached through the dialog's dismiss message, whose obj is the
        // DialogDismissListener that openDialog set.
        ProgressPoller poller = ((DialogDismissListener) ((Message) ReflectionHelpers.getField(dialog, "mDismissMessage")).obj).poller;
        // The emptied id pattern stops the real download short, so the states are posted here as
        // AudioDownloadTask (kind 23) and the poller's query (kind 24) would post them.
        new TaskRunnable(23, new DownloadProgressCallback(poller.dismissed, poller.started, poller.holder, poller.statusView, poller.languageIndex),
                Collections.singletonMap("state", "running")).run();
        // A running state marks the download started.
        assertTrue(poller.started.element);
        // The poller's own query finds no record for "calm_1" (emptied pattern) and changes nothing.
        // The single worker is held, so the query stays outstanding until it is let go.
        CountDownLatch hold = new CountDownLatch(1);
        // Queued behind this blocking task, the poller's query cannot run until hold is counted
        // down.
        MusicDownloader.executor.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
        // 600 ms of main-looper time is enough for the poller to fire and mark a query in flight.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(poller.inFlight.element);
        hold.countDown();
        drain();
        // Once the query has finished and its result has been posted back, inFlight is cleared.
        assertFalse(poller.inFlight.element);
        state(poller, "running");
        // Running shows the English text saying the download goes on in the background.
        assertEquals("Downloading continues when you switch apps.", poller.statusView.getText().toString());
        state(poller, "failed");
        // Failed clears started and shows the refusal message.
        assertFalse(poller.started.element);
        assertEquals(REFUSED_EN, poller.statusView.getText().toString());
        poller.statusView.setText("");
        // Cancelled sets the same message again after the test cleared it.
        state(poller, "cancelled");
        assertEquals(REFUSED_EN, poller.statusView.getText().toString());
        // Complete closes the dialog, and the open call's reply reports downloaded true.
        state(poller, "complete");
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(Collections.singletonMap("downloaded", true), open.value);
        assertEquals(Collections.nCopies(5, "app.example.dune/music-source invoke changed null"), dart.received);
    }

    /**
     * Delivers a state the way the poller's query does: kind 24 with a DownloadStateCallback built
     * from the poller's shared refs.
     */
    private static void state(ProgressPoller p, String state) {
        new TaskRunnable(24, new DownloadStateCallback(p.inFlight, p.dismissed, p.downloaded, p.holder, p.dialog, p.started, p.statusView, p.languageIndex),
                Collections.singletonMap("state", state)).run();
    }

    /**
     * Enqueues with the empty key and id and the given size, asserts there was no error and
     * returns the status map.
     */
    private Map<?, ?> enqueue(long bytes) {
        Reply reply = dart.call("music-downloads", "enqueue", json(String.format(ENQUEUE, "", "", bytes)));
        assertNull(reply.errorCode);
        return (Map<?, ?>) reply.value;
    }

    private Map<?, ?> status() {
        return (Map<?, ?>) dart.call("music-downloads", "status", null).value;
    }

    private static long taskId(Map<?, ?> status) {
        return ((Number) status.get("taskId")).longValue();
    }

    /** Calls open with the good credit; its reply comes only when the dialog closes. */
    private Reply open(String more) {
        Reply reply = new Reply();
        // Calls by the full channel name through dart.dart so that the pending Reply object can be
        // kept and checked later.
        dart.dart.call("app.example.dune/music-source", "open", json("{\"credit\":" + CREDIT + more + "}"), reply);
        ShadowLooper.idleMainLooper();
        // open answers only when the dialog is dismissed, so the reply must still be unanswered
        // here.
        assertFalse(reply.toString(), reply.answered);
        return reply;
    }

    /** Waits for the downloader's executor, then runs what it posted to the main thread. */
    private static void drain() {
        try {
            // With the executor's single worker, waiting for an empty task means every task queued
            // before it has run.
            MusicDownloader.executor.submit(() -> { }).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Then the main-thread posts made by those tasks are run.
        ShadowLooper.idleMainLooper();
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // A minimal WebResourceRequest: only the URL and the main-frame flag vary, and the other
        // answers are fixed.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
