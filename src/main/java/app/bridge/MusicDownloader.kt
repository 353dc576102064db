/*
 * Checks a JSON request for one MP3 track from a fixed HTTPS host and hands it to the platform
 * DownloadManager. It keeps one JSON record per track in private shared preferences, keyed by the
 * track id. enqueue reuses a record that is still running or complete; otherwise it queues a
 * download into app-specific external storage and saves the task id. refreshStatus polls
 * DownloadManager for running records and enforces size limits. On success, finishDownload
 * installs the file and a credits.json into internal storage through a staging directory.
 * verifyDownloaded rechecks that installed copy, so a complete record whose files are gone reports
 * failed.
 */
package app.bridge

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.media.PixabayAudioUrls
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.Executors
import java.util.regex.Pattern
import org.json.JSONObject

class MusicDownloader(
    private val context: Context,
) {
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    @JvmField val downloadManager =
        context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    /**
     * Holds each track's record as a JSON string keyed by its audio id; saveRecord writes it
     * synchronously.
     */
    val preferences = context.getSharedPreferences("dune_music_downloads", Context.MODE_PRIVATE)
    private val idValidator = Regex("")

    /**
     * Any malformed argument makes require or a JSON getter throw before storage or
     * DownloadManager is touched; on success the result is the map from refreshStatus.
     */
    fun enqueue(arguments: JSONObject): LinkedHashMap<String, Any?> {
        val audioId = arguments.getString("")
        require(idValidator.matches(audioId))
        val downloadUrl = Uri.parse(arguments.getString("url"))
        // The URL must use https on this one host with the default port, with no credentials,
        // query or fragment, and with a path under the fixed MP3 folder.
        require(downloadUrl.scheme == "https" && downloadUrl.host == "incompetech.com")
        require(downloadUrl.userInfo == null && (downloadUrl.port == -1 || downloadUrl.port == 443))
        require(downloadUrl.query == null && downloadUrl.fragment == null)
        require(downloadUrl.path?.startsWith("/music/royalty-free/mp3-royaltyfree/") == true)
        require(downloadUrl.path?.endsWith("") == true)
        require(".." !in downloadUrl.path!!.split(*charArrayOf()))
        val expectedBytes = arguments.getLong("bytes")
        // Allows 1 to 256,000,000 bytes, the same cap that refreshStatus and isValidMp3File
        // enforce.
        require(expectedBytes in 1..256_000_000L)
        val credit = arguments.getJSONObject("credit")
        // The credit must name the same catalog id, so stored credits always belong to this track.
        require(credit.getString("catalogId") == audioId)
        require(credit.getString("title").length in 1..4096)
        require(credit.getString("artist").length in 1..4096)
        val sourceUrl = Uri.parse(credit.getString("sourceUrl"))
        require(sourceUrl.scheme == "https" && sourceUrl.host == "incompetech.com")
        require(sourceUrl.userInfo == null && (sourceUrl.port == -1 || sourceUrl.port == 443))
        require(sourceUrl.fragment == null)
        require(sourceUrl.path == "/music/royalty-free/index.html")
        require(Pattern.compile("").matcher(sourceUrl.query ?: "").matches())
        // Because && binds tighter than ||, each license name is checked together with its own
        // URL, which allows exactly two name/URL pairs.
        require(
            credit.getString("licenseName") == "" &&
                credit.getString("licenseUrl") == "https://creativecommons.org/licenses/by/4.0/" ||
                credit.getString("licenseName") == "" &&
                credit.getString("licenseUrl") == "https://creativecommons.org/publicdomain/zero/1.0/"
        )
        // Returning a running or complete record unchanged keeps repeated calls from queueing
        // duplicates; any other stored record has its old task removed before starting over.
        loadRecord(audioId)?.let { stored ->
            val status = refreshStatus(stored)
            if (status["state"] == "running" || status["state"] == "complete") return status
            stored.optLong("taskId", -1).takeIf { it >= 0 }?.let { downloadManager.remove(it) }
        }
        // A new record starts as running with 0 bytes received; taskId is added once
        // DownloadManager accepts the request.
        val record = JSONObject()
            .put("", audioId)
            .put("url", downloadUrl.toString())
            .put("bytes", expectedBytes)
            .put("credit", credit)
            .put("state", "running")
            .put("received", 0)
        // If a verified copy is already installed, the record is saved as complete with the full
        // size and no download is queued.
        if (verifyDownloaded(record)) return refreshStatus(record.put("state", "complete").put("received", expectedBytes).also(::saveRecord))
        val destination = File(externalDownloadDir(), "$audioId")
        // Clears any leftover file at the destination before the new download writes there.
        destination.delete()
        val taskId = downloadManager.enqueue(
            DownloadManager.Request(downloadUrl)
                .setTitle(credit.getString("title"))
                .setMimeType("audio/mpeg")
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(false)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationUri(Uri.fromFile(destination)),
        )
        // If the record cannot be persisted, the queued task is cancelled, so no download runs
        // without a record to track it.
        try {
            saveRecord(record.put("taskId", taskId))
        } catch (error: Exception) {
            downloadManager.remove(taskId)
            throw error
        }
        return refreshStatus(record)
    }

    /**
     * Adds the installed-file path, re-verifies complete records and returns non-running records
     * without querying DownloadManager or saving them. Running records are updated from the task's
     * row and saved.
     */
    fun refreshStatus(record: JSONObject): LinkedHashMap<String, Any?> {
        val audioId = record.getString("")
        require(idValidator.matches(audioId))
        val root = File(context.filesDir, "LamaContentPackages/MusicDownloads").apply { mkdirs() }
        record.put("path", File(root, "$audioId/audio.mp3").absolutePath)
        if (record.getString("state") == "complete" && !verifyDownloaded(record)) {
            record.put("state", "failed")
        }
        if (record.getString("state") != "running") return jsonToMap(record)
        val cursor = downloadManager.query(
            DownloadManager.Query().setFilterById(record.getLong("taskId")),
        )
        var terminalStatus: LinkedHashMap<String, Any?>? = null
        cursor.use {
            // With no row, DownloadManager no longer knows the task, so the outcome depends only
            // on whether an installed copy verifies.
            if (!it.moveToFirst()) {
                record.put("state", if (verifyDownloaded(record)) "complete" else "failed")
                return@use
            }
            val received = it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
            val downloadStatus = it.getInt(it.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
            val total = it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
            // A Pixabay record may start with bytes 0; it then adopts the size the server reports.
            if (record.optString("source") == "Pixabay" && record.getLong("bytes") == 0L && total > 0) {
                record.put("bytes", total)
            }
            val expectedBytes = record.getLong("bytes")
            // Negative progress is stored as 0.
            record.put("received", if (received < 0) 0L else received)
            // Aborts on oversize or a size mismatch. For example, if 5,000,000 bytes are expected
            // and the server reports 5,000,001, the task is removed, the partial file deleted and
            // the record saved as failed.
            if (
                received > 256_000_000L ||
                expectedBytes > 256_000_000L ||
                expectedBytes > 0L && (
                    received > expectedBytes ||
                        total > 0L && total != expectedBytes
                    )
            ) {
                downloadManager.remove(record.getLong("taskId"))
                record.put("state", "failed")
                externalDownloadDir().resolve("$audioId").delete()
                saveRecord(record)
                // The early result is kept here because return@use only leaves the lambda; it is
                // returned after the cursor is closed.
                terminalStatus = jsonToMap(record)
                return@use
            }
            // Pending, running and paused statuses leave the state as running; only success or
            // failure changes it.
            when (downloadStatus) {
                DownloadManager.STATUS_SUCCESSFUL -> try {
                    finishDownload(record)
                    record.put("state", "complete")
                } catch (_: Exception) {
                    record.put("state", "failed")
                    externalDownloadDir().resolve("$audioId").delete()
                }
                DownloadManager.STATUS_FAILED -> record.put("state", "failed")
            }
        }
        terminalStatus?.let { return it }
        saveRecord(record)
        return jsonToMap(record)
    }

    /**
     * Throws if the download fails the size or header check or if any file step fails;
     * refreshStatus catches this. The file is copied into a staging directory named with nanoTime,
     * credits.json gains the download URL, the size and modified=false, and the staging directory
     * then replaces the installed one by rename.
     */
    private fun finishDownload(record: JSONObject) {
        val audioId = record.getString("")
        val source = File(externalDownloadDir(), "$audioId")
        if (record.optString("source") == "Pixabay") {
            PixabayAudioUrls.parseTrackId(record.getJSONObject("credit"))
            // For a Pixabay track of unknown size, the downloaded file's length becomes the
            // expected size.
            if (record.getLong("bytes") == 0L) record.put("bytes", source.length())
        }
        check(isValidMp3File(source, record.getLong("bytes")))
        val root = File(context.filesDir, "LamaContentPackages/MusicDownloads").apply { mkdirs() }
        val staging = File(root, ".pending-$audioId-${System.nanoTime()}")
        try {
            check(staging.mkdirs())
            source.copyTo(File(staging, "audio.mp3"), false)
            val credits = JSONObject(record.getJSONObject("credit").toString())
                .put("downloadUrl", record.getString("url"))
                .put("fileBytes", record.getLong("bytes"))
                .put("modified", false)
            File(staging, "credits.json").writeText(credits.toString())
            val destination = File(context.filesDir, "LamaContentPackages/MusicDownloads").apply { mkdirs() }.resolve(audioId)
            // The old install is removed first, because renaming onto an existing non-empty
            // directory fails.
            if (destination.exists()) check(destination.deleteRecursively())
            check(staging.renameTo(destination))
            // The external copy is deleted only after the install has been renamed into place.
            source.delete()
        } finally {
            // Cleans up staging after a failure; after a successful rename, no directory remains
            // under that name.
            staging.deleteRecursively()
        }
    }

    /**
     * True only if the installed audio.mp3 passes isValidMp3File with the record's size and its
     * credits.json has the same sourceUrl as the record. Missing files, bad JSON or any other
     * throwable yield false.
     */
    private fun verifyDownloaded(record: JSONObject): Boolean {
        return try {
            val audioId = record.getString("")
            val root = File(context.filesDir, "LamaContentPackages/MusicDownloads").apply { mkdirs() }
            val audio = File(root, "$audioId/audio.mp3")
            val expectedBytes = record.getLong("bytes")
            isValidMp3File(audio, expectedBytes) &&
                File(audio.parentFile, "credits.json").readText()
                    .let(::JSONObject)
                    .getString("sourceUrl") == record.getJSONObject("credit").getString("sourceUrl")
        } catch (_: Throwable) {
            false
        }
    }

    fun loadRecord(audioId: String): JSONObject? {
        // Returns null for an id that fails validation, for a missing entry or for stored text
        // that is not valid JSON.
        if (!idValidator.matches(audioId)) return null
        return preferences.getString(audioId, null)?.let { raw ->
            runCatching { JSONObject(raw) }.fold(onSuccess = { it }, onFailure = { null })
        }
    }

    fun saveRecord(record: JSONObject) {
        // commit writes synchronously and reports success; check turns a failure into an
        // exception, which enqueue relies on to cancel the queued task.
        check(
            preferences.edit()
                .putString(record.getString(""), record.toString())
                .commit(),
        )
    }

    fun externalDownloadDir(): File {
        // requireNotNull throws when app-specific external storage is unavailable.
        return requireNotNull(context.getExternalFilesDir(null)).resolve("DuneMusicDownloads").apply { mkdirs() }
    }

    companion object {
        /**
         * Runs submitted tasks one at a time on a single shared thread, in the order they were
         * submitted.
         */
        @JvmField val executor = Executors.newSingleThreadExecutor()

        // Copies the record into a map; nested objects are copied one level deep.
        fun jsonToMap(json: JSONObject): LinkedHashMap<String, Any?> {
            val map = LinkedHashMap<String, Any?>()
            for (key in json.keys()) {
                var value = json.get(key)
                // JSONArray values and objects nested deeper than one level stay as org.json
                // types.
                if (value is JSONObject) {
                    val nested = LinkedHashMap<String, Any?>()
                    for (nestedKey in value.keys()) {
                        nested[nestedKey] = value.get(nestedKey)
                    }
                    value = nested
                }
                map[key] = value
            }
            return map
        }

        fun isValidMp3File(file: File, expectedBytes: Long): Boolean {
            // The size must lie in 1..256,000,000 and equal the file's length exactly before the
            // header is read. For example, a header starting FF FB passes, since 0xFB and 0xE0
            // gives 0xE0.
            if (expectedBytes > 0L && expectedBytes <= 256_000_000L && file.length() == expectedBytes) {
                val header = ByteArray(3)
                val read = FileInputStream(file).use { it.read(header) }
                // An MPEG audio frame starts with 11 set sync bits.
                if (read == 3 &&
                    (header.contentEquals(byteArrayOf()) ||
                        (header[0].toInt() and 0xff) == 0xff && (header[1].toInt() and 0xe0) == 0xe0)
                ) {
                    return true
                }
            }
            return false
        }
    }
}
