package app.bridge;

import android.app.DownloadManager;
import android.net.Uri;

import app.media.PixabayAudioUrls;
import app.tasks.TaskRunnable;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Starts or resumes one catalog track download and posts the outcome to resultCallback on the main
 * handler.
 */
public final class AudioDownloadTask implements Runnable {
    public final long byteSize;
    public final JSONObject catalogItem;
    public final MusicDownloader downloader;
    public final LinkedHashMap headers;
    public final DownloadProgressCallback resultCallback;
    public final Uri sourceUri;

    public AudioDownloadTask(MusicDownloader musicDownloader, JSONObject jSONObject, Uri uri, long j, LinkedHashMap linkedHashMap, DownloadProgressCallback downloadProgressCallback) {
        this.downloader = musicDownloader;
        this.catalogItem = jSONObject;
        this.sourceUri = uri;
        this.byteSize = j;
        this.headers = linkedHashMap;
        this.resultCallback = downloadProgressCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object result;
        MusicDownloader musicDownloader = this.downloader;
        JSONObject jSONObject = this.catalogItem;
        Uri uri = this.sourceUri;
        LinkedHashMap linkedHashMap = this.headers;
        try {
            PixabayAudioUrls.parseTrackId(jSONObject);
            long j = this.byteSize;
            // byteSize must be within 0..256 000 000 inclusive, and the URI must pass
            // isAudioDownloadUrl. Anything else throws and is handled in the catch below.
            if (!PixabayAudioUrls.isAudioDownloadUrl(uri) || !(0 <= j && j < 256000001)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            String string = jSONObject.getString("catalogId");
            JSONObject loadRecord = musicDownloader.loadRecord(string);
            DownloadManager downloadManager = musicDownloader.downloadManager;
            download:
            {
                if (loadRecord != null) {
                    LinkedHashMap refreshStatus = musicDownloader.refreshStatus(loadRecord);
                    // A running or finished download is reported instead of starting a new one
                    if (Intrinsics.areEqual(refreshStatus.get("state"), "running") || Intrinsics.areEqual(refreshStatus.get("state"), "complete")) {
                        result = refreshStatus;
                        break download;
                    }
                    Long valueOf = Long.valueOf(loadRecord.optLong("taskId", -1L));
                    // A missing taskId reads as -1 and is treated as no earlier download.
                    if (!(valueOf.longValue() >= 0)) {
                        valueOf = null;
                    }
                    if (valueOf != null) {
                        // A failed or stale earlier download is removed before being enqueued
                        // again.
                        downloadManager.remove(valueOf.longValue());
                    }
                }
                // Each catalogId maps to one file, "<catalogId>.mp3". Any earlier file at that
                // path is deleted before the new download writes to it.
                File file = new File(musicDownloader.externalDownloadDir(), string.concat(".mp3"));
                file.delete();
                DownloadManager.Request mimeType = new DownloadManager.Request(uri).setTitle(jSONObject.getString("title")).setMimeType("audio/mpeg");
                mimeType.setAllowedOverMetered(true);
                mimeType.setAllowedOverRoaming(false);
                // 1 shows the notification while running and after completion.
                mimeType.setNotificationVisibility(1);
                mimeType.setDestinationUri(Uri.fromFile(file));
                LinkedHashMap linkedHashMap2 = new LinkedHashMap();
                for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
                    // Only these three header names are forwarded, matched exactly by case. All
                    // other entries are dropped.
                    if (ArraysKt.asList(new String[]{"Cookie", "User-Agent", "Referer"}).contains((String) entry.getKey())) {
                        linkedHashMap2.put(entry.getKey(), entry.getValue());
                    }
                }
                Iterator it = linkedHashMap2.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry2 = (Map.Entry) it.next();
                    mimeType.addRequestHeader((String) entry2.getKey(), (String) entry2.getValue());
                }
                long enqueue = downloadManager.enqueue(mimeType);
                JSONObject jSONObject2 = new JSONObject();
                jSONObject2.put("id", string);
                jSONObject2.put("url", jSONObject.getString("sourceUrl"));
                jSONObject2.put("source", "Pixabay");
                jSONObject2.put("bytes", j);
                jSONObject2.put("credit", jSONObject);
                jSONObject2.put("state", "running");
                jSONObject2.put("received", 0);
                jSONObject2.put("taskId", enqueue);
                try {
                    musicDownloader.saveRecord(jSONObject2);
                } catch (Exception e) {
                    // If the record cannot be saved, the enqueued download is removed, so no
                    // download runs without a record.
                    downloadManager.remove(enqueue);
                    throw e;
                }
                result = musicDownloader.refreshStatus(jSONObject2);
            }
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        // Only a non-failure result is passed on as a map; a Result.Failure reaches the callback as
        // null.
        Map createMap = (Map) (result instanceof Result.Failure ? null : result);
        musicDownloader.mainHandler.post(new TaskRunnable(23, this.resultCallback, createMap));
    }
}
