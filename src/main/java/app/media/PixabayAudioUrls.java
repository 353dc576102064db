package app.media;

import android.net.Uri;

import internal.Intrinsics;
import matching.RegexMatch;
import text.GroupValues;
import text.PathUtils;
import text.StringUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PixabayAudioUrls {
    // Validates a catalog entry and returns the numeric track id taken from its page URL.
    public static String parseTrackId(JSONObject json) throws IllegalArgumentException, JSONException {
        Uri uri = Uri.parse(json.getString("sourceUrl"));
        // The catalog id is checked before the URL and must be 1 to 80 lowercase letters, digits
        // or underscores, so "Ab" or an empty id fails.
        Pattern catalogIdPattern = Pattern.compile("^[a-z0-9_]{1,80}$");
        Intrinsics.checkExpressionValue(catalogIdPattern, "compile(...)");
        String catalogId = json.getString("catalogId");
        Intrinsics.checkExpressionValue(catalogId, "getString(...)");
        Matcher catalogIdMatcher = catalogIdPattern.matcher(catalogId);
        if (!catalogIdMatcher.matches()) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        Intrinsics.checkNotNull(uri);
        if (!isSecureUri(uri) || !Intrinsics.isEqual(uri.getHost(), "pixabay.com") || uri.getQuery() != null || uri.getFragment() != null) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        // Because matching is greedy, the group is the last hyphen-and-digits run before the
        // trailing slash: "/music/song-2-48213/" yields "48213". A path without the trailing slash
        // fails.
        Pattern trackPathPattern = Pattern.compile("^/music/[^/?#]+-([0-9]+)/$");
        Intrinsics.checkExpressionValue(trackPathPattern, "compile(...)");
        String path = uri.getPath();
        // A null path becomes empty so that it fails the pattern instead of throwing.
        if (path == null) {
            path = "";
        }
        Matcher trackPathMatcher = trackPathPattern.matcher(path);
        Intrinsics.checkExpressionValue(trackPathMatcher, "matcher(...)");
        RegexMatch match = !trackPathMatcher.matches() ? null : new RegexMatch(trackPathMatcher, path);
        if (match == null) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        String title = json.getString("title");
        Intrinsics.checkExpressionValue(title, "getString(...)");
        // Title and artist are measured after trimming and must hold 1 to 4096 characters, so an
        // all-whitespace value fails.
        int titleLength = StringUtils.trim(title).toString().length();
        if (1 <= titleLength && titleLength < 4097) {
            String artist = json.getString("artist");
            Intrinsics.checkExpressionValue(artist, "getString(...)");
            int artistLength = StringUtils.trim(artist).toString().length();
            if (1 <= artistLength && artistLength < 4097) {
                // The license name and URL must match these exact strings.
                if (!Intrinsics.isEqual(json.getString("licenseName"), "Pixabay Content License") || !Intrinsics.isEqual(json.getString("licenseUrl"), "https://pixabay.com/service/license-summary/")) {
                    throw new IllegalArgumentException("Failed requirement.".toString());
                }
                return (String) ((GroupValues) match.groupValues()).get(1);
            }
        }
        throw new IllegalArgumentException("Failed requirement.".toString());
    }

    /**
     * Only https is accepted, with no user info and either no port or 443. The whole URI string
     * may be at most 16384 characters.
     */
    public static boolean isSecureUri(Uri uri) {
        return Intrinsics.isEqual(uri.getScheme(), "https") && uri.getUserInfo() == null && (uri.getPort() == -1 || uri.getPort() == 443) && uri.toString().length() <= 16384;
    }

    /**
     * The file name may not hold any path separator. Only the name is lowercased, so
     * "Song-Track.MP3" matches asset "track" but not asset "Track".
     */
    public static boolean isValidAssetFileName(String fileName, String asset) {
        Intrinsics.checkParameter(asset, "asset");
        if (fileName.indexOf('/', 0) >= 0 || fileName.indexOf('\\', 0) >= 0) {
            return false;
        }
        String lowerCase = fileName.toLowerCase(Locale.ROOT);
        Intrinsics.checkExpressionValue(lowerCase, "toLowerCase(...)");
        return PathUtils.hasSuffix(lowerCase, "-" + asset + ".mp3");
    }

    public static boolean isAudioDownloadUrl(Uri uri) {
        // A query is allowed here, unlike on the page URL. The path must end in ".mp3" in any case
        // and must contain no ".." segment.
        return isSecureUri(uri) && Intrinsics.isEqual(uri.getHost(), "cdn.pixabay.com") && uri.getFragment() == null && uri.getPath() != null && PathUtils.hasPrefix(uri.getPath(), "/download/audio/", false) && PathUtils.hasSuffix(uri.getPath().toLowerCase(Locale.ROOT), ".mp3") && !StringUtils.split(uri.getPath(), new char[]{'/'}).contains("..");
    }
}
