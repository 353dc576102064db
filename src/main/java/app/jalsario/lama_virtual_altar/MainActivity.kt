/*
 * Hosts the Flutter UI and connects Dart to Android through method channels that
 * configureFlutterEngine registers, along with the voice, practice-audio, music-download and
 * music-source controllers. File picking and saving happen in two steps: a picker method stores
 * the pending MethodChannel.Result and its context in fields, and onActivityResult later validates
 * or copies the chosen document and answers that stored result. Background music loops through
 * trackList, with a gap posted on mainHandler between loops, while sound effects stay in
 * activePlayers until they finish or are released. Permission results, the update flow and invite
 * links all come back through the activity callbacks, and onDestroy tears down voice, practice
 * audio, music and effects in turn.
 */
package app.jalsario.lama_virtual_altar

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.bridge.ContentKind
import app.bridge.PracticeAudioController
import app.bridge.RecorderState
import app.bridge.VoiceController
import android.media.AudioManager
import app.bridge.LazyProvider
import app.bridge.MusicDownloader
import app.bridge.NativeMethodHandler
import app.bridge.PlayerResumeTask
import app.bridge.UpdateCheckHandler
import app.bridge.AppUpdateResultHandler
import app.bridge.SignInResultHandler
import app.credentials.callbacks.MultiplexHandler
import io.flutter.embedding.engine.FlutterEngine
import music.MusicCreditChannel
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {

    /**
     * Holds the "invitations" channel, index 3 in configureFlutterEngine; onNewIntent pushes
     * invite codes through it, and onDestroy sets it to null.
     */
    var eventSink: MethodChannel? = null
    /**
     * Keeps the last invite code that onNewIntent parsed, even when no channel was there to
     * deliver it.
     */
    var pendingInviteCode: String? = null

    /**
     * While this is non-null a picker is in flight, and both pickFile and pickSaveDestination
     * refuse with PICKER_BUSY until onActivityResult clears it.
     */
    var pendingPickerResult: MethodChannel.Result? = null
    /**
     * onActivityResult reads this to choose the size limit, target folder and fallback extension;
     * when it is null the pick is answered with null.
     */
    var pendingPickerType: ContentKind? = null
    /**
     * Source file that pickSaveDestination copies into the document the user creates.
     */
    var pendingFile: File? = null

    // Destination folder and image-size rule for the currently open file picker.
    var pickerFolder: String = "shared"
    /**
     * Reset to true in the finally block after every pick, so relaxing the 720-pixel rule lasts
     * for one pick only.
     */
    var requireMinImageSize: Boolean = true

    /**
     * Opened on first use; saveState and loadState keep one JSON string per key under
     * "state.<key>".
     */
    val prefs: SharedPreferences by lazy {
        getSharedPreferences("lama_virtual_altar", Context.MODE_PRIVATE)
    }
    /**
     * Maps each playing sound-effect player to its completion callback; the linked map keeps start
     * order, so releasePlayers runs the callbacks in that order.
     */
    @JvmField
    val activePlayers = linkedMapOf<MediaPlayer, (() -> Unit)?>()
    /**
     * Runs the track-loop restart; stopPreview clears everything posted to it.
     */
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    // Host-managed background music state.
    @JvmField
    var mediaPlayer: MediaPlayer? = null
    /**
     * Each entry is a string-keyed map that may hold "assetPath" or "customPath"; setTracks
     * replaces the list and stopPreview empties it.
     */
    @JvmField
    var trackList: List<Map<String, Any?>> = emptyList()
    /**
     * Position in trackList; the completion listener advances it, and it goes back to 0 at the end
     * of the list.
     */
    @JvmField
    var trackIndex: Int = 0
    /**
     * Pause before the list restarts; the default is 300000 ms, and setTracks overwrites it from
     * gapSeconds.
     */
    @JvmField
    var trackGapMillis: Long = 5 * 60 * 1000L
    // The loop restart queued for the end of the gap; new tracks drop it.
    private val restartTracks = Runnable { playCurrentTrack() }
    /**
     * Read only when playCurrentTrack starts a track (0.20 when set, else 0.72), so a track that
     * is already playing keeps its volume.
     */
    var quietVolume: Boolean = false
    /**
     * When set, playSound skips the sound but still runs its callback, and playCurrentTrack
     * prepares the track without starting it.
     */
    @JvmField
    var soundMuted: Boolean = false
    /**
     * Marks a prepared track that was held back by soundMuted; stopPreview clears it.
     */
    @JvmField
    var pendingPlayback: Boolean = false

    /**
     * Created in configureFlutterEngine and set to null in onDestroy after its teardown.
     */
    @JvmField
    var voiceSession: VoiceController? = null
    var teachingAudio: RecorderState? = null

    // Recording request waiting for the RECORD_AUDIO permission result.
    var pendingMicResult: MethodChannel.Result? = null
    /**
     * The recording call replayed into RecorderState.onMethodCall once permission request 3003
     * comes back granted.
     */
    var pendingMicCall: MethodCall? = null

    /**
     * Created in configureFlutterEngine; onDestroy releases its focus and unregisters its
     * receiver.
     */
    var practiceAudio: PracticeAudioController? = null

    /**
     * Set by checkForUpdate; once true, further checks and the onResume probe are skipped for this
     * activity instance.
     */
    var updateRequested = false
    /**
     * True while the update flow runs; cleared by the 3004 activity result, or at once when the
     * flow does not start.
     */
    @JvmField
    var updateInProgress = false
    /**
     * Built on first use from LazyProvider kind 1; the cast throws ClassCastException if the
     * provided object has another type.
     */
    val updateHost: H3.e_2 by lazy { LazyProvider(this, 1).invoke() as H3.e_2 }

    // Resume task of the study playback that a gate paused, run when the audio comes back.
    @JvmField
    var voiceListener: PlayerResumeTask? = null

    // The "dune-local-state" store that LazyProvider kind 0 supplies.
    private val localState by lazy(LazyProvider(this, 0))

    /**
     * The first call here creates localState; the cast fails if the provided value is not
     * SharedPreferences.
     */
    fun preferences(): SharedPreferences = localState as SharedPreferences

    /** Creates the app's parts and registers every platform channel with the Flutter host. */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // The superclass call runs first, so the engine is set up before these channels are added.
        super.configureFlutterEngine(flutterEngine)
        // RecorderState needs the context and audio manager before loadSavedState restores its
        // saved state.
        RecorderState.context = applicationContext
        RecorderState.audioManager = getSystemService(AudioManager::class.java)
        RecorderState.loadSavedState()
        val messenger = flutterEngine.dartExecutor
        // Each name's index becomes the handler id passed to NativeMethodHandler (for example,
        // "invitations" is 3), so reordering this list changes how every channel is dispatched.
        val channels = listOf("teaching-audio", "content-packages", "account-verification", "invitations", "local-state", "audio")
        channels.forEachIndexed { channelId, name ->
            val channel = MethodChannel(messenger, "app.example.dune/$name")
            channel.setMethodCallHandler(NativeMethodHandler(this, channelId))
            // Only the "invitations" channel is kept, for outgoing calls from onNewIntent.
            if (channelId == 3) eventSink = channel
        }
        // The voice and practice controllers register their own channels on the same messenger.
        voiceSession = VoiceController(this, messenger, LazyProvider(this, 2), UpdateCheckHandler(this, 1))
        practiceAudio = PracticeAudioController(this, messenger, LazyProvider(this, 3))
        // Each MultiplexHandler in this class gets a different number, from 11 to 14, together
        // with the handler it wraps.
        MethodChannel(messenger, "app.example.dune/music-downloads")
            .setMethodCallHandler(MultiplexHandler(11, MusicDownloader(this)))
        val musicSource = MethodChannel(messenger, "app.example.dune/music-source")
        musicSource.setMethodCallHandler(MultiplexHandler(12, MusicCreditChannel(this, musicSource)))
    }

    /**
     * Creates the root folder and its Staging, Drafts and Exports subfolders on every call; if
     * they already exist mkdirs just returns false.
     */
    fun contentPackagesDir(): File {
        val dir = File(filesDir, "LamaContentPackages")
        dir.mkdirs()
        listOf("Staging", "Drafts", "Exports").forEach { File(dir, it).mkdirs() }
        return dir
    }

    /** Lets the user choose where an existing package file is copied to. */
    fun pickSaveDestination(path: String?, result: MethodChannel.Result) {
        // Accepts only an existing regular file, so a null path, a missing file or a directory all
        // end in PACKAGE_SAVE_FILED is avoided here and the caller gets PACKAGE_SAVE_FAILED.
        val source = path?.let(::File)?.takeIf { it.isFile }
        if (source == null) {
            result.error("PACKAGE_SAVE_FAILED", "Package file is unavailable", null)
            return
        }
        // The busy check comes before any field is written, so the picker already open keeps its
        // own result.
        if (pendingPickerResult != null) {
            result.error("PICKER_BUSY", "Another file picker is already open", null)
            return
        }
        pendingPickerResult = result
        pendingFile = source
        // Suggests the source's own name; the chosen URI comes back in onActivityResult under
        // REQUEST_SAVE_FILE.
        startActivityForResult(Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "application/octet-stream"
            putExtra(Intent.EXTRA_TITLE, source.name)
        }, REQUEST_SAVE_FILE)
    }

    fun saveState(call: MethodCall, result: MethodChannel.Result, key: String) {
        // Arguments that are not a map are stored as an empty JSON object.
        val payload = call.arguments as? Map<*, *> ?: emptyMap<Any, Any>()
        // apply writes in the background, and success is sent without waiting for the write.
        prefs.edit().putString("state.$key", JSONObject(payload).toString()).apply()
        result.success(null)
    }

    fun loadState(key: String): Map<String, Any?> {
        // A missing key gives an empty map; nested objects and arrays are converted through
        // jsonObjectToMap.
        val raw = prefs.getString("state.$key", null) ?: return emptyMap()
        return jsonObjectToMap(JSONObject(raw))
    }

    /** Shares a package file through the system chooser with a FileProvider URI. */
    fun sharePackage(path: String?, result: MethodChannel.Result) {
        // Same rule as pickSaveDestination: only an existing regular file can be shared.
        val source = path?.let(::File)?.takeIf { it.isFile }
        if (source == null) {
            result.error("PACKAGE_SHARE_FAILED", "Package file is unavailable", null)
            return
        }
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "application/octet-stream"
            // The authority must match a FileProvider declared as "<package>.fileprovider";
            // getUriForFile throws IllegalArgumentException for a file outside that provider's
            // paths.
            val uri = FileProvider.getUriForFile(
                this@MainActivity,
                "${packageName}.fileprovider",
                source,
            )
            putExtra(Intent.EXTRA_STREAM, uri)
            // The read grant lets the receiving app open the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(shareIntent, "Share Dune file"))
        // Success means the chooser was shown, not that anything was shared.
        result.success(null)
    }

    /** Starts the immediate Play update flow; returns whether it was launched. */
    fun startUpdateFlow(update: H3.a_2?): Boolean {
        // A second call while a flow runs returns false without touching anything.
        if (updateInProgress) return false
        return try {
            updateInProgress = true
            // Forces the lazy updateHost to be created; a failure there is caught below and also
            // returns false.
            checkNotNull(updateHost)
            // Update options: both the update type and asset-pack deletion are set.
            val setOptions = (0 or 1 or 2).toByte().toInt()
            if (setOptions != 3) {
                val missing = StringBuilder()
                if ((setOptions and 1) == 0) {
                    missing.append(" appUpdateType")
                }
                if ((setOptions and 2) == 0) {
                    missing.append(" allowAssetPackDeletion")
                }
                throw IllegalStateException("Missing required properties:" + missing.toString())
            }
            var started = true
            // The pending intent in b is launched only if c is still false; c is then set, so a
            // repeat call with the same object returns false.
            if (update != null) {
                val pendingIntent = update.b
                if (pendingIntent != null && !update.c) {
                    update.c = true
                    // Request code 3004 matches the branch in onActivityResult that clears
                    // updateInProgress.
                    startIntentSenderForResult(pendingIntent.intentSender, 3004, null, 0, 0, 0, null)
                } else {
                    started = false
                }
            } else {
                started = false
            }
            // Nothing was launched, so the flag is cleared and a later call can try again.
            if (!started) {
                updateInProgress = false
            }
            started
        } catch (_: Exception) {
            // Any exception, including one from startIntentSenderForResult, leaves the flag
            // cleared and reports false.
            updateInProgress = false
            false
        }
    }

    fun setTracks(payload: Map<String, Any?>) {
        val raw = payload["tracks"] as? List<*>
        // Entries that are not maps are dropped, and their keys are turned into strings.
        trackList = raw?.mapNotNull { track ->
            (track as? Map<*, *>)?.entries?.associate { (k, v) -> k.toString() to v }
        } ?: emptyList()
        // gapSeconds defaults to 300, and negative values are clamped to 0; for example, 2.5
        // becomes 2500 ms.
        val gap = (payload["gapSeconds"] as? Number)?.toDouble() ?: 300.0
        trackGapMillis = (gap.coerceAtLeast(0.0) * 1000).toLong()
        trackIndex = 0
        // Drops a restart still queued from the previous list, so it cannot fire while the new
        // list is playing.
        mainHandler.removeCallbacks(restartTracks)
        playCurrentTrack()
    }

    /**
     * Stops and releases every sound-effect player. When [notifyCallbacks] is
     * set, the completion callback of each released player is invoked.
     */
    fun releasePlayers(notifyCallbacks: Boolean) {
        // The map is copied and cleared before anything stops, so a callback that starts a new
        // sound registers it in the empty map instead of losing it.
        val players = activePlayers.toMap()
        activePlayers.clear()
        for (player in players.keys) {
            // Detaching the listener keeps playSound's completion path from releasing this player
            // a second time.
            player.setOnCompletionListener(null)
            try {
                // stop throws in some player states; the error is ignored so reset and release
                // still run.
                player.stop()
            } catch (_: Exception) {
            }
            player.reset()
            player.release()
        }
        if (notifyCallbacks) {
            // Callbacks run only after every player is released, in the order the sounds started.
            for (callback in players.values) {
                callback?.invoke()
            }
        }
    }

    fun stopPreview() {
        // Cleared so a later unmute does not start a track that has been torn down.
        pendingPlayback = false
        // With null, every callback and message on mainHandler is removed, including
        // restartTracks.
        mainHandler.removeCallbacksAndMessages(null)
        // An empty list makes any later playCurrentTrack call return before creating a player.
        trackList = emptyList()
        mediaPlayer?.let { player ->
            try {
                player.stop()
            } catch (_: Exception) {
            }
            player.reset()
            player.release()
        }
        mediaPlayer = null
    }

    fun userContentDir(name: String): File {
        // The name passes through sanitizeName, so "My Folder!" becomes
        // "LamaUserContent/My_Folder_".
        val dir = File(filesDir, "LamaUserContent/" + sanitizeName(name))
        dir.mkdirs()
        return dir
    }

    /** Asks Play once per activity lifetime whether an update can be started. */
    fun checkForUpdate(result: MethodChannel.Result, interactive: Boolean) {
        // Only one check per activity instance: later or overlapping calls are answered at once as
        // "unavailable", or false for non-interactive callers.
        if (updateRequested || updateInProgress) {
            replyUpdateStatus(result, interactive, "unavailable")
            return
        }
        updateRequested = true
        // Two handlers are attached to the task from updateHost.a(), and both hold the same result
        // and interactive flag.
        val task = updateHost.a()
        task.d(E3.l_2.a, MultiplexHandler(14, AppUpdateResultHandler(this, result, interactive)))
        task.h(SignInResultHandler(this, result, interactive))
    }

    /**
     * Opens a mail chooser pre-filled with recipient, subject and body, and
     * attaches the application package when it exists. The user sends it.
     */
    fun sendVerificationEmail(call: MethodCall, result: MethodChannel.Result) {
        val path = call.argument<String>("applicationPackagePath")
        val file = path?.let(::File)?.takeIf { it.isFile }
        val intent = Intent(Intent.ACTION_SEND).apply {
            // Without an attachment the intent is typed as a plain mail message; with one, as a
            // zip.
            type = if (file == null) "message/rfc822" else "application/zip"
            val recipient = call.argument<String>("recipient")
            putExtra(
                Intent.EXTRA_EMAIL,
                arrayOf(recipient ?: "verification@mail.example"),
            )
            val subject = call.argument<String>("subject")
            putExtra(Intent.EXTRA_SUBJECT, subject ?: "Dune verification")
            val body = call.argument<String>("body")
            putExtra(
                Intent.EXTRA_TEXT,
                body ?: "",
            )
            // The attachment is added only when the path names an existing regular file.
            if (file != null) {
                val uri = FileProvider.getUriForFile(
                    this@MainActivity, "${packageName}.fileprovider", file,
                )
                putExtra(Intent.EXTRA_STREAM, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }
        startActivity(Intent.createChooser(intent, "Send verification application"))
        // true is sent once the chooser opens; sending is left to the user.
        result.success(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_PICK_FILE -> {
                val uri = data?.data
                // With no stored result there is no caller to answer, so the result is ignored.
                val result = pendingPickerResult ?: return
                val kind = pendingPickerType
                val folder = pickerFolder
                val requireMinimumSize = requireMinImageSize
                // The fields are cleared before any work, so the picker is free again even when
                // validation or copying throws.
                pendingPickerResult = null
                pendingPickerType = null
                // A cancelled pick, missing data or missing kind is answered with null, not with
                // an error.
                if (resultCode != RESULT_OK || uri == null || kind == null) {
                    result.success(null)
                    return
                }
                // The outer try only resets the image rule; the inner try turns every failure into
                // PICK_FILE_FAILED with the exception's message.
                try {
                    try {
                        var name = displayName(uri)
                        // The length is -1 when no descriptor is available; only 0 and sizes over
                        // the limit are rejected, so an unknown length passes.
                        val length = contentResolver.openAssetFileDescriptor(uri, "r")?.use { it.length } ?: -1L
                        // The limits are in bytes: 40 MiB for images, 250 MiB for music, 300 MiB
                        // for packages, 1 MiB for identity files and 25 MiB for documents.
                        val maxBytes = when (kind) {
                            ContentKind.IMAGE -> 41943040L
                            ContentKind.MUSIC -> 262144000L
                            ContentKind.CONTENT_PACKAGE -> 314572800L
                            ContentKind.IDENTITY -> 1048576L
                            ContentKind.VERIFICATION_DOCUMENT -> 26214400L
                        }
                        if (length == 0L || length > maxBytes) {
                            throw IllegalArgumentException("The selected file exceeds the allowed size.")
                        }
                        if (kind == ContentKind.IMAGE) {
                            // Only the bounds are decoded to validate the image size.
                            val options = BitmapFactory.Options()
                            options.inJustDecodeBounds = true
                            contentResolver.openInputStream(uri)?.use { stream ->
                                BitmapFactory.decodeStream(stream, null, options)
                            }
                            val width = options.outWidth
                            val height = options.outHeight
                            // A stream that is not a decodable image leaves the width and height
                            // at -1, which this check rejects.
                            if (width <= 0 || height <= 0) {
                                throw IllegalArgumentException("The selected file is not a readable image.")
                            }
                            // For example, a 1080×700 image is rejected because its height is
                            // below 720.
                            if (requireMinimumSize && (width < 720 || height < 720)) {
                                throw IllegalArgumentException("The image must be at least 720 pixels on both sides.")
                            }
                        }
                        // Packages and identity files always go to the "shared" folder, whatever
                        // pickerFolder holds.
                        val targetDir = when (kind) {
                            ContentKind.IMAGE -> File(userContentDir(folder), "CustomImages")
                            ContentKind.MUSIC -> File(userContentDir(folder), "CustomMusic")
                            ContentKind.CONTENT_PACKAGE -> File(userContentDir("shared"), "ContentPackages")
                            ContentKind.IDENTITY -> File(userContentDir("shared"), "IdentityCredentials")
                            ContentKind.VERIFICATION_DOCUMENT -> File(userContentDir(folder), "VerificationDocuments")
                        }
                        targetDir.mkdirs()
                        // The extension is taken after the last dot of the display name and capped
                        // at 12 characters: "photo.JPEG" gives "JPEG", and a name with no dot
                        // gives "", so the fallback is used.
                        var extension = name.substringAfterLast('.', "").take(12)
                        val fallbackExtension = when (kind) {
                            ContentKind.IMAGE -> "jpg"
                            ContentKind.CONTENT_PACKAGE -> "lamapack"
                            ContentKind.IDENTITY -> "duneidentity"
                            else -> ""
                        }
                        // Music and documents have no fallback, so a blank extension leaves their
                        // file with no suffix.
                        if (extension.isBlank()) {
                            extension = fallbackExtension
                        }
                        // The stored file gets a random UUID name, so two picks of the same file
                        // never overwrite each other.
                        val target = File(
                            targetDir,
                            UUID.randomUUID().toString() + (if (!extension.isBlank()) ".$extension" else ""),
                        )
                        // openInputStream may return null; use accepts a null receiver, and the
                        // check inside turns it into an error.
                        contentResolver.openInputStream(uri).use { input ->
                            if (input == null) {
                                throw IllegalArgumentException("The selected file is unavailable.")
                            }
                            FileOutputStream(target).use { output -> input.copyTo(output) }
                        }
                        // The returned name drops the extension: "Morning chant.mp3" becomes
                        // "Morning chant".
                        val dot = name.lastIndexOf('.')
                        if (dot != -1) {
                            name = name.substring(0, dot)
                        }
                        result.success(mapOf("name" to name, "path" to target.absolutePath))
                    } catch (e: Exception) {
                        result.error("PICK_FILE_FAILED", e.localizedMessage, null)
                    }
                } finally {
                    requireMinImageSize = true
                }
            }
            REQUEST_SAVE_FILE -> {
                val uri = data?.data
                // As with picks, a missing stored result means the answer is ignored.
                val result = pendingPickerResult ?: return
                val source = pendingFile
                pendingPickerResult = null
                pendingPickerType = null
                pendingFile = null
                if (resultCode == RESULT_OK && uri != null && source != null) {
                    try {
                        // Mode "w" opens the chosen document for writing, and the whole source is
                        // copied into it.
                        contentResolver.openOutputStream(uri, "w").use { output ->
                            if (output == null) {
                                throw IllegalArgumentException("The selected destination is unavailable.")
                            }
                            FileInputStream(source).use { input -> input.copyTo(output) }
                        }
                        result.success(null)
                    } catch (e: Exception) {
                        result.error("PACKAGE_SAVE_FAILED", e.localizedMessage, null)
                    }
                } else {
                    // A cancelled save or missing source is answered with null, not with an error.
                    result.success(null)
                }
            }
            // Play update flow finished.
            3004 -> updateInProgress = false
        }
    }

    override fun onDestroy() {
        // Unregistering is wrapped in runCatching because it throws when the receiver is not
        // registered.
        practiceAudio?.let { monitor ->
            monitor.releaseFocus()
            monitor.eventSink = null
            runCatching { monitor.activity.unregisterReceiver(monitor.noisyReceiver) }
        }
        // pendingFlag (released) is set first, so a permission result arriving later is ignored.
        // Every keep-awake reason is dropped so the screen may sleep again.
        voiceSession?.let { voice ->
            voice.pendingFlag = true
            // Stops voice playback without the flag's alternate behaviour, as onStop does.
            voice.stopAllPlayback(false)
            // The loop runs over a copy, so changes that setScreenKeepAwake makes to
            // keepAwakeReasons cannot disturb it.
            for (itemId in voice.keepAwakeReasons.toList()) {
                voice.setScreenKeepAwake(itemId as String, false)
            }
            voice.eventSink = null
            // Removes everything queued on the voice controller's own handler, so nothing runs
            // after teardown.
            voice.mainHandler.removeCallbacksAndMessages(null)
        }
        voiceSession = null
        // Music stops before the sound effects; releasePlayers(false) releases the effects without
        // running their callbacks.
        stopPreview()
        releasePlayers(false)
        // With the stored result gone, a picker result that arrives later returns early.
        pendingPickerResult = null
        eventSink = null
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the newest link, not the launch intent.
        setIntent(intent)
        val code = parseInviteCode(intent.data) ?: return
        pendingInviteCode = code
        // If the channel is not set up yet, the code stays only in pendingInviteCode.
        eventSink?.invokeMethod("studyInvitationReceived", code, null)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 53402 is the voice-question request; it is handled only while a voice item is set and
        // the session is not released.
        if (requestCode == 53402) {
            // Voice question waiting for microphone access.
            val voice = voiceSession
            if (voice != null && voice.itemId != null && !voice.pendingFlag) {
                // The live permission state is checked, not grantResults.
                if (ContextCompat.checkSelfPermission(voice.activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    voice.startListening()
                    return
                }
                voice.sendError("voice_microphone_denied")
                return
            }
        } else if (requestCode == 3003) {
            // 3003 is the recording request that stored pendingMicResult and pendingMicCall; both
            // are cleared before answering.
            val result = pendingMicResult ?: return
            val call = pendingMicCall
            pendingMicResult = null
            pendingMicCall = null
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                result.error("MICROPHONE_DENIED", "Microphone access is required to record.", null)
                return
            }
            if (call == null) {
                result.error("RECORDING_UNAVAILABLE", "The recording request is no longer available.", null)
                return
            }
            // The stored call is replayed as if it had just arrived, now with permission granted.
            RecorderState.onMethodCall(call, result)
        }
    }

    override fun onResume() {
        super.onResume()
        // A quiet check runs on every resume until checkForUpdate has been used or a flow is
        // running.
        if (!updateRequested && !updateInProgress) {
            val task = updateHost.a()
            task.d(E3.l_2.a, MultiplexHandler(13, UpdateCheckHandler(this, 0)))
        }
    }

    override fun onStop() {
        // Voice playback stops whenever the activity is no longer visible.
        voiceSession?.stopAllPlayback(false)
        super.onStop()
    }

    fun playSound(assetPath: String?, onComplete: (() -> Unit)?) {
        // When muted, the callback runs at once, so a caller waiting on completion still
        // continues.
        if (soundMuted) {
            onComplete?.invoke()
            return
        }
        // If the player cannot be created, the callback also runs at once.
        val player = createPlayer(assetPath, customPath = null) ?: run {
            onComplete?.invoke()
            return
        }
        // Register before completion can possibly fire.
        activePlayers[player] = onComplete
        player.setOnCompletionListener { finished ->
            val callback = activePlayers.remove(finished)
            finished.setOnCompletionListener(null)
            finished.reset()
            finished.release()
            callback?.invoke()
        }
        player.start()
    }

    /** Prepares a player for a custom file path, or else for a bundled Flutter asset. */
    fun createPlayer(assetPath: String?, customPath: String?): MediaPlayer? {
        val player = MediaPlayer()
        return try {
            // A non-blank customPath takes precedence; a blank one falls back to assetPath.
            if (customPath != null && !customPath.isBlank()) {
                player.setDataSource(customPath)
            } else {
                if (assetPath == null || assetPath.isBlank()) {
                    player.release()
                    return null
                }
                // Flutter bundles assets under flutter_assets/ in the APK; openFd fails for
                // compressed entries, and that failure is caught below.
                assets.openFd("flutter_assets/$assetPath").use { fd ->
                    player.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
                }
            }
            // prepare is synchronous, so the calling thread waits until the source is ready.
            player.prepare()
            player
        } catch (_: Exception) {
            // Any failure releases the new player and reports null, so callers never receive a
            // half-prepared player.
            player.release()
            null
        }
    }

    fun playCurrentTrack() {
        // The previous track's player is always released before a new one is created.
        mediaPlayer?.let {
            try {
                it.stop()
            } catch (_: Exception) {
            }
            it.reset()
            it.release()
        }
        mediaPlayer = null
        if (trackList.isEmpty()) return
        // coerceIn keeps a stale index in range: index 5 with 3 tracks plays track 2.
        val index = trackIndex.coerceIn(trackList.indices)
        val track = trackList[index]
        val assetPath = track["assetPath"] as? String
        val customPath = track["customPath"] as? String
        // If this track cannot be prepared, no completion listener exists, so the loop stops here
        // until setTracks is called again.
        val player = createPlayer(assetPath, customPath) ?: return
        mediaPlayer = player

        val targetVolume = if (quietVolume) MUSIC_VOLUME_LOW else MUSIC_VOLUME_HIGH
        player.setVolume(targetVolume, targetVolume)

        // For example, with 3 tracks and a 300 s gap, track 0 follows track 2 five minutes after
        // track 2 ends.
        player.setOnCompletionListener {
            val nextIndex = trackIndex + 1
            if (nextIndex < trackList.size) {
                trackIndex = nextIndex
                playCurrentTrack()
            } else {
                // The gap applies between the end of the list and the next loop.
                trackIndex = 0
                mainHandler.postDelayed(restartTracks, trackGapMillis)
            }
        }

        // The muted track stays prepared in mediaPlayer, flagged by pendingPlayback.
        if (soundMuted) {
            // Start later, once sound is unmuted.
            pendingPlayback = true
        } else {
            player.start()
        }
    }

    fun pickFile(
        result: MethodChannel.Result,
        codec: ContentKind,
        folderName: String,
        acceptedMimeType: String,
    ) {
        // The busy check comes before the fields are written, as in pickSaveDestination.
        if (pendingPickerResult != null) {
            result.error("PICKER_BUSY", "Another file picker is already open", null)
            return
        }
        pendingPickerResult = result
        pendingPickerType = codec
        // The folder is sanitised now and used when the result arrives.
        pickerFolder = sanitizeName(folderName)
        var mimeTypes = arrayOf(acceptedMimeType)
        // Verification documents also accept images and PDFs through EXTRA_MIME_TYPES, while the
        // type still comes from acceptedMimeType.
        if (codec == ContentKind.VERIFICATION_DOCUMENT) mimeTypes = arrayOf(
            "image/*", "application/pdf",
        )
        startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = acceptedMimeType
            if (codec == ContentKind.VERIFICATION_DOCUMENT) {
                putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            }
        }, REQUEST_PICK_FILE)
    }

    /**
     * Reads the provider's display-name column; a null value gives "dune-file", and no row falls
     * back to the URI's last path segment.
     */
    fun displayName(uri: Uri): String {
        contentResolver.query(uri, arrayOf("_display_name"), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                return cursor.getString(0) ?: "dune-file"
            }
        }
        return uri.lastPathSegment ?: "dune-file"
    }

    /** Deletes a file only when it lies inside the app's user-content folder. */
    fun deleteUserFile(path: String?) {
        // canonicalFile resolves ".." and symlinks before comparing, so ".../LamaUserContent/../x"
        // resolves outside the root and is not deleted.
        val target = path?.let(::File)?.canonicalFile ?: return
        val root = File(filesDir, "LamaUserContent").canonicalFile
        // Requiring the separator rejects the root folder itself and a sibling such as
        // "LamaUserContentX".
        if (target.path.startsWith(root.path + File.separator)) target.delete()
    }

    fun scheduleReminder(call: MethodCall) {
        // Without an identifier or a fire time, nothing is scheduled.
        val identifier = call.argument<String>("identifier") ?: return
        val fireAt = call.argument<Number>("fireAtMillis")?.toLong() ?: return
        val alarmIntent = Intent(this, DuneReminderReceiver::class.java).apply {
            putExtra("identifier", identifier)
            val title = call.argument<String>("title")
            putExtra("title", title ?: "Dune")
            val body = call.argument<String>("body")
            putExtra("body", body ?: "")
        }
        // The identifier's hash is the request code, and with FLAG_UPDATE_CURRENT a repeat call
        // for the same identifier updates its pending intent instead of adding another.
        val pendingIntent = PendingIntent.getBroadcast(
            this,
            identifier.hashCode(),
            alarmIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val alarmManagerService = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The alarm is inexact but may fire while the device is idle, waking it at the wall-clock
        // time fireAt.
        alarmManagerService.setAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            fireAt,
            pendingIntent,
        )

        // On Android 13 and later, notification permission is requested after scheduling; the
        // alarm is set either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                4001
            )
        }
    }

    companion object {
        const val MIN_FADE_STEP = 0

        private const val REQUEST_PICK_FILE = 3001
        private const val REQUEST_SAVE_FILE = 3002
        private const val MUSIC_VOLUME_HIGH = 0.72f
        private const val MUSIC_VOLUME_LOW = 0.20f
        /**
         * Matches every character outside ASCII letters, digits, underscore and hyphen.
         */
        private val unsafeFileNamePattern = "[^A-Za-z0-9_-]".toRegex()

        /**
         * Trims, replaces each unsafe character with "_" and keeps at most 80 characters: "  Ünï "
         * becomes "___", and an all-space name becomes "" and then "shared".
         */
        fun sanitizeName(name: String): String {
            val cleaned = name.trim()
                .replace(unsafeFileNamePattern, "_")
                .take(80)
            return cleaned.ifEmpty { "shared" }
        }

        /** Reads the invite code from a dune://academy/join?invite=... link. */
        fun parseInviteCode(uri: Uri?): String? {
            // Scheme, host and path must match exactly, so "/join/" or another host gives null.
            if (uri == null || uri.scheme != "dune" || uri.host != "academy" || uri.path != "/join") return null
            // A blank or missing invite parameter gives null.
            return uri.getQueryParameter("invite")?.trim()?.takeIf(String::isNotEmpty)
        }

        // Interactive callers get the status text, others only whether the update opened.
        @JvmStatic
        fun replyUpdateStatus(result: MethodChannel.Result, interactive: Boolean, status: String) {
            // A non-interactive caller gets true only for "updateOpened".
            result.success(if (interactive) status else status == "updateOpened")
        }

        /**
         * A LinkedHashMap keeps the JSON key order, and nested values are converted recursively.
         */
        fun jsonObjectToMap(payload: JSONObject): LinkedHashMap<String, Any?> =
            payload.keys().asSequence()
                .associateTo(LinkedHashMap()) { key -> key to jsonValueToKotlin(payload.get(key)) }

        fun jsonValueToKotlin(value: Any?): Any? = when (value) {
            // JSONObject.NULL becomes a real null, and arrays become lists with their elements
            // converted.
            JSONObject.NULL -> null
            is JSONObject -> jsonObjectToMap(value)
            is JSONArray -> (0 until value.length()).map { jsonValueToKotlin(value.get(it)) }
            else -> value
        }
    }
}
