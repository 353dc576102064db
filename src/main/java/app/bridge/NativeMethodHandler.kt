/*
 * Routes Flutter method-channel calls to native Android work on the host activity, choosing a
 * branch by the channel number the handler was built with. Channel 0 checks microphone and
 * notification permissions before handing calls to RecorderState, channel 1 handles content
 * packages, channel 2 handles account verification, channel 3 hands over invite codes, channel 4
 * handles app info and saved state, and every other number handles audio, reminders and media
 * picks. Most branches answer the Flutter result directly. The startRecording permission path
 * instead parks the result and call on the activity and returns without answering.
 */
package app.bridge

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import app.jalsario.lama_virtual_altar.DuneReminderReceiver
import app.jalsario.lama_virtual_altar.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

// channelId selects which platform channel's calls this instance answers.
class NativeMethodHandler(
    val hostActivity: MainActivity,
    val channelId: Int
) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val request = result
        // The channel number is fixed at construction, so one handler answers only one group of
        // method names, and a name from another group falls through to notImplemented.
        when (channelId) {
            0 -> {
                val activity = hostActivity
                // Both checks run for every call on this channel, but they only matter for
                // startRecording; any other method, or startRecording with both permissions
                // already granted, goes straight to RecorderState.
                val missingMicrophone = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) !=
                    PackageManager.PERMISSION_GRANTED
                // POST_NOTIFICATIONS is a runtime permission only from Android 13 (API 33), so on
                // older versions it counts as granted and only the microphone can be missing.
                val missingNotification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED
                if (call.method == "startRecording" && (missingMicrophone || missingNotification)) {
                    // Only one permission request can be pending at a time; a second
                    // startRecording while the dialog is open gets PERMISSION_BUSY, and the first
                    // result stays parked.
                    if (activity.pendingMicResult != null) {
                        request.error("PERMISSION_BUSY", "A microphone permission request is already active.", null)
                    } else {
                        // The result is left unanswered here and stored on the activity together
                        // with the call, so the recording request can be resumed or answered after
                        // the permission dialog; clearing these fields is up to the activity.
                        activity.pendingMicResult = request
                        activity.pendingMicCall = call
                        // Only missing permissions are requested, for example mic granted and
                        // notifications denied on API 33 gives just POST_NOTIFICATIONS; 3003 is
                        // the request code the permission callback sees.
                        val permissions = mutableListOf<String>()
                        if (missingMicrophone) permissions.add(Manifest.permission.RECORD_AUDIO)
                        if (missingNotification) permissions.add(Manifest.permission.POST_NOTIFICATIONS)
                        ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), 3003)
                    }
                } else {
                    RecorderState.onMethodCall(call, request)
                }
            }

            1 -> {
                val activity = hostActivity
                // Any exception thrown synchronously by these handlers is turned into a
                // CONTENT_PACKAGE_ERROR reply with the exception's localized message.
                try {
                    when (call.method) {
                        "pickContentPackage" -> {
                            activity.pickFile(request, ContentKind.CONTENT_PACKAGE, folderName = "shared", acceptedMimeType = "*/*")
                        }

                        "saveContentPackage" -> {
                            activity.pickSaveDestination(call.argument<String>("path"), request)
                        }

                        "deleteImportedContentPackage" -> {
                            // The reply is sent as soon as deleteUserFile returns; if it throws,
                            // the catch below answers with an error instead.
                            activity.deleteUserFile(call.argument<String>("path"))
                            request.success(null)
                        }

                        "contentPackageDirectory" -> request.success(activity.contentPackagesDir().absolutePath)
                        "shareContentPackage" -> activity.sharePackage(call.argument<String>("path"), request)
                        else -> request.notImplemented()
                    }
                } catch (error: Exception) {
                    request.error("CONTENT_PACKAGE_ERROR", error.localizedMessage, null)
                }
            }

            2 -> {
                val activity = hostActivity
                // Exceptions from these handlers become ACCOUNT_VERIFICATION_ERROR replies.
                try {
                    when (call.method) {
                        "pickVerificationDocument" -> {
                            activity.pickFile(request, ContentKind.VERIFICATION_DOCUMENT, folderName = "account_verification", acceptedMimeType = "*/*")
                        }

                        "pickIdentityCredential" -> {
                            activity.pickFile(request, ContentKind.IDENTITY, folderName = "shared", acceptedMimeType = "*/*")
                        }

                        "composeApplicationEmail" -> activity.sendVerificationEmail(call, request)
                        else -> request.notImplemented()
                    }
                } catch (error: Exception) {
                    request.error("ACCOUNT_VERIFICATION_ERROR", error.localizedMessage, null)
                }
            }

            3 -> {
                val activity = hostActivity
                when (call.method) {
                    "takeInitialInvitation" -> {
                        // A code already held by the activity wins over the one parsed from the
                        // launch intent's data URI; either may be null, which is sent to Flutter
                        // as null.
                        request.success(
                            activity.pendingInviteCode ?: MainActivity.parseInviteCode(activity.intent?.data)
                        )
                        // Clearing after replying means the held code is handed over only once; a
                        // later call falls back to parsing the launch intent again.
                        activity.pendingInviteCode = null
                    }
                    else -> request.notImplemented()
                }
            }

            4 -> {
                val activity = hostActivity
                // Exceptions here, including a failed package lookup or startActivity finding no
                // app for an intent, become LOCAL_STATE_ERROR replies.
                try {
                    when (call.method) {
                        "appVersion" -> {
                            val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
                            // From API 28 longVersionCode is read, which includes the major
                            // version bits; older versions only have the deprecated int
                            // versionCode.
                            val version = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                packageInfo.longVersionCode
                            } else {
                                @Suppress("DEPRECATION")
                                packageInfo.versionCode.toLong()
                            }
                            // The reply has the form "name (code)", for example "2.3.1 (42)", and
                            // "1.0.0 (42)" when the package has no version name.
                            request.success("${packageInfo.versionName ?: "1.0.0"} ($version)")
                        }

                        "checkForStoreUpdate" -> activity.checkForUpdate(request, false)
                        "checkForStoreUpdateStatus" -> activity.checkForUpdate(request, true)
                        "openExternalUrl" -> {
                            val url = call.argument<String>("url")
                            // A null, empty or whitespace-only url is rejected before any intent
                            // is built.
                            if (url.isNullOrBlank()) {
                                request.error("BAD_URL", "Missing URL", null)
                            } else {
                                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                                request.success(null)
                            }
                        }

                        "openManageSubscriptions" -> {
                            // Opens the Play Store subscription page for this app's own package
                            // name through a plain VIEW intent.
                            activity.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/account/subscriptions?package=${activity.packageName}")
                                )
                            )
                            request.success(null)
                        }

                        "loadBootstrapState" -> request.success(
                            mapOf(
                                "setupCompleted" to activity.preferences().getBoolean("lama.setupCompleted", false),
                                "interfaceLanguage" to activity.preferences().getString("lama.interfaceLanguage", "simplifiedChinese"),
                                "defaultStyle" to activity.preferences().getString("lama.defaultStyle", "modern"),
                                "spaceType" to activity.preferences().getString("lama.spaceType", "virtualAltar"),
                                "meditationPlace" to activity.preferences().getString("lama.meditationPlace", "koyasanMorningMist")
                            )
                        )

                        "saveBootstrapState" -> {
                            // Arguments that are not a map become an empty map, and every missing
                            // or wrongly typed entry falls back to its default, so a partial save
                            // resets the omitted fields rather than keeping them.
                            val values = call.arguments as? Map<String, Any?> ?: emptyMap()
                            // apply() writes to disk in the background, so the success reply below
                            // can arrive before the data is persisted.
                            activity.preferences().edit()
                                .putBoolean("lama.setupCompleted", values["setupCompleted"] as? Boolean ?: false)
                                .putString("lama.interfaceLanguage", values["interfaceLanguage"] as? String ?: "simplifiedChinese")
                                .putString("lama.defaultStyle", values["defaultStyle"] as? String ?: "modern")
                                .putString("lama.spaceType", values["spaceType"] as? String ?: "virtualAltar")
                                .putString("lama.meditationPlace", values["meditationPlace"] as? String ?: "koyasanMorningMist")
                                .apply()
                            request.success(null)
                        }

                        "loadRuntimeState" -> request.success(activity.loadState("runtime"))
                        "loadAltarsState" -> request.success(activity.loadState("spaces"))
                        "loadWishLotusState" -> request.success(activity.loadState("wish-lotus"))
                        "loadContentPackagesState" -> request.success(activity.loadState("content-packages"))
                        "saveRuntimeState" -> activity.saveState(call, request, "runtime")
                        "saveAltarsState" -> activity.saveState(call, request, "spaces")
                        "saveWishLotusState" -> activity.saveState(call, request, "wish-lotus")
                        "saveContentPackagesState" -> activity.saveState(call, request, "content-packages")
                        "loadActivityState" -> request.success(activity.loadState("activity"))
                        "saveActivityState" -> activity.saveState(call, request, "activity")
                        "loadSubscriptionState" -> request.success(activity.loadState("subscription"))
                        "saveSubscriptionState" -> activity.saveState(call, request, "subscription")
                        else -> request.notImplemented()
                    }
                } catch (error: Exception) {
                    request.error("LOCAL_STATE_ERROR", error.localizedMessage, null)
                }
            }

            else -> {
                val activity = hostActivity
                // Arguments are read once here and reused by the map-based branches below.
                val callArguments = call.arguments
                // Any other channel number lands here, and exceptions from its handlers become
                // AUDIO_ERROR replies.
                try {
                    when (call.method) {
                        "playBowlStrike" -> {
                            activity.playSound(call.argument<String>("assetPath"), null)
                            request.success(null)
                        }

                        "stopBowlStrike" -> {
                            // The flag passed to releasePlayers differs from the one in
                            // playEntryAudio; its meaning is defined on the activity.
                            activity.releasePlayers(true)
                            request.success(null)
                        }

                        "startMeditationMusic" -> {
                            // Non-map arguments are passed on as an empty map.
                            activity.setTracks(callArguments as? Map<String, Any?> ?: emptyMap())
                            request.success(null)
                        }

                        "stopMeditationMusic" -> {
                            activity.stopPreview()
                            request.success(null)
                        }

                        "playEntryAudio" -> {
                            val values = callArguments as? Map<String, Any?> ?: emptyMap()
                            val musicEnabled = values["musicEnabled"] as? Boolean ?: false
                            val entryBowlEnabled = values["entryBowlEnabled"] as? Boolean ?: false
                            // Earlier players and any preview are stopped first, so entry audio
                            // never overlaps sound from a previous call.
                            activity.releasePlayers(false)
                            activity.stopPreview()
                            // With the bowl enabled, starting the music is handed to playSound as
                            // a lambda instead of running right away; with only music enabled,
                            // tracks start now; with both off, nothing plays after the stop. The
                            // reply is sent at once in every case.
                            if (entryBowlEnabled) {
                                activity.playSound(values["bowlAssetPath"] as? String) {
                                    if (musicEnabled) activity.setTracks(values)
                                }
                            } else if (musicEnabled) {
                                activity.setTracks(values)
                            }
                            request.success(null)
                        }

                        "scheduleIncenseTimerReminder", "schedulePracticeTimerReminder" -> {
                            // Both reminder methods share one scheduler; the difference in method
                            // name is not passed along apart from the call itself.
                            activity.scheduleReminder(call)
                            request.success(null)
                        }

                        "cancelPracticeTimerReminder" -> {
                            val identifier = call.argument<String>("identifier")
                            if (!identifier.isNullOrBlank()) {
                                // FLAG_NO_CREATE returns an existing PendingIntent only if one
                                // matches this receiver intent and the identifier's hash code as
                                // request code; otherwise it returns null and nothing is
                                // cancelled.
                                val intent = Intent(activity, DuneReminderReceiver::class.java)
                                val pendingIntent = PendingIntent.getBroadcast(
                                    activity,
                                    identifier.hashCode(),
                                    intent,
                                    PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
                                )
                                if (pendingIntent != null) {
                                    val alarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                                    // The alarm is removed from AlarmManager and the PendingIntent
                                    // itself is cancelled, so a later NO_CREATE lookup with the
                                    // same code finds nothing.
                                    alarmManager.cancel(pendingIntent)
                                    pendingIntent.cancel()
                                }
                            }
                            // A missing or blank identifier, or no matching alarm, still replies
                            // with success.
                            request.success(null)
                        }

                        "pickCustomMusic", "pickCustomImage", "pickCustomImageFromPhotos" -> {
                            // The minimum-size flag defaults to true when the argument is absent
                            // and is set only for image picks, so a music pick leaves the previous
                            // value in place.
                            if (call.method != "pickCustomMusic") {
                                activity.requireMinImageSize =
                                    call.argument<Boolean>("enforceMinimumDimensions") ?: true
                            }
                            val kind = if (call.method == "pickCustomMusic") ContentKind.MUSIC else ContentKind.IMAGE
                            val accept = if (call.method == "pickCustomMusic") "audio/*" else "image/*"
                            activity.pickFile(
                                request,
                                kind,
                                call.argument<String>("namespace") ?: "shared",
                                accept
                            )
                        }

                        "deleteUserFile" -> {
                            activity.deleteUserFile(call.argument<String>("path"))
                            request.success(null)
                        }

                        else -> request.notImplemented()
                    }
                } catch (error: Exception) {
                    request.error("AUDIO_ERROR", error.localizedMessage, null)
                }
            }
        }
    }
}
