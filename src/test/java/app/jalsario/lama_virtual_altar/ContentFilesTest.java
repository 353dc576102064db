/*
 * Exercises the file methods of the content-packages, account-verification and audio channels:
 * picking documents, copying them into app storage, deleting, saving and sharing. Docs is the
 * content provider that the picker's URIs point at, serving files from a folder in the cache
 * directory. A test opens a call whose reply waits for the host. It then answers the activity
 * started for a result through the shadow activity, and finally checks the reply and the files
 * under filesDir. Setup clears FileProvider's static cache, makes a fresh picker folder and
 * registers Docs under its authority. shared() and stream() follow a chooser intent to the bytes a
 * receiving app would read.
 */
package app.jalsario.lama_virtual_altar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import androidx.core.content.FileProvider;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Content packages, verification documents and custom files; the picker is the host. */
@RunWith(RobolectricTestRunner.class)
public class ContentFilesTest {
    private DartSide dart;
    /**
     * The app's filesDir; all stored copies are checked against folders below it.
     */
    private File files;

    /** The host's document store, as the system picker serves it: content://picker.docs/NAME. */
    public static class Docs extends ContentProvider {
        /**
         * Static because Robolectric builds the provider instance itself; start() points it at a
         * new folder for each test.
         */
        static File root;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets one row whatever the projection asks for, holding the URI's decoded
            // last segment as the display name the app reads.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_display_name"});
            cursor.addRow(new Object[] {uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // getLastPathSegment decodes the segment, so a name encoded by doc() maps back to the
            // file under root; a missing file makes the open throw FileNotFoundException.
            return ParcelFileDescriptor.open(new File(root, uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * The write methods do nothing, since documents are only read and written through
         * openFile.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void start() {
        // FileProvider keeps each authority's roots for the process; every test has new app folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        dart = new DartSide();
        files = dart.activity.getFilesDir();
        // The picker folder is in the cache directory, apart from filesDir where the app keeps its
        // copies, so the copy checks never see the source.
        Docs.root = new File(dart.activity.getCacheDir(), "picker");
        Docs.root.mkdirs();
        Robolectric.setupContentProvider(Docs.class, "picker.docs");
    }

    /** A document in the host's store. */
    private static Uri doc(String name, byte[] bytes) throws Exception {
        Files.write(new File(Docs.root, name).toPath(), bytes);
        // Uri.encode keeps names with spaces, such as "Morning Set", as a single path segment.
        return Uri.parse("content://picker.docs/" + Uri.encode(name));
    }

    /** A sparse document: large ones cost nothing. */
    private static Uri sized(String name, long length) throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(new File(Docs.root, name), "rw")) {
            // setLength gives the file its size without writing data, so limit-sized documents
            // need no real content.
            file.setLength(length);
        }
        return Uri.parse("content://picker.docs/" + Uri.encode(name));
    }

    /** A file the Dart side wrote into the content-package folder. */
    private File written(String name, byte... bytes) throws Exception {
        // Files.write does not create parents, so names with a subfolder such as "Exports/" rely
        // on contentPackagesDir() having made it.
        File file = new File(dart.activity.contentPackagesDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static Object path(Object path) {
        // The argument's toString is put into the JSON as it is, so a File or a String both work.
        return DartSide.json("{\"path\":\"" + path + "\"}");
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A one-bit image keeps the PNG small; only its width and height matter to the checks.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY), "png", out);
        return out.toByteArray();
    }

    /** Calls a method whose answer waits for the host (the picker), without waiting for it. */
    private DartSide.Reply open(String channel, String method, Object arguments) {
        // The reply records the answer whenever it arrives; answered stays false until the host
        // responds.
        DartSide.Reply reply = new DartSide.Reply();
        dart.dart.call("app.example.dune/" + channel, method, arguments, reply);
        return reply;
    }

    /** The host answers the activity the app started for a result; returns what was started. */
    private Intent answer(int resultCode, Uri uri) {
        ShadowActivity host = shadowOf(dart.activity);
        ShadowActivity.IntentForResult started = host.getNextStartedActivityForResult();
        // A null uri gives a null result intent, as a cancelled picker returns.
        host.receiveResult(started.intent, resultCode, uri == null ? null : new Intent().setData(uri));
        // Running the main looper lets the app handle the result and answer the pending reply
        // before this returns.
        ShadowLooper.idleMainLooper();
        return started.intent;
    }

    private DartSide.Reply pick(String channel, String method, Object arguments, Uri uri) {
        DartSide.Reply reply = open(channel, method, arguments);
        answer(Activity.RESULT_OK, uri);
        return reply;
    }

    private static Map<?, ?> map(DartSide.Reply reply) {
        assertTrue(reply.answered);
        assertNull(reply.toString(), reply.errorCode);
        // A null reply value gives a null map, which the tests use for cancelled or value-less
        // answers.
        return (Map<?, ?>) reply.value;
    }

    /** The picked file's stored path, checked to lie in folder (under filesDir) with the extension. */
    private String stored(Map<?, ?> picked, String folder, String extension) {
        String path = (String) picked.get("path");
        // The parent must equal the folder exactly, so a copy nested deeper or stored elsewhere
        // fails.
        assertEquals(new File(files, folder).getPath(), new File(path).getParent());
        assertTrue(path, path.endsWith(extension));
        return path;
    }

    private static byte[] read(Object path) throws Exception {
        return Files.readAllBytes(new File(path.toString()).toPath());
    }

    @Test
    public void contentPackagesPickListAndDelete() throws Exception {
        DartSide.Reply reply = open("content-packages", "pickContentPackage", null);
        Intent picker = answer(Activity.RESULT_OK, doc("Morning Set", new byte[] {1, 2, 3}));
        // The content-package picker opens any document type.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("*/*", picker.getType());
        Map<?, ?> picked = map(reply);
        assertEquals("Morning Set", picked.get("name"));
        // A name without extension falls back to .lamapack.
        String copy = stored(picked, "LamaUserContent/shared/ContentPackages", ".lamapack");
        assertArrayEquals(new byte[] {1, 2, 3}, read(copy));

        String dir = (String) dart.call("content-packages", "contentPackageDirectory", null).value;
        assertEquals(new File(files, "LamaContentPackages").getPath(), dir);
        // Asking for the directory also creates its Staging, Drafts and Exports subfolders.
        for (String sub : new String[] {"Staging", "Drafts", "Exports"}) assertTrue(new File(dir, sub).isDirectory());

        assertNull(map(dart.call("content-packages", "deleteImportedContentPackage", path(copy))));
        assertFalse(new File(copy).exists());
    }

    @Test
    public void contentPackageSavedAsAndShared() throws Exception {
        File pack = written("Exports/set.lamapack", (byte) 4, (byte) 5);
        DartSide.Reply saved = open("content-packages", "saveContentPackage", path(pack));
        // The save-as picker creates a new, empty document.
        Intent saveAs = answer(Activity.RESULT_OK, doc("copy.lamapack", new byte[0]));
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, saveAs.getAction());
        // The proposed title is the source file's own name.
        assertEquals("set.lamapack", saveAs.getStringExtra(Intent.EXTRA_TITLE));
        assertNull(map(saved));
        assertArrayEquals(new byte[] {4, 5}, read(new File(Docs.root, "copy.lamapack")));

        assertNull(map(dart.call("content-packages", "shareContentPackage", path(pack))));
        Intent send = shared();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new byte[] {4, 5}, stream(send));
    }

    /** The intent handed to the system chooser. */
    private Intent shared() {
        Intent chooser = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, which is returned for the checks.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** What the receiving app reads through the FileProvider URI it was granted. */
    private byte[] stream(Intent send) throws Exception {
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI must use the app's FileProvider authority and carry a read grant; reading it
        // through the resolver shows the file is actually served.
        assertEquals("app.jalsario.lama_virtual_altar.fileprovider", uri.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = dart.activity.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void verificationDocumentIdentityAndApplicationEmail() throws Exception {
        DartSide.Reply document = open("account-verification", "pickVerificationDocument", null);
        // A one-byte document is enough, since verification documents are copied without
        // inspecting their content.
        Intent picker = answer(Activity.RESULT_OK, doc("passport.pdf", new byte[] {'%'}));
        assertArrayEquals(new String[] {"image/*", "application/pdf"}, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        // The returned name drops the ".pdf" extension, while the stored copy keeps it.
        assertEquals("passport", map(document).get("name"));
        stored(map(document), "LamaUserContent/account_verification/VerificationDocuments", ".pdf");

        // A name without extension is stored with .duneidentity.
        Map<?, ?> identity = map(pick("account-verification", "pickIdentityCredential", null, doc("me", new byte[] {1})));
        assertEquals("me", identity.get("name"));
        stored(identity, "LamaUserContent/shared/IdentityCredentials", ".duneidentity");

        File application = written("Exports/application.zip", (byte) 'P', (byte) 'K');
        assertEquals(true, dart.call("account-verification", "composeApplicationEmail", DartSide.json(
                "{\"applicationPackagePath\":\"" + application + "\",\"recipient\":\"desk@mail.example\","
                        + "\"subject\":\"Apply\",\"body\":\"Hello\"}")).value);
        Intent mail = shared();
        assertEquals("application/zip", mail.getType());
        assertArrayEquals(new String[] {"desk@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Apply", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertArrayEquals(new byte[] {'P', 'K'}, stream(mail));

        // Without a package the mail has no attachment and the defaults fill in.
        assertEquals(true, dart.call("account-verification", "composeApplicationEmail", null).value);
        mail = shared();
        assertEquals("message/rfc822", mail.getType());
        assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void customMusicAndImagesPickedAndDeleted() throws Exception {
        // The padded namespace " Altar 1 " and the plain "Altar 1" below both resolve to the
        // folder Altar_1.
        DartSide.Reply music = open("audio", "pickCustomMusic", DartSide.json("{\"namespace\":\" Altar 1 \"}"));
        assertEquals("audio/*", answer(Activity.RESULT_OK, doc("rain.b.mp3", new byte[] {3})).getType());
        // Only the last extension is dropped from the name; the folder name is sanitized.
        assertEquals("rain.b", map(music).get("name"));
        String track = stored(map(music), "LamaUserContent/Altar_1/CustomMusic", ".mp3");

        for (String method : new String[] {"pickCustomImage", "pickCustomImageFromPhotos"}) {
            DartSide.Reply image = open("audio", method, DartSide.json("{\"namespace\":\"Altar 1\"}"));
            assertEquals("image/*", answer(Activity.RESULT_OK, doc("sunrise", png(720, 720))).getType());
            // An image without extension is stored as .jpg.
            assertArrayEquals(png(720, 720), read(stored(map(image), "LamaUserContent/Altar_1/CustomImages", ".jpg")));
        }

        assertNull(map(dart.call("audio", "deleteUserFile", path(track))));
        assertFalse(new File(track).exists());
    }

    @Test
    public void sizeLimitsPerKind() throws Exception {
        // Each row holds the channel, the method and its byte limit.
        Object[][] limits = {
                {"audio", "pickCustomMusic", 262144000L},
                {"audio", "pickCustomImage", 41943040L},
                {"content-packages", "pickContentPackage", 314572800L},
                {"account-verification", "pickIdentityCredential", 1048576L},
                {"account-verification", "pickVerificationDocument", 26214400L},
        };
        for (Object[] limit : limits) {
            // One byte over each limit is refused with the same message and code.
            DartSide.Reply over = pick((String) limit[0], (String) limit[1], null, sized("big", (Long) limit[2] + 1));
            assertEquals(limit[1] + " " + over, "The selected file exceeds the allowed size.", over.errorMessage);
            assertEquals("PICK_FILE_FAILED", over.errorCode);
        }
        // The limit itself is allowed; an empty file is not, and nothing of a refused file is kept.
        map(pick("account-verification", "pickIdentityCredential", null, sized("full", 1048576L)));
        assertEquals("PICK_FILE_FAILED", pick("account-verification", "pickIdentityCredential", null, doc("empty", new byte[0])).errorCode);
        // One file remains, the limit-sized one; the over-limit and empty picks left nothing in
        // the folder.
        assertEquals(1, new File(files, "LamaUserContent/shared/IdentityCredentials").list().length);
    }

    @Test
    public void imagesMustBeReadableAndLargeEnoughUnlessTheFlagIsCleared() throws Exception {
        // As on a device, data that is no image decodes to no bounds.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        DartSide.Reply text = pick("audio", "pickCustomImage", null, doc("notes.png", "no image".getBytes()));
        assertEquals("The selected file is not a readable image.", text.errorMessage);
        // 1280 by 719 fails because the height is one pixel short of 720.
        DartSide.Reply narrow = pick("audio", "pickCustomImage", null, doc("wide.png", png(1280, 719)));
        assertEquals("The image must be at least 720 pixels on both sides.", narrow.errorMessage);

        Object noMinimum = DartSide.json("{\"enforceMinimumDimensions\":false}");
        map(pick("audio", "pickCustomImageFromPhotos", noMinimum, doc("wide.png", png(1280, 719))));
        // The flag is back on after the pick, whatever its outcome.
        assertTrue(dart.activity.getRequireMinImageSize());
        pick("audio", "pickCustomImage", noMinimum, doc("notes.png", "no image".getBytes()));
        // It is read once more after a pick that failed on unreadable data.
        assertTrue(dart.activity.getRequireMinImageSize());
    }

    @Test
    public void onePickerAtATimeAndCancelledPicks() throws Exception {
        File pack = written("set.lamapack", (byte) 1);
        DartSide.Reply first = open("audio", "pickCustomMusic", null);
        // While the first picker is open, other channels' pickers and the save-as picker are
        // refused at once with PICKER_BUSY.
        assertEquals("PICKER_BUSY", dart.call("account-verification", "pickIdentityCredential", null).errorCode);
        assertEquals("PICKER_BUSY", dart.call("content-packages", "saveContentPackage", path(pack)).errorCode);
        answer(Activity.RESULT_CANCELED, null);
        // A cancelled pick answers null rather than an error.
        assertNull(map(first));

        // The slot is free again; a picker that returns no document answers null as well.
        assertNull(map(pick("audio", "pickCustomImage", null, null)));
        DartSide.Reply save = open("content-packages", "saveContentPackage", path(pack));
        answer(Activity.RESULT_CANCELED, null);
        assertNull(map(save));
    }

    @Test
    public void deleteUserFileOnlyInsideLamaUserContent() throws Exception {
        File root = new File(files, "LamaUserContent");
        File sibling = new File(files, "LamaUserContentX/a.mp3");
        File outside = new File(files, "keep.txt");
        root.mkdirs();
        sibling.getParentFile().mkdirs();
        Files.write(sibling.toPath(), new byte[] {1});
        Files.write(outside.toPath(), new byte[] {1});
        // Four targets: a folder whose name only starts with LamaUserContent, a file outside it, a
        // path whose ".." segments lead back out, and the root itself.
        for (String target : new String[] {sibling.getPath(), outside.getPath(), root + "/shared/../../keep.txt", root.getPath()}) {
            // Each call is answered without an error even though nothing is deleted.
            assertNull(map(dart.call("audio", "deleteUserFile", path(target))));
        }
        assertTrue(sibling.isFile() && outside.isFile() && root.isDirectory());
    }

    @Test
    public void missingPackageFilesCannotBeSavedOrShared() throws Exception {
        Object missing = path(new File(files, "LamaContentPackages/gone.lamapack"));
        assertEquals("PACKAGE_SAVE_FAILED", dart.call("content-packages", "saveContentPackage", missing).errorCode);
        assertEquals("PACKAGE_SAVE_FAILED", dart.call("content-packages", "saveContentPackage", null).errorCode);
        assertEquals("PACKAGE_SHARE_FAILED", dart.call("content-packages", "shareContentPackage", missing).errorCode);
        // None of the failed calls started an activity, so no picker or chooser opened.
        assertNull(shadowOf(dart.activity).getNextStartedActivity());

        // A destination the host cannot open fails the save.
        DartSide.Reply save = open("content-packages", "saveContentPackage", path(written("set.lamapack", (byte) 1)));
        // No provider serves this authority, so opening the destination fails and the save reports
        // PACKAGE_SAVE_FAILED.
        answer(Activity.RESULT_OK, Uri.parse("content://nobody.here/out.lamapack"));
        assertEquals("PACKAGE_SAVE_FAILED", save.errorCode);
    }
}
