/*
 * Defers one of twenty unrelated jobs onto whatever thread runs it, choosing the job by the
 * integer kind. The three untyped fields are cast back to the types that kind expects, so the
 * constructor used, the kind and the order of values must agree. Most kinds finish by handing a
 * result or an error to a listener, completer, callback or main-thread handler rather than
 * throwing. The constructors differ in which argument lands in first, second and third, and only
 * the event-scheduling one sets the schedule callback.
 */
package app.bridge

import android.media.AudioTrack
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.support.v4.media.session.t_2
import androidx.lifecycle.C_2
import audio.ReleaseListener
import callbacks.CaptureListener
import capture.ResultRelay
import capture.SessionBridge
import capture.SourceEntry
import cct.CctBackend
import collect.FixedList
import collect.ListBuilder
import com.cloudwebrtc.webrtc.utils.a_2
import common.PeriodQueueTracker
import app.tasks.TaskRunnable as PostedTask
import compat.FontConfigFactory
import app.media.LoadCallback
import convert.ImageConverter
import effects.EffectProcessor
import emoji.LoaderConfig
import fontload.ExecutorLoadCallback
import fontload.FontMetadataLoader
import frames.FrameData
import futures.FutureCompleter
import imaging.OutputSurface
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ThreadPoolExecutor
import listeners.ResultListener
import media.PeriodInfo
import org.json.JSONObject
import org.webrtc.EglRenderer
import org.webrtc.VideoFileRenderer
import org.webrtc.VideoFrame
import player.PlaybackCore
import player.PlayerBase
import io.flutter.plugin.common.MethodCall as MethodInvocation
import processing.OutputConfig
import processing.SurfaceProcessor
import io.flutter.plugin.common.MethodChannel.Result as CallResult
import scheduling.EventScheduler
import scheduling.PersistEventTask
import sink.AudioSinkImpl
import source.PeriodId
import store.EventStore
import stream.Connector
import stream.Entry
import stream.StreamSession
import tasks.ScheduleCallback
import transport.TransportEvent
import transport.TransportTarget

/**
 * Runnable that carries up to three values and runs the task selected by [kind].
 */
class DispatchTask : Runnable {
    /**
     * Selects the branch in run; any value not matched by 0 to 18 falls through to the
     * frame-delivery branch.
     */
    @JvmField val kind: Int
    /**
     * The roles of first, second and third depend on kind, and a wrong type fails with
     * ClassCastException only when run executes.
     */
    @JvmField val second: Any?
    @JvmField val first: Any?
    @JvmField val third: Any?
    // Kind 6 tells this callback whether the event was scheduled.
    private var callback: ScheduleCallback? = null

    /**
     * Builds a kind 1 task, so the downloader sits in second and the id in first, unlike kind 0,
     * which puts the method call in first.
     */
    constructor(downloader: MusicDownloader, id: String, callback: DownloadStateCallback) {
        kind = 1
        second = downloader
        first = id
        third = callback
    }

    /**
     * Each branch casts its values on entry, so a task built with mismatched values fails here and
     * not at construction.
     */
    override fun run() {
        when (kind) {
            0 -> {
                // Kind 0 expects the method call in first, the downloader in second and the reply
                // in third, as passed through the four-argument constructor.
                val call = first as MethodInvocation
                val downloader = second as MusicDownloader
                val prefs = downloader.preferences
                val handler = downloader.mainHandler
                val result = third as CallResult
                try {
                    // A missing id becomes the empty string, so cancel, forget and status still
                    // run and simply find no record.
                    val id = call.argument("id") as String? ?: ""
                    val method = call.method
                    when (method) {
                        "cancel", "forget" -> {
                            val entry = downloader.loadRecord(id)
                            if (entry != null) {
                                // A missing or negative taskId is treated as absent, so the
                                // download manager is only asked to remove a real id.
                                val taskId = entry.optLong("taskId", -1L).takeIf { it >= 0L }
                                if (taskId != null) {
                                    downloader.downloadManager.remove(taskId)
                                }
                                // The local file is deleted whether or not a download manager task
                                // existed; a missing file just makes delete return false.
                                File(downloader.externalDownloadDir(), id + ".mp3").delete()
                                if (method == "forget") {
                                    // If the preferences commit reports failure, check throws
                                    // IllegalStateException, which the catch below turns into an
                                    // error reply.
                                    check(prefs.edit().remove(id).commit())
                                } else {
                                    entry.put("state", "cancelled")
                                    downloader.saveRecord(entry)
                                }
                            }
                            // An id with no stored record still gets a normal reply with a null
                            // value.
                            handler.post(PostedTask(25, result, null))
                        }
                        "status" -> {
                            val entry = downloader.loadRecord(id)
                            // A missing record yields null, which is posted back as the status.
                            val map = entry?.let { downloader.refreshStatus(it) }
                            handler.post(PostedTask(25, result, map))
                        }
                        "list" -> {
                            val entries = ArrayList<Any>()
                            // Every preferences key is tried as a record id; keys that load no
                            // record or refresh to null are left out of the list.
                            for (key in prefs.all.keys) {
                                val entry = downloader.loadRecord(key)
                                val map = entry?.let { downloader.refreshStatus(it) }
                                if (map != null) {
                                    entries.add(map)
                                }
                            }
                            handler.post(PostedTask(25, result, entries))
                        }
                        "enqueue" -> {
                            // The raw arguments must be a map, otherwise the cast throws and the
                            // generic error reply is sent.
                            val request = call.arguments as Map<*, *>
                            val map = downloader.enqueue(JSONObject(request))
                            handler.post(PostedTask(25, result, map))
                        }
                        else -> handler.post(ReplyRunnable(result, 0))
                    }
                } catch (e: Exception) {
                    // Any exception from any method, including cast and commit failures, is
                    // reported with the same code and message.
                    handler.post(ResultDispatcher(result, "MUSIC_DOWNLOAD", "Unable to start or update this download.", null, 0))
                }
            }
            1 -> {
                val downloader = second as MusicDownloader
                val id = first as String
                val callback = third as DownloadStateCallback
                // A failure while loading or refreshing is swallowed, so the callback receives
                // null instead of an error.
                val status = runCatching {
                    downloader.loadRecord(id)?.let { downloader.refreshStatus(it) }
                }.getOrNull()
                downloader.mainHandler.post(PostedTask(24, callback, status))
            }
            2 -> {
                val segments = first as ArrayList<*>
                val output = second as File
                val result = third as CallResult?
                val handler: Handler = RecorderState.mainHandler
                try {
                    // Segments are merged into output before metadata is read, so the duration
                    // describes the merged file.
                    RecorderState.mergeSegments(segments, output)
                    val retriever = MediaMetadataRetriever()
                    val durationMs: Long
                    try {
                        retriever.setDataSource(output.absolutePath)
                        // An absent or non-numeric duration becomes 0.
                        durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
                    } finally {
                        retriever.release()
                    }
                    // Whole seconds are rounded down with a floor of one: 2500 ms gives 2, while
                    // 400 ms or a missing duration gives 1.
                    val durationSeconds = Math.max(1, (durationMs / 1000).toInt())
                    val info = mapOf(
                        "path" to output.absolutePath,
                        "durationSeconds" to durationSeconds,
                        "maximumMinutes" to RecorderState.maximumMinutes,
                        "byteLength" to output.length(),
                        "sha256" to RecorderState.computeSha256(output),
                    )
                    // The info map and the reply are posted together to the recorder's main
                    // handler.
                    handler.post(PostedTask(27, info, result))
                } catch (e: Exception) {
                    // On any failure the partial output file is removed before the error is
                    // posted.
                    output.delete()
                    handler.post(PostedTask(28, result, e))
                }
            }
            3 -> {
                val config = first as LoaderConfig
                val callback = second as LoadCallback
                val executor = third as ThreadPoolExecutor
                try {
                    val holder = FontConfigFactory.create(config.context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val loader = holder.loader as FontMetadataLoader
                    synchronized(loader.lock) {
                        // The executor is set under the loader's lock before load starts, so the
                        // loader sees it when the load begins.
                        loader.executor = executor
                    }
                    holder.loader.load(ExecutorLoadCallback(callback, executor))
                } catch (e: Throwable) {
                    // Because no load will use the executor after a failure, it is shut down here
                    // after the callback is told.
                    callback.onFailed(e)
                    executor.shutdown()
                }
            }
            4 -> {
                val error = first as Throwable?
                val relay = second as ResultRelay
                val results = third as List<*>?
                if (error != null) {
                    // A non-null error takes precedence, and the results are then not delivered.
                    relay.sink.onError(error)
                } else {
                    relay.sink.onResults(results)
                }
            }
            5 -> {
                val entries = first as ArrayList<*>
                val observer = second as C_2
                val key = third as String
                try {
                    // Only the first entry whose key matches is used; later duplicates are
                    // ignored.
                    val entry = entries.firstOrNull { (it as SourceEntry).key() == key } as SourceEntry?
                    if (entry != null) {
                        val data = entry.observable()
                        if (data != null) {
                            // No observer is attached when there is no matching entry or its
                            // observable is null.
                            data.j(observer)
                        }
                    }
                } catch (e: IllegalArgumentException) {
                }
            }
            // Kind 6 uses the constructor that stores the schedule callback, and every path
            // reports to it exactly once: null for success or the exception.
            6 -> {
                val scheduler = first as EventScheduler
                val target = second as TransportTarget
                val backendName = target.backendName
                val event = third as TransportEvent
                val logger = EventScheduler.LOGGER
                try {
                    // An unregistered backend name is reported as IllegalArgumentException without
                    // anything being persisted.
                    val backend = scheduler.backendRegistry.lookup(backendName)
                    if (backend == null) {
                        val message = "Transport backend '" + backendName + "' is not registered"
                        logger.warning(message)
                        callback!!.onSchedule(IllegalArgumentException(message))
                    } else {
                        // A backend that is not a CctBackend throws here. Like every other error
                        // in this branch, it is logged and handed to the callback, never rethrown.
                        val decorated = (backend as CctBackend).decorate(event)
                        val guard = scheduler.guard
                        val task = PersistEventTask(scheduler, target, decorated, 0)
                        (guard as EventStore).runCriticalSection(task)
                        // Success is signalled only after the persist task has run inside the
                        // store's critical section.
                        callback!!.onSchedule(null)
                    }
                } catch (e: Exception) {
                    logger.warning("Error scheduling event " + e.message)
                    callback!!.onSchedule(e)
                }
            }
            7 -> {
                val processor = first as SurfaceProcessor
                // The processor's released flag picks between the two supplied runnables: second
                // when released, third otherwise.
                if (processor.released) {
                    (second as Runnable).run()
                } else {
                    (third as Runnable).run()
                }
            }
            8 -> {
                val processor = first as SurfaceProcessor
                val surface = second as OutputSurface
                val completer = third as FutureCompleter
                try {
                    // Attach success completes the future with null; a RuntimeException fails it
                    // instead of escaping the task.
                    processor.renderer.attach(surface)
                    completer.set(null)
                } catch (e: RuntimeException) {
                    completer.setFailure(e)
                }
            }
            // Passes the output config and map entry straight through to the call on first.
            9 -> (first as t_2).c(second as OutputConfig, third as Map.Entry<*, *>)
            10 -> {
                val processor = first as EffectProcessor
                val surface = second as OutputSurface
                val completer = third as FutureCompleter
                try {
                    processor.renderer.attach(surface)
                    completer.set(null)
                } catch (e: RuntimeException) {
                    completer.setFailure(e)
                }
            }
            // Same release check as kind 7, but for the effect processor.
            11 -> {
                val processor = first as EffectProcessor
                if (processor.released) {
                    (second as Runnable).run()
                } else {
                    (third as Runnable).run()
                }
            }
            12 -> {
                val core = first as PlaybackCore
                val builder = second as ListBuilder
                val readingPeriod = third as PeriodId
                val analytics = core.analytics
                val periods = builder.build()
                val tracker: PeriodQueueTracker = analytics.queueTracker
                val player = analytics.player
                // The queue is replaced by an immutable copy of the freshly built periods.
                tracker.queue = FixedList.copyOf(periods)
                // With an empty list the playing and reading periods keep their earlier values;
                // otherwise playing becomes the first period and reading the one supplied.
                if (!periods.isEmpty()) {
                    tracker.playingPeriod = periods[0] as PeriodId
                    tracker.readingPeriod = readingPeriod
                }
                // The current period is only resolved when none is set yet, using the new queue
                // and playing period.
                if (tracker.currentPeriod as PeriodId? == null) {
                    tracker.currentPeriod = PeriodQueueTracker.resolveCurrentPeriod(
                        player,
                        tracker.queue as FixedList,
                        tracker.playingPeriod as PeriodId?,
                        tracker.period as PeriodInfo,
                    )
                }
                // The tracker is always refreshed against the player's timeline, even when the
                // queue is empty.
                tracker.refresh((player as PlayerBase).currentTimeline())
            }
            13 -> {
                val track = first as AudioTrack
                val handler = second as Handler
                val listener = third as ReleaseListener
                try {
                    // The finally block runs even if flush or release throws, so the listener post
                    // and the counter update are never skipped.
                    track.flush()
                    track.release()
                } finally {
                    // The release notice is only posted while the handler's looper thread is still
                    // alive.
                    if (handler.looper.thread.isAlive) {
                        handler.post(a_2(11, listener))
                    }
                    synchronized(AudioSinkImpl.releaseLock) {
                        // The shared counter is decremented under the lock, and the last pending
                        // release shuts the executor down: with two pending, the first leaves 1
                        // and the second reaches 0 and clears it.
                        if (--AudioSinkImpl.pendingReleaseCount == 0) {
                            AudioSinkImpl.releaseExecutor.shutdown()
                            AudioSinkImpl.releaseExecutor = null
                        }
                    }
                }
            }
            // Kinds 14 to 16 forward their three values unchanged to static calls on the renderer
            // classes.
            14 -> EglRenderer.f(first as EglRenderer, second as CountDownLatch, third as EglRenderer.FrameListener)
            15 -> EglRenderer.b(first as EglRenderer, second as CountDownLatch, third as EglRenderer.RenderListener)
            16 -> VideoFileRenderer.d(first as VideoFileRenderer, second as VideoFrame.I420Buffer, third as VideoFrame)
            17 -> {
                val connector = first as Connector
                val name = second as String
                val entry = third as Entry
                // The connector's owner state must be a StreamSession for this cast to succeed.
                val session = connector.owner.state as StreamSession
                val coordinator = session.coordinator
                session.name = name
                val payload = entry.payload()
                // A payload is stored at its index and the coordinator marked dirty only when
                // present; the name is set and refresh runs either way.
                if (payload != null) {
                    val registry = coordinator.registry
                    val index = entry.index()
                    registry.store.items.put(index, payload)
                    coordinator.dirty = true
                }
                coordinator.refresh()
            }
            18 -> {
                val bridge = first as SessionBridge
                val frame = second as FrameData
                val listener = third as CaptureListener
                // Kind 18 converts the frame and submits it with a capture listener.
                bridge.submit(ImageConverter.convert(frame), listener)
            }
            else -> {
                val bridge = first as SessionBridge
                val frame = second as FrameData
                val listener = third as ResultListener
                // Every other kind converts the frame the same way but delivers it with a result
                // listener.
                bridge.deliver(ImageConverter.convert(frame), listener)
            }
        }
    }

    /**
     * The kind passed here picks submit for 18 and deliver for other values, and the listener must
     * match that choice.
     */
    constructor(bridge: SessionBridge, converter: ImageConverter, frame: FrameData, listener: Any?, kind: Int) {
        this.kind = kind
        first = bridge
        second = frame
        third = listener
    }

    /**
     * The only constructor that sets the schedule callback, which kind 6 calls on every outcome.
     */
    constructor(scheduler: EventScheduler, target: TransportTarget, callback: ScheduleCallback, event: TransportEvent) {
        kind = 6
        first = scheduler
        second = target
        third = event
        this.callback = callback
    }

    constructor(processor: SurfaceProcessor, surface: OutputSurface, completer: FutureCompleter) {
        kind = 8
        first = processor
        second = surface
        third = completer
    }

    constructor(processor: EffectProcessor, surface: OutputSurface, completer: FutureCompleter) {
        kind = 10
        first = processor
        second = surface
        third = completer
    }

    /**
     * General constructor for kinds without a dedicated one; callers must order the values as the
     * chosen branch casts them.
     */
    constructor(first: Any?, second: Any?, third: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }
}
