/*
 * Connects Flutter method and event channels to Android audio focus and to a foreground practice
 * service. Dart calls acquire with an owner string, and focus is requested only when the feature
 * gate allows it. Only the owner that obtained focus can make release or background take effect.
 * Focus loss and the broadcasts registered in init reach Dart as string events posted on the main
 * thread. Any exception during a call releases focus and answers with an audio_busy error.
 */
package app.bridge

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import app.jalsario.lama_virtual_altar.DunePracticeService
import app.jalsario.lama_virtual_altar.MainActivity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class PracticeAudioController(
    val activity: MainActivity,
    messenger: BinaryMessenger,
    private val featureGate: LazyProvider,
) : EventChannel.StreamHandler {
    /**
     * Set while Dart listens; when it is null, events are dropped.
     */
    var eventSink: EventChannel.EventSink? = null
    private var owner = ""
    private var locale = "zh-Hans"
    @JvmField
    var audioFocusHeld = false
    private var focusRequest: AudioFocusRequest? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Both permanent and transient losses become focusLost; other focus changes are ignored.
     */
    private val focusListener = AudioManager.OnAudioFocusChangeListener { change ->
        if (change == AudioManager.AUDIOFOCUS_LOSS || change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            sendEvent("focusLost")
        }
    }
    // Turns the notification's Pause and End buttons and noisy audio into events.
    val noisyReceiver = MediaActionReceiver(0, this)

    init {
        // These channel names must match the ones the Dart side opens.
        EventChannel(messenger, "app.example.dune/practice-audio-events").setStreamHandler(this)
        MethodChannel(messenger, "app.example.dune/practice-audio").setMethodCallHandler(::handleMethodCall)
        ContextCompat.registerReceiver(
            activity,
            noisyReceiver,
            IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY).apply {
                addAction("app.example.dune.practice.PAUSE")
                addAction("app.example.dune.practice.STOP")
            },
            null,
            null,
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    /**
     * Copies the fields into locals at the start; the acquire branch compares against this copy of
     * owner and writes the new owner to the field.
     */
    fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val owner = this.owner
        val audioManager = this.audioManager
        val focusListener = this.focusListener
        val activity = this.activity
        try {
            when (call.method) {
                "acquire" -> {
                    val requestedOwner = call.argument<String>("owner").orEmpty()
                    if (requestedOwner.isEmpty()) {
                        result.success(false)
                    } else if (audioFocusHeld) {
                        result.success(requestedOwner == owner)
                    } else if (featureGate.invoke() as Boolean) {
                        locale = call.argument<String>("locale") ?: "zh-Hans"
                        // On Android O and later, the request is kept so releaseFocus can abandon
                        // the same request; older versions request focus by voice-call stream with
                        // the listener.
                        val granted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                                .setAudioAttributes(
                                    AudioAttributes.Builder()
                                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                        .build(),
                                )
                                .setOnAudioFocusChangeListener(focusListener, mainHandler)
                                .build()
                            audioManager.requestAudioFocus(focusRequest!!) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
                        } else {
                            @Suppress("DEPRECATION")
                            audioManager.requestAudioFocus(
                                focusListener,
                                AudioManager.STREAM_VOICE_CALL,
                                AudioManager.AUDIOFOCUS_GAIN,
                            ) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
                        }
                        // A denied request leaves focus unheld and the owner unchanged.
                        audioFocusHeld = granted
                        if (granted) this.owner = requestedOwner
                        result.success(granted)
                    } else {
                        result.success(false)
                    }
                }
                "release" -> {
                    // A release from any other owner is ignored but still answered with null.
                    if (call.argument<String>("owner") == owner) releaseFocus()
                    result.success(null)
                }
                "background" -> {
                    if (call.argument<String>("owner") != owner) result.success(null)
                    else {
                        val enabled = call.argument<Boolean>("enabled")
                        // The service starts only when enabled is true and focus is held; every
                        // other case, including a missing flag, stops it.
                        if (enabled == true && audioFocusHeld) {
                            ContextCompat.startForegroundService(
                                activity,
                                Intent(activity, DunePracticeService::class.java)
                                    .putExtra("locale", locale)
                                    .putExtra("microphone", call.argument<Boolean>("microphone") == true),
                            )
                        } else {
                            activity.stopService(Intent(activity, DunePracticeService::class.java))
                        }
                        result.success(null)
                    }
                }
                else -> result.notImplemented()
            }
        } catch (_: Exception) {
            releaseFocus()
            result.error("audio_busy", "Audio is unavailable.", null)
        }
    }

    /**
     * Always stops the practice service. On O and later with no stored request, it returns right
     * after stopping the service.
     */
    fun releaseFocus() {
        audioFocusHeld = false
        activity.stopService(Intent(activity, DunePracticeService::class.java))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) audioManager.abandonAudioFocusRequest(focusRequest ?: return)
        else {
            @Suppress("DEPRECATION")
            audioManager.abandonAudioFocus(focusListener)
        }
        focusRequest = null
    }

    fun sendEvent(type: String) {
        // Posting to the main looper lets focus callbacks and broadcasts deliver events from the
        // main thread.
        mainHandler.post { eventSink?.success(type) }
    }
}
