/*
 * Checks Pixabay audio catalog data and URLs: parseTrackId validates a JSON entry field by field
 * and extracts the numeric track id from its page path, while the other methods test download URIs
 * and file names. Both URL checks rely on isSecureUri, and each failed check in parseTrackId
 * throws IllegalArgumentException.
 */
package app.media;

import android.net.Uri;

import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PixabayAudioUrls {
    // Validates a catalog entry and returns the numeric track id taken from its page URL.
    public static String parseTrackId(JSONObject json) throws IllegalArgumentException, JSONException {
        // The source URL is read first, so an entry missing it fails with JSONException before the
        // catalog id is examined.
        Uri uri = Uri.parse(json.getString("sourceUrl"));
        Pattern catalogIdPattern = Pattern.compile("^[a-z0-9_]{1,80}$");
        String catalogId = json.getString("catalogId");
        Matcher catalogIdMatcher = catalogIdPattern.matcher(catalogId);
        if (!catalogIdMatcher.matches()) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        Objects.requireNonNull(uri);
        if (!isSecureUri(uri) || !"pixabay.com".equals(uri.getHost()) || uri.getQuery() != null || uri.getFragment() != null) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        // The path must be /music/, a slug ending in a hyphen and digits, then a trailing slash;
        // for /music/calm-piano-12345/ group 1 is 12345.
        Pattern trackPathPattern = Pattern.compile("^/music/[^/?#]+-([0-9]+)/$");
        String path = uri.getPath();
        if (path == null) {
            path = "";
        }
        Matcher trackPathMatcher = trackPathPattern.matcher(path);
        MatchResult match = !trackPathMatcher.matches() ? null : new Regex(trackPathPattern).matchEntire(path);
        if (match == null) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        String title = json.getString("title");
        int titleLength = StringsKt.trim((CharSequence) title).toString().length();
        // Title and artist are measured after trimming, so a whitespace-only value fails, and each
        // may hold at most 4096 characters.
        if (1 <= titleLength && titleLength < 4097) {
            String artist = json.getString("artist");
            int artistLength = StringsKt.trim((CharSequence) artist).toString().length();
            if (1 <= artistLength && artistLength < 4097) {
                if (!"Pixabay Content License".equals(json.getString("licenseName")) || !"https://pixabay.com/service/license-summary/".equals(json.getString("licenseUrl"))) {
                    throw new IllegalArgumentException("Failed requirement.".toString());
                }
                return (String) match.getGroupValues().get(1);
            }
        }
        throw new IllegalArgumentException("Failed requirement.".toString());
    }

    public static boolean isSecureUri(Uri uri) {
        // A port of -1 means none was given; the URI must use https, carry no user info and be at
        // most 16384 characters long.
        return "https".equals(uri.getScheme()) && uri.getUserInfo() == null && (uri.getPort() == -1 || uri.getPort() == 443) && uri.toString().length() <= 16384;
    }

    public static boolean isValidAssetFileName(String fileName, String asset) {
        Objects.requireNonNull(asset, "asset");
        // Any slash or backslash rejects the name, so only a bare file name without directory
        // parts passes.
        if (fileName.indexOf('/', 0) >= 0 || fileName.indexOf('\\', 0) >= 0) {
            return false;
        }
        // Only the file name is lowercased, so My-abc.MP3 matches asset abc, but no name matches
        // an asset containing capitals.
        return StringsKt.endsWith(fileName.toLowerCase(Locale.ROOT), "-" + asset + ".mp3", false);
    }

    public static boolean isAudioDownloadUrl(Uri uri) {
        // Splitting the path on slashes and looking for a .. segment rejects paths such as
        // /download/audio/../a.mp3.
        return isSecureUri(uri) && "cdn.pixabay.com".equals(uri.getHost()) && uri.getFragment() == null && uri.getPath() != null && StringsKt.startsWith(uri.getPath(), "/download/audio/", false) && StringsKt.endsWith(uri.getPath().toLowerCase(Locale.ROOT), ".mp3", false) && !StringsKt.split(uri.getPath(), new char[]{'/'}, false, 0).contains("..");
    }
}
