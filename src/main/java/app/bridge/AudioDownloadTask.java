/*
 * Starts a background download of one catalog audio track, or reuses an existing one, and reports
 * the status map back on the main thread. run checks the catalog item, URL and size, then asks
 * MusicDownloader for a saved record. A running or complete record is returned as it is. Otherwise
 * any older queued task is removed, a new DownloadManager request is enqueued and a new record is
 * saved. Every outcome, including any exception, ends in one post of a TaskRunnable to the
 * downloader's main handler, carrying the status map or null on failure.
 */
package app.bridge;

import android.app.DownloadManager;
import android.net.Uri;

import app.media.PixabayAudioUrls;
import app.tasks.TaskRunnable;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;

import kotlin.Result;
import kotlin.ResultKt;

public final class AudioDownloadTask implements Runnable {
    /**
     * Expected size in bytes; run accepts only 0 through 256,000,000 and stores the value in the
     * record under bytes.
     */
    public final long byteSize;
    public final JSONObject catalogItem;
    public final MusicDownloader downloader;
    /**
     * Request headers from the caller; only Cookie, User-Agent and Referer are passed on to the
     * download request.
     */
    public final LinkedHashMap headers;
    public final DownloadProgressCallback resultCallback;
    public final Uri sourceUri;

    public AudioDownloadTask(MusicDownloader musicDownloader, JSONObject catalogItem, Uri uri, long byteSize, LinkedHashMap headers, DownloadProgressCallback downloadProgressCallback) {
        this.downloader = musicDownloader;
        this.catalogItem = catalogItem;
        this.sourceUri = uri;
        this.byteSize = byteSize;
        this.headers = headers;
        this.resultCallback = downloadProgressCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object result;
        MusicDownloader musicDownloader = this.downloader;
        JSONObject catalogItem = this.catalogItem;
        Uri uri = this.sourceUri;
        LinkedHashMap headers = this.headers;
        // Anything thrown inside this block becomes a failure result instead of escaping run,
        // including the failed requirement below and a JSON key missing for getString.
        try {
            // Its return value is not used; if it throws, the task ends as a failure.
            PixabayAudioUrls.parseTrackId(catalogItem);
            long byteSize = this.byteSize;
            // The size range includes both ends: 256000000 passes, while 256000001 or -1 throws.
            if (!PixabayAudioUrls.isAudioDownloadUrl(uri) || !(0 <= byteSize && byteSize < 256000001)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            String catalogId = catalogItem.getString("catalogId");
            JSONObject loadRecord = musicDownloader.loadRecord(catalogId);
            DownloadManager downloadManager = musicDownloader.downloadManager;
            // Breaking out of this labeled block skips the enqueue and keeps the existing status
            // as the result.
            download:
            {
                if (loadRecord != null) {
                    LinkedHashMap refreshStatus = musicDownloader.refreshStatus(loadRecord);
                    // A running or finished download is reported instead of starting a new one
                    if (Objects.equals(refreshStatus.get("state"), "running") || Objects.equals(refreshStatus.get("state"), "complete")) {
                        result = refreshStatus;
                        break download;
                    }
                    // A missing taskId reads as -1 and becomes null, so only a real earlier id (0
                    // or more) is removed from DownloadManager before re-queuing.
                    Long valueOf = Long.valueOf(loadRecord.optLong("taskId", -1L));
                    if (!(valueOf.longValue() >= 0)) {
                        valueOf = null;
                    }
                    if (valueOf != null) {
                        downloadManager.remove(valueOf.longValue());
                    }
                }
                File file = new File(musicDownloader.externalDownloadDir(), catalogId.concat(".mp3"));
                // Any earlier file at the same path, for example <catalogId>.mp3 from a failed
                // run, is deleted before the new download is pointed at it.
                file.delete();
                DownloadManager.Request request = new DownloadManager.Request(uri).setTitle(catalogItem.getString("title")).setMimeType("audio/mpeg");
                request.setAllowedOverMetered(true);
                request.setAllowedOverRoaming(false);
                // The notification shows while running and after completion.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationUri(Uri.fromFile(file));
                LinkedHashMap forwardedHeaders = new LinkedHashMap();
                for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
                    // Matching is exact and case-sensitive, so a header given as cookie is
                    // dropped.
                    if (Arrays.asList("Cookie", "User-Agent", "Referer").contains((String) entry.getKey())) {
                        forwardedHeaders.put(entry.getKey(), entry.getValue());
                    }
                }
                Iterator it = forwardedHeaders.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry2 = (Map.Entry) it.next();
                    request.addRequestHeader((String) entry2.getKey(), (String) entry2.getValue());
                }
                long enqueue = downloadManager.enqueue(request);
                JSONObject record = new JSONObject();
                record.put("id", catalogId);
                record.put("url", catalogItem.getString("sourceUrl"));
                record.put("source", "Pixabay");
                record.put("bytes", byteSize);
                record.put("credit", catalogItem);
                record.put("state", "running");
                record.put("received", 0);
                record.put("taskId", enqueue);
                // If the record can't be saved, the enqueued download is removed so no unrecorded
                // download keeps running, and the exception goes on to the outer catch.
                try {
                    musicDownloader.saveRecord(record);
                } catch (Exception e) {
                    downloadManager.remove(enqueue);
                    throw e;
                }
                // The new record is read back through refreshStatus, the same path used for an
                // existing record, so both outcomes give the callback the same kind of map.
                result = musicDownloader.refreshStatus(record);
            }
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        // Only a non-failure result is passed on as a map; a Result.Failure reaches the callback as
        // null.
        Map status = (Map) (result instanceof Result.Failure ? null : result);
        // The callback runs on the main handler exactly once per run.
        musicDownloader.mainHandler.post(new TaskRunnable(23, this.resultCallback, status));
    }
}
