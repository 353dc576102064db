/*
 * Routes many unrelated callback interfaces through one object: the constructor stores an integer
 * kind and a captured target. Each interface method casts the target to the type it expects and,
 * where one method serves several kinds, switches on kind to pick a branch. Kind and target are
 * fixed at construction, so a caller must pair each kind with a target of the matching type, or
 * the cast throws ClassCastException. The larger paths are a gzip JSON POST that maps connection
 * and encoding failures to status codes, and a camera shutdown that releases each registered
 * camera. Billing and authorization results are forwarded to a pending result object. A Flutter
 * method channel drives voice playback, speech capture, music downloads and credit dialogs.
 */
package app.credentials.callbacks;

import A.H1_2;
import A.e0_2;

import A3.B_2;
import A3.C2_2;
import A3.S2_2;
import A3.b3_2;
import A3.h3_2;
import A3.o4_2;

import app.media.PixabayAudioUrls;

import D4.p;

import E1.v_2;

import G.H_2;
import G.l0_2;
import G.u0_2;
import G.w_2;
import G.y0_2;

import app.bridge.AppUpdateResultHandler;
import app.bridge.ByteArrayMediaSource;
import app.bridge.CompletionRunnable;
import app.bridge.DispatchTask;
import app.bridge.MusicDownloader;
import app.bridge.PracticeAudioController;
import app.bridge.UpdateCheckHandler;
import app.bridge.FinishedPlaybackListener;
import app.bridge.VoiceController;
import app.bridge.PlaybackErrorListener;
import app.bridge.PlaybackPreparedListener;
import app.bridge.WebViewDialog;

import music.MusicCreditChannel;

import I2.J_2;
import I2.r_2;

import J4.m_2;

import L4.D_2;
import L4.S_2;
import L4.T_2;
import L4.U_2;
import L4.V_2;
import L4.l_2;

import M.O_2;
import M.h0_2;
import M.i0_2;

import M2.j_2;
import M2.n_2;

import N4.q_2;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.speech.SpeechRecognizer;
import android.support.v4.media.session.t_2;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import app.jalsario.lama_virtual_altar.MainActivity;

import c1.G_2;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.a0_2;

import f0.i;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both fields are final, so an instance keeps the same kind and target for its whole life, and the
 * interfaces it answers all act on that one target.
 */
public final class MultiplexHandler implements E3.g_2, MethodChannel.MethodCallHandler, i, H_2, h0_2, p, E1.h_2, E3.f_2 {
    /**
     * Selects the branch in a, e, h and onMethodCall; methods without a switch ignore it and rely
     * only on the target's type.
     */
    public final int kind;
    /**
     * Each method casts this to the type it needs, so its runtime type must match the kind the
     * instance was built with.
     */
    public final Object target;

    /**
     * Stores both values unchecked; h, for example, builds an instance with kind 28 and a
     * repository as target, which selects h's default branch if that instance's h is later called.
     */
    public MultiplexHandler(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * Forwards obj according to kind: kinds 0 and 1 go to the credential-provider helpers, kinds
     * 4, 5 and 9 call the target's own a, and 14 invokes an AppUpdateResultHandler. Every other
     * kind is cast to UpdateCheckHandler, so an unlisted kind with a different target ends in
     * ClassCastException.
     */
    @Override
    public void a(Object obj) {
        int i = this.kind;
        Object captured = this.target;
        switch (i) {
            case 0:
                CredentialProviderPlayServicesImpl.$r8$lambda$wNyRQU4FRR3qZkFIXqBcIQRWXcc((c_2) captured, obj);
                return;
            case 1:
                CredentialProviderPlayServicesImpl.$r8$lambda$NQbSk4pvJcM237tlhW3qXRMIF0Y((f_2) captured, obj);
                return;
            case 4:
                ((C0.d_2) captured).a(obj);
                return;
            case 5:
                ((C0.d_2) captured).a(obj);
                return;
            case 9:
                ((G0.a_2) captured).a(obj);
                return;
            case 14:
                AppUpdateResultHandler appUpdateResultHandler = (AppUpdateResultHandler) captured;
                int unused = MainActivity.MIN_FADE_STEP;
                appUpdateResultHandler.invoke(obj);
                return;
            default:
                UpdateCheckHandler updateCheckHandler = (UpdateCheckHandler) captured;
                int unused2 = MainActivity.MIN_FADE_STEP;
                updateCheckHandler.invoke(obj);
                return;
        }
    }

    /**
     * Passes the request unchanged to the target, which must itself implement H_2; kind is not
     * consulted.
     */
    @Override // G.H_2
    public void b(y0_2 request) {
        ((H_2) this.target).b(request);
    }

    /**
     * Multiplies timeUs by stream.e before dividing by 1,000,000, so sub-second precision survives
     * the integer division. The product must fit in a long. Example: timeUs 2,500,000 with e
     * 48,000 gives 120,000, which is handed to G_2.k together with 0 and stream.j - 1.
     */
    @Override
    public long c(long timeUs) {
        v_2 stream = (v_2) this.target;
        return G_2.k((timeUs * ((long) stream.e)) / 1000000, 0L, stream.j - 1);
    }

    /**
     * Sends one batch as a gzip-compressed JSON POST and returns a response holding a status code,
     * an optional redirect URL and a value read from the body. Connect and unknown-host failures
     * become 500, and encoding or write failures become 400, instead of being thrown. An
     * IOException while reading the response status or body propagates to the caller.
     */
    public L2.b_2 d(t_2 request) throws IOException {
        L2.b_2 response;
        L2.c_2 backend = (L2.c_2) this.target;
        URL url = (URL) request.Y;
        // The tag is derived per call, and the message is formatted only when Info level is
        // loggable for that tag.
        String tag = h3_2.c("CctTransportBackend");
        if (Log.isLoggable(tag, 4)) {
            Log.i(tag, String.format("Making request to: %s", url));
        }
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        // The connect timeout is fixed at 30 seconds, while the read timeout comes from the
        // backend's g field.
        httpURLConnection.setConnectTimeout(30000);
        httpURLConnection.setReadTimeout(backend.g);
        httpURLConnection.setDoOutput(true);
        // Redirects are not followed here; 301, 302 and 307 are returned to the caller with the
        // Location URL further down.
        httpURLConnection.setInstanceFollowRedirects(false);
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.1.8"));
        // The body is gzipped, so Content-Encoding is declared; Accept-Encoding lets the server
        // gzip its reply, which is unzipped below only when it says so.
        httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
        httpURLConnection.setRequestProperty("Content-Type", "application/json");
        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
        // The key header is sent only when the request carries one; a null key simply leaves it
        // out.
        String apiKey = (String) request.f0;
        if (apiKey != null) {
            httpURLConnection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }
        // The nested try blocks close the gzip stream and then the raw output stream on every
        // path. Close failures are attached as suppressed exceptions, so the original error is the
        // one that propagates.
        try {
            OutputStream outputStream = httpURLConnection.getOutputStream();
            try {
                GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(outputStream);
                try {
                    q_2 encoderHolder = backend.a;
                    j_2 batch = (j_2) request.Z_3;
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(gZIPOutputStream));
                    // The encoder takes its four settings from the holder's configuration and
                    // writes the batch straight into the gzip writer.
                    W3.d_2 encoderConfig = (W3.d_2) encoderHolder.X;
                    W3.e_2 encoder = new W3.e_2(bufferedWriter, encoderConfig.X, encoderConfig.Y, encoderConfig.Z, encoderConfig.f0);
                    encoder.a(batch);
                    encoder.c();
                    // The flush pushes buffered characters into the gzip stream before the close
                    // below writes its trailer; without it the server would receive an incomplete
                    // body.
                    encoder.b.flush();
                } catch (Throwable failure) {
                    try {
                        gZIPOutputStream.close();
                    } catch (Throwable suppressed) {
                        failure.addSuppressed(suppressed);
                    }
                    throw failure;
                }
                gZIPOutputStream.close();
            } catch (Throwable failure) {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Throwable suppressed) {
                        failure.addSuppressed(suppressed);
                    }
                }
                throw failure;
            }
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (ConnectException | UnknownHostException e) {
            h3_2.b("CctTransportBackend", "Couldn't open connection, returning with 500", e);
            return new L2.b_2(500, null, 0L);
        } catch (U3.b_2 | IOException e) {
            h3_2.b("CctTransportBackend", "Couldn't encode request, returning with 400", e);
            return new L2.b_2(400, null, 0L);
        }
        int responseCode = httpURLConnection.getResponseCode();
        String statusTag = h3_2.c("CctTransportBackend");
        if (Log.isLoggable(statusTag, 4)) {
            Log.i(statusTag, String.format("Status Code: %d", Integer.valueOf(responseCode)));
        }
        h3_2.a("CctTransportBackend", "Content-Type: %s", httpURLConnection.getHeaderField("Content-Type"));
        h3_2.a("CctTransportBackend", "Content-Encoding: %s", httpURLConnection.getHeaderField("Content-Encoding"));
        // Example: a 307 returns status 307 with the Location header parsed as the redirect URL; a
        // missing header makes new URL throw MalformedURLException.
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            String headerField = httpURLConnection.getHeaderField("Location");
            return new L2.b_2(responseCode, new URL(headerField), 0L);
        } else if (responseCode != 200) {
            response = new L2.b_2(responseCode, null, 0L);
        } else {
            InputStream inputStream = httpURLConnection.getInputStream();
            try {
                // The body is unzipped only when the reply declares gzip content encoding;
                // otherwise the raw stream is read as text.
                InputStream bodyStream = "gzip".equals(httpURLConnection.getHeaderField("Content-Encoding")) ? new GZIPInputStream(inputStream) : inputStream;
                try {
                    // The a field of the object n_2.a reads from the whole body becomes the
                    // response's third value; the streams are closed afterwards with the same
                    // suppressed-exception pattern as the request.
                    response = new L2.b_2(responseCode, null, n_2.a(new BufferedReader(new InputStreamReader(bodyStream))).a);
                } catch (Throwable failure) {
                    if (bodyStream != null) {
                        try {
                            bodyStream.close();
                        } catch (Throwable suppressed) {
                            failure.addSuppressed(suppressed);
                        }
                    }
                    throw failure;
                }
                if (bodyStream != null) {
                    bodyStream.close();
                }
            } catch (Throwable failure) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Throwable suppressed) {
                        failure.addSuppressed(suppressed);
                    }
                }
                throw failure;
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return response;
    }

    /**
     * Kind 8 counts the new image under the processor's lock, then hands the reader to the
     * processor. Every other kind acquires the latest image only to log it and close it. An
     * IllegalStateException anywhere in that block is swallowed and the method returns.
     */
    @Override // M.h0_2
    public void e(i0_2 imageReader) {
        switch (this.kind) {
            case 8:
                l0_2 processor = (l0_2) this.target;
                synchronized (processor.X) {
                    // The increment is guarded by processor.X, so code reading Z under the same
                    // lock sees it; the call to h runs after the lock is released.
                    processor.Z++;
                }
                processor.h(imageReader);
                return;
            default:
                ((t_2) this.target).getClass();
                try {
                    AutoCloseable image = imageReader.acquireLatestImage();
                    StringBuilder sb = new StringBuilder("OnImageAvailableListener: mCurrentRequest ID = ");
                    sb.append((Object) null);
                    sb.append(", image.isNull = ");
                    sb.append(image == null);
                    B_2.a("CaptureNode", sb.toString());
                    if (image != null) {
                        S2_2.a();
                        B_2.k("CaptureNode", "Discarding ImageProxy which was inadvertently acquired: " + image);
                        // The close is wrapped because AutoCloseable.close declares Exception;
                        // rethrow passes any failure on unchanged without declaring it.
                        try {
                            image.close();
                        } catch (Exception closeFailure) {
                            throw rethrow(closeFailure);
                        }
                        return;
                    }
                    return;
                } catch (IllegalStateException ignored) {
                    return;
                }
        }
    }

    /**
     * Reads the handled flag from a JSON reply and always reports a result through the response's
     * Y field. A null reply, a missing key or a non-boolean value is reported as not handled, and
     * a JSON error is logged rather than thrown.
     */
    @Override // D4.p
    public void f(Object obj) {
        p4.j_2 keyEventResponse = (p4.j_2) this.target;
        boolean handled = false;
        if (obj != null) {
            try {
                handled = ((JSONObject) obj).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((J_2) keyEventResponse.Y).f(handled);
    }

    /**
     * Converts the billing result with C2_2.a and hands it, together with the pending result
     * object, to V_2.a.
     */
    public void g(I2.h_2 billingResult) {
        m_2 result = (m_2) this.target;
        V_2.a(C2_2.a(billingResult), result);
    }

    /**
     * Kind 6 shuts down a camera instance and wires the completer to finish once deinitialization
     * completes. Any other kind only stores the completer in a repository for code that completes
     * it later. Either way, a fixed descriptive string is returned.
     */
    @Override // f0.i
    public Object h(f0.h_2 completer) {
        switch (this.kind) {
            case 6:
                w_2 cameraX = (w_2) this.target;
                cameraX.n.f();
                if (cameraX.o.a()) {
                    u0_2 listener = (u0_2) cameraX.o.getValue();
                    // Disabling b, clearing c and resetting d to -1 happen under the listener's
                    // lock, so no other holder of that lock sees a half-reset listener.
                    synchronized (listener.a) {
                        listener.b.disable();
                        listener.c.clear();
                        listener.d = -1;
                    }
                }
                O_2 repository = cameraX.a;
                R3.b_2 deinitFuture;
                // With no cameras registered, the cached deinit future is reused, or R.h_2.Z is
                // used when none is cached. Otherwise one future is created on first use and
                // cached in d, so repeated shutdowns share it.
                synchronized (repository.a) {
                    if (repository.b.isEmpty()) {
                        deinitFuture = repository.d;
                        if (deinitFuture == null) {
                            deinitFuture = R.h_2.Z;
                        }
                    } else {
                        deinitFuture = repository.d;
                        if (deinitFuture == null) {
                            deinitFuture = o4_2.a(new MultiplexHandler(28, repository));
                            repository.d = deinitFuture;
                        }
                        // Each camera is copied into c, and its release is started with an M.G_2
                        // callback on the executor from b3_2.a(). Clearing b afterwards makes a
                        // second shutdown take the empty branch and return the cached future.
                        repository.c.addAll(repository.b.values());
                        for (M.E_2 camera : (Collection<M.E_2>) repository.b.values()) {
                            camera.release().a(new M.G_2(3, repository, camera), b3_2.a());
                        }
                        repository.b.clear();
                    }
                }
                // The kind 18 runnable receives the instance and the completer and runs on
                // cameraX.d once the deinit future finishes.
                deinitFuture.a(new CompletionRunnable(18, cameraX, completer), cameraX.d);
                return "CameraX shutdownInternal";
            default:
                O_2 cameraRepository = (O_2) this.target;
                // The completer is stored under the repository lock, the same lock the shutdown
                // path above holds while it reads and updates the repository.
                synchronized (cameraRepository.a) {
                    cameraRepository.e = completer;
                }
                return "CameraRepository-deinit";
        }
    }

    /**
     * Same path as g, except that the converted billing result is wrapped with an empty string
     * first; a null billing result throws NullPointerException before anything is sent.
     */
    public void i(I2.h_2 billingResult) {
        m_2 result = (m_2) this.target;
        Intrinsics.checkNotNullParameter(billingResult, "result");
        V_2.a(new l_2(C2_2.a(billingResult), ""), result);
    }

    /**
     * Mirrors i, but wraps the converted result in L4.q_2 instead of l_2.
     */
    public void j(I2.h_2 billingResult) {
        m_2 result = (m_2) this.target;
        Intrinsics.checkNotNullParameter(billingResult, "result");
        V_2.a(new L4.q_2(C2_2.a(billingResult), ""), result);
    }

    /**
     * Pairs the converted billing result with the product list converted by C2_2.b; there is no
     * null check on either argument.
     */
    public void k(I2.h_2 billingResult, List list) {
        m_2 result = (m_2) this.target;
        V_2.a(new L4.J_2(C2_2.a(billingResult), C2_2.b(list)), result);
    }

    /**
     * Builds user-choice details from the JSON in details.Y and the product list in details.Z,
     * then sends them as a single-element list over a Flutter message channel. L4.f_2 handles the
     * reply.
     */
    public void l(e0_2 details) {
        L4.g_2 callbackApi = (L4.g_2) this.target;
        JSONObject jSONObject = (JSONObject) details.Y;
        String optString = jSONObject.optString("originalExternalTransactionId");
        // optString returns an empty string for a missing key, so an empty original transaction id
        // is turned into null to mark it absent.
        if (optString.isEmpty()) {
            optString = null;
        }
        String optString2 = jSONObject.optString("externalTransactionToken");
        Intrinsics.checkNotNullExpressionValue(optString2, "getExternalTransactionToken(...)");
        ArrayList<r_2> products = (ArrayList) details.Z;
        Intrinsics.checkNotNullExpressionValue(products, "getProducts(...)");
        // The list is presized to the product count, with 10 used when the source is not a
        // Collection.
        ArrayList productList = new ArrayList(CollectionsKt.collectionSizeOrDefault(products, 10));
        Iterator it = products.iterator();
        while (it.hasNext()) {
            r_2 product = (r_2) it.next();
            Intrinsics.checkNotNullParameter(product, "product");
            String productId = product.a;
            Intrinsics.checkNotNullExpressionValue(productId, "getId(...)");
            String offerToken = product.c;
            String type = product.b;
            Intrinsics.checkNotNullExpressionValue(type, "getType(...)");
            // The type starts as INAPP and changes only for "subs", so any unrecognised type
            // string is reported as INAPP.
            D_2 productType = D_2.INAPP;
            if (type.equals("inapp")) {
                productType = D_2.INAPP;
            } else if (type.equals("subs")) {
                productType = D_2.SUBS;
            }
            productList.add(new T_2(productId, offerToken, productType));
        }
        S_2 userChoiceDetails = new S_2(optString, optString2, productList);
        U_2 reply = new U_2(0, new H1_2(4));
        callbackApi.getClass();
        // The channel name is the fixed prefix with an empty suffix; that same name is passed to
        // the reply handler along with the reply object.
        String channelName = a0_2.i("dev.flutter.pigeon.in_app_purchase_android.InAppPurchaseCallbackApi.userSelectedalternativeBilling", "");
        new A.T_2(callbackApi.a, channelName, (D4.n_2) L4.g_2.b.getValue(), null, 2).x(CollectionsKt.listOf(userChoiceDetails), new L4.f_2(reply, channelName, 2));
    }

    /**
     * Reports the failure to the pending result as AUTHORIZE_FAILURE, carrying the exception
     * message, which may be null.
     */
    @Override // E3.f_2
    public void onFailure(Exception exc) {
        A3.E_2.b((m_2) this.target, new J4.a_2(J4.c_2.AUTHORIZE_FAILURE, exc.getMessage(), null));
    }

    /**
     * Kind 10 handles voice requests on the calling thread, and kind 11 hands the call to the
     * downloader's shared executor. Kind 12 opens a music credit dialog. Every other kind passes
     * the call whole to a PracticeAudioController.
     */
    @Override // MethodChannel.MethodCallHandler
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        int i = this.kind;
        Object captured = this.target;
        switch (i) {
            case 10:
                VoiceController voiceController = (VoiceController) captured;
                Activity activity = voiceController.activity;
                // A missing owner or id becomes an empty string: playAudio, startCapture,
                // holdPlayback and setScreenAwake reject empty values, while the other requests
                // only compare them with stored state.
                String owner = (String) methodCall.argument("owner");
                if (owner == null) {
                    owner = "";
                }
                String id = (String) methodCall.argument("id");
                if (id == null) {
                    id = "";
                }
                String method = methodCall.method;
                boolean enabled = false;
                switch (method) {
                    case "playAudio":
                        byte[] audio = (byte[]) methodCall.argument("audio");
                        // at most 4 MiB of audio is accepted
                        if (audio != null && audio.length <= 4194304 && owner.length() != 0 && id.length() != 0) {
                            // The rate is optional and defaults to 1.0. A non-number, NaN,
                            // infinity or a value outside 0.5 to 2.0 is rejected before any state
                            // changes. Example: 2.5 fails the upper bound, 0.75 passes.
                            Object rate = methodCall.argument("rate");
                            Number number = rate instanceof Number ? (Number) rate : null;
                            float floatValue = number != null ? number.floatValue() : 1.0f;
                            if ((rate != null && !(rate instanceof Number)) || !(Math.abs(floatValue) <= Float.MAX_VALUE) || 0.5f > floatValue || floatValue > 2.0f) {
                                result.error("voice_failed", "Invalid rate.", null);
                                return;
                            }
                            // A different owner, or a different id without keepFocus true, stops
                            // all playback, resuming ambient audio unless resumeAmbient is false.
                            // The same owner with the same id or with keepFocus true only releases
                            // the current player.
                            if (!Objects.equals(voiceController.mediaOwner, owner) || (!Objects.equals(voiceController.mediaId, id) && !Objects.equals(methodCall.argument("keepFocus"), Boolean.TRUE))) {
                                Boolean resumeAmbient = (Boolean) methodCall.argument("resumeAmbient");
                                voiceController.stopAllPlayback(resumeAmbient != null ? resumeAmbient.booleanValue() : true);
                            } else {
                                MediaPlayer mediaPlayer = voiceController.mediaPlayer;
                                if (mediaPlayer != null) {
                                    mediaPlayer.release();
                                }
                                voiceController.mediaPlayer = null;
                            }
                            voiceController.mediaOwner = owner;
                            voiceController.mediaId = id;
                            voiceController.mediaStarted = false;
                            Boolean holdAfterFinish = (Boolean) methodCall.argument("holdAfterFinish");
                            // holdAfterFinish sets mediaReady and defaults to false.
                            voiceController.mediaReady = holdAfterFinish != null ? holdAfterFinish.booleanValue() : false;
                            // The call is answered before focus is requested and the player is
                            // prepared. Later failures therefore reach the caller only through
                            // reportPlaybackError, since a result cannot be answered twice.
                            result.success(null);
                            if (!voiceController.requestAudioFocus()) {
                                voiceController.reportPlaybackError("voice_audio_busy");
                                return;
                            }
                            try {
                                MediaPlayer mediaPlayer2 = new MediaPlayer();
                                voiceController.mediaPlayer = mediaPlayer2;
                                // Usage 1 and content type 1 are USAGE_MEDIA and
                                // CONTENT_TYPE_SPEECH.
                                mediaPlayer2.setAudioAttributes(new AudioAttributes.Builder().setUsage(1).setContentType(1).build());
                                mediaPlayer2.setDataSource(new ByteArrayMediaSource(audio));
                                mediaPlayer2.setOnPreparedListener(new PlaybackPreparedListener(voiceController, mediaPlayer2, owner, id, methodCall, floatValue));
                                mediaPlayer2.setOnCompletionListener(new FinishedPlaybackListener(voiceController, mediaPlayer2, owner, id));
                                mediaPlayer2.setOnErrorListener(new PlaybackErrorListener(voiceController, mediaPlayer2, id));
                                // The kind 22 runnable receives the controller and this player and
                                // is posted 15 seconds ahead on the main handler. It is kept in
                                // progressTask, registered before prepareAsync starts.
                                CompletionRunnable prepareTimeout = new CompletionRunnable(22, voiceController, mediaPlayer2);
                                voiceController.mainHandler.postDelayed(prepareTimeout, 15000L);
                                voiceController.progressTask = prepareTimeout;
                                mediaPlayer2.prepareAsync();
                                return;
                            } catch (Exception e) {
                                voiceController.reportPlaybackError("voice_failed");
                                return;
                            }
                        }
                        // Reached when the audio is null or larger than 4 MiB, or when owner or id
                        // is empty.
                        result.error("voice_failed", "Invalid audio.", null);
                        return;
                    case "stopAll":
                        // resumeAmbient applies only to this call: the previous audioFocusResult
                        // is saved, overridden while capture and media for this owner stop, and
                        // then restored.
                        boolean previousResumeAmbient = voiceController.audioFocusResult;
                        Boolean resumeAmbient = (Boolean) methodCall.argument("resumeAmbient");
                        voiceController.audioFocusResult = resumeAmbient != null ? resumeAmbient.booleanValue() : true;
                        if (Objects.equals(voiceController.ownerId, owner)) {
                            voiceController.cancel();
                        }
                        if (Objects.equals(voiceController.mediaOwner, owner)) {
                            voiceController.stopMedia(true);
                        }
                        voiceController.audioFocusResult = previousResumeAmbient;
                        result.success(null);
                        return;
                    case "pauseSpeech":
                        // Pause acts only on the current owner and id while mediaStarted is false,
                        // then sets it to true. resumeSpeech requires mediaStarted to be true, so
                        // a repeated pause or a resume of a clip that was never paused does
                        // nothing.
                        if (Objects.equals(voiceController.mediaOwner, owner) && Objects.equals(voiceController.mediaId, id) && !voiceController.mediaStarted) {
                            MediaPlayer mediaPlayer3 = voiceController.mediaPlayer;
                            if (mediaPlayer3 != null) {
                                mediaPlayer3.pause();
                            }
                            voiceController.mediaStarted = true;
                            voiceController.releaseAudioFocus();
                            VoiceController.sendEvent(voiceController, "paused", owner, id, null, null, null, 56);
                        }
                        result.success(null);
                        return;
                    case "capabilities":
                        // Reports whether speech recognition is available, that playback is
                        // supported, and the stored voice profile, which is mingche until
                        // setVoiceProfile saves another name.
                        boolean isRecognitionAvailable = SpeechRecognizer.isRecognitionAvailable(activity);
                        String profile = activity.getSharedPreferences("dune-chan-voice", 0).getString("profile", "mingche");
                        Map capabilities = MapsKt.mapOf(new Pair[]{new Pair("recording", Boolean.valueOf(isRecognitionAvailable)), new Pair("playback", Boolean.TRUE), new Pair("voice_profile", profile)});
                        result.success(capabilities);
                        return;
                    case "finishCapture":
                        if (Objects.equals(voiceController.ownerId, owner) && Objects.equals(voiceController.itemId, id)) {
                            voiceController.stopListening();
                        }
                        result.success(null);
                        return;
                    case "stopSpeech":
                        if (Objects.equals(voiceController.mediaOwner, owner) && Objects.equals(voiceController.mediaId, id)) {
                            voiceController.stopMedia(true);
                        }
                        result.success(null);
                        return;
                    // The position stays 0 when owner or id does not match or when no player
                    // exists.
                    case "playbackPosition":
                        int position = 0;
                        if (Objects.equals(voiceController.mediaOwner, owner) && Objects.equals(voiceController.mediaId, id)) {
                            MediaPlayer positionPlayer = voiceController.mediaPlayer;
                            if (positionPlayer != null) {
                                position = positionPlayer.getCurrentPosition();
                            }
                        }
                        result.success(Integer.valueOf(position));
                        return;
                    case "startCapture":
                        if (owner.length() == 0 || id.length() == 0) {
                            result.error("voice_failed", "Invalid capture request.", null);
                            return;
                        }
                        // All playback stops with ambient audio resumed before the capture owner,
                        // item and locale are recorded.
                        voiceController.stopAllPlayback(true);
                        voiceController.ownerId = owner;
                        voiceController.itemId = id;
                        String locale = (String) methodCall.argument("locale");
                        // short language codes become recognizer locales; other values pass through
                        if (locale == null) {
                            // Example: no locale gives zh-CN, ja gives ja-JP, and an already full
                            // value such as fr-FR is kept as given.
                            locale = "zh-CN";
                        } else {
                            switch (locale) {
                                case "zh-Hans":
                                    locale = "zh-CN";
                                    break;
                                case "zh-Hant":
                                    locale = "zh-TW";
                                    break;
                                case "ja":
                                    locale = "ja-JP";
                                    break;
                                case "en":
                                    locale = "en-US";
                                    break;
                                default:
                                    break;
                            }
                        }
                        voiceController.language = locale;
                        voiceController.partialText = "";
                        voiceController.stopRequested = false;
                        // Success is returned before the permission check; when the permission is
                        // missing, a request is made and listening is not started in this call.
                        result.success(null);
                        if (ContextCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                            // 53402 is the request code that the permission result will carry back
                            // to the activity.
                            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.RECORD_AUDIO"}, 53402);
                            return;
                        }
                        voiceController.startListening();
                        return;
                    case "holdPlayback":
                        if (owner.length() == 0 || id.length() == 0) {
                            result.error("voice_failed", "Invalid owner.", null);
                            return;
                        }
                        // The same owner only releases its player; a different owner stops all
                        // playback without resuming ambient audio.
                        if (Objects.equals(voiceController.mediaOwner, owner)) {
                            MediaPlayer mediaPlayer4 = voiceController.mediaPlayer;
                            if (mediaPlayer4 != null) {
                                mediaPlayer4.release();
                            }
                            voiceController.mediaPlayer = null;
                        } else {
                            voiceController.stopAllPlayback(false);
                        }
                        voiceController.mediaOwner = owner;
                        voiceController.mediaId = id;
                        voiceController.mediaReady = true;
                        voiceController.mediaStarted = false;
                        // A focus failure is reported as an event, but the call itself still
                        // succeeds.
                        if (!voiceController.requestAudioFocus()) {
                            voiceController.reportPlaybackError("voice_audio_busy");
                        }
                        result.success(null);
                        return;
                    case "resumeSpeech":
                        // Resumes only a paused clip of the current owner and id, clearing
                        // mediaStarted before the player starts; a focus failure leaves it paused
                        // and reports voice_audio_busy.
                        if (Objects.equals(voiceController.mediaOwner, owner) && Objects.equals(voiceController.mediaId, id) && voiceController.mediaStarted) {
                            if (voiceController.requestAudioFocus()) {
                                voiceController.mediaStarted = false;
                                MediaPlayer mediaPlayer5 = voiceController.mediaPlayer;
                                if (mediaPlayer5 != null) {
                                    mediaPlayer5.start();
                                }
                                VoiceController.sendEvent(voiceController, "speaking", owner, id, null, null, null, 56);
                            } else {
                                voiceController.reportPlaybackError("voice_audio_busy");
                            }
                        }
                        result.success(null);
                        return;
                    case "setScreenAwake":
                        // An empty owner is ignored; enabled is true only when the argument is
                        // exactly Boolean true.
                        if (owner.length() > 0) {
                            if (Objects.equals(methodCall.argument("enabled"), Boolean.TRUE)) {
                                enabled = true;
                            }
                            voiceController.setScreenKeepAwake(owner, enabled);
                        }
                        result.success(null);
                        return;
                    case "cancelCapture":
                        if (Objects.equals(voiceController.ownerId, owner) && Objects.equals(voiceController.itemId, id)) {
                            voiceController.cancel();
                        }
                        result.success(null);
                        return;
                    case "setVoiceProfile":
                        String profileName = (String) methodCall.argument("profile");
                        // Only the five listed names are saved; any other value, including null,
                        // is ignored while the call still succeeds.
                        if (CollectionsKt.contains(CollectionsKt.listOf(new String[]{"mingche", "heguang", "songfeng", "qingyin", "tinglan"}), profileName)) {
                            activity.getSharedPreferences("dune-chan-voice", 0).edit().putString("profile", profileName).apply();
                        }
                        result.success(null);
                        return;
                    default:
                        result.notImplemented();
                        return;
                }
            case 11:
                MusicDownloader musicDownloader = (MusicDownloader) captured;
                Objects.requireNonNull(methodCall, "call");
                // The DispatchTask receives the call, the downloader and the result and runs on
                // the shared executor, so the result is answered from there rather than here.
                MusicDownloader.executor.execute(new DispatchTask(methodCall, musicDownloader, result, 0));
                return;
            case 12:
                MusicCreditChannel creditChannel = (MusicCreditChannel) captured;
                Objects.requireNonNull(methodCall, "call");
                if (!methodCall.method.equals("open")) {
                    result.notImplemented();
                    return;
                }
                try {
                    // Only one dialog may be open: an existing dialog throws, and the catch turns
                    // that into MUSIC_SOURCE_UNAVAILABLE. A missing credit map or any failure
                    // while parsing it or opening the dialog is turned into the same error.
                    if (((WebViewDialog) creditChannel.dialog) != null) {
                        throw new IllegalStateException("Check failed.");
                    }
                    Object credit = methodCall.argument("credit");
                    Objects.requireNonNull(credit);
                    JSONObject creditJson = new JSONObject((Map) credit);
                    String trackId = PixabayAudioUrls.parseTrackId(creditJson);
                    // The language defaults to zh and license to false when absent.
                    String language = (String) methodCall.argument("language");
                    if (language == null) {
                        language = "zh";
                    }
                    Boolean license = (Boolean) methodCall.argument("license");
                    creditChannel.openDialog(creditJson, trackId, language, license != null ? license.booleanValue() : false, result);
                    return;
                } catch (Exception e2) {
                    result.error("MUSIC_SOURCE_UNAVAILABLE", null, null);
                    return;
                }
            default:
                ((PracticeAudioController) captured).handleMethodCall(methodCall, result);
                return;
        }
    }

    // Throws the given exception unchecked, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception is thrown as is;
        // the RuntimeException return type lets callers write throw rethrow(e) to end control
        // flow.
        throw (T) thrown;
    }
}
