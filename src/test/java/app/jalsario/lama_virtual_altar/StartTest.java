/*
 * Checks what MainActivity gives Dart from its start: the version string on local-state, and
 * invite codes from dune links. Codes arrive at launch, from new intents while the app runs, and
 * through the static parser.
 */
package app.jalsario.lama_virtual_altar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: MainActivity registers the channels (app version, invitations). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void appVersionGivesNameAndCode() {
        DartSide dart = new DartSide();
        // The string is the version name, then the version code in brackets.
        assertEquals("1.0.0 (1)", dart.call("local-state", "appVersion", null).value);
    }

    @Test
    public void invitationFromLaunchAndNewLinks() {
        // The code is percent-decoded and trimmed, so the spaces around LAUNCH1 are dropped.
        DartSide dart = new DartSide(link("dune://academy/join?invite=%20LAUNCH1%20"));
        assertEquals("LAUNCH1", dart.call("invitations", "takeInitialInvitation", null).value);

        dart.controller.newIntent(link("dune://academy/join?invite=NEXT2"));
        // A new link is pushed to Dart as an invoke on invitations and also replaces the kept
        // code, so the take that follows returns NEXT2.
        assertEquals(Arrays.asList("app.example.dune/invitations invoke studyInvitationReceived NEXT2"), dart.received);
        assertEquals("NEXT2", dart.call("invitations", "takeInitialInvitation", null).value);

        // A link that is no invite is ignored: nothing is sent and the kept code stays.
        dart.received.clear();
        // Same host, path and parameter as a valid invite, but another scheme.
        dart.controller.newIntent(link("https://academy/join?invite=X"));
        assertTrue(dart.received.isEmpty());
        assertTrue(dart.call("invitations", "other", null).notImplemented);
    }

    @Test
    public void invitationKeptWhenNobodyListens() {
        DartSide dart = new DartSide();
        // With no event sink, the code is only kept for a later take.
        dart.activity.setEventSink(null);
        dart.controller.newIntent(link("dune://academy/join?invite=KEPT"));
        assertEquals("KEPT", dart.activity.getPendingInviteCode());
    }

    @Test
    public void inviteLinksAreParsedStrictly() {
        MainActivity.Companion c = MainActivity.Companion;
        // Each of these gives null: a code that is blank after trimming, a wrong host, a wrong
        // path, no invite parameter, and a null URI.
        assertNull(c.parseInviteCode(Uri.parse("dune://academy/join?invite=%20%20")));
        assertNull(c.parseInviteCode(Uri.parse("dune://other/join?invite=A")));
        assertNull(c.parseInviteCode(Uri.parse("dune://academy/leave?invite=A")));
        assertNull(c.parseInviteCode(Uri.parse("dune://academy/join")));
        assertNull(c.parseInviteCode(null));
    }
}
