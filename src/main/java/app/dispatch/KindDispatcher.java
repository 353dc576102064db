/*
 * Hands out processing stages and transforms inputs, picking its behaviour by the integer kind
 * fixed at construction. pipelines() and apply() switch on kind, while accept() and onRelease()
 * behave the same for every kind. For kinds 6 and 17, apply() maps each upstream element through a
 * new kind-19 instance, which unwraps Holder values.
 */
package app.dispatch;

import callback.Callback;

import config.Defaults;
import config.Options;

import data.Holder;

import event.Event;

import fallback.Noop;

import org.webrtc.EglThread;

import pipeline.Pipeline;
import pipeline.Provider;

import source.Source;

import stages.Buffer2;
import stages.Decoder;
import stages.Encoder;
import stages.Filter;
import stages.Mapper;
import stages.Scaler;

import stream.Stream;

import timing.Clock;
import timing.Sink;

import track.Frame;
import track.Track;

import util.Executor2;
import util.MediaList;
import util.Observables;
import util.Scheduler;

public final class KindDispatcher
        implements Source, Provider, EglThread.ReleaseMonitor, Callback, Sink {

    /**
     * A kind can mean different things per method: 1 builds a Filter in pipelines() but falls to
     * the Options default in apply().
     */
    public final int kind;

    public KindDispatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public Pipeline[] pipelines() {
        // Each call builds new one-stage arrays; any kind outside 1–5, including 0 and negatives,
        // gets a Noop.
        switch (kind) {
            case 1:
                return new Pipeline[]{
                        new Filter()};
            case 2:
                return new Pipeline[]{
                        new Mapper()};
            case 3:
                return new Pipeline[]{
                        new Buffer2(0)};
            case 4:
                return new Pipeline[]{
                        new Decoder()};
            case 5:
                {
                    // Kind 5 wires an Encoder with a clock starting at 0 and a Scaler on the
                    // default executor.
                    Clock clock = new Clock(0L);
                    Scheduler scheduler = MediaList.DEFAULT_SCHEDULER;
                    Scaler scaler = new Scaler(0, Executor2.DEFAULT);
                    return new Pipeline[]{
                            new Encoder(
                                    1, 1,
                                    Defaults.PRESET,
                                    clock,
                                    scaler)};
                }
            default:
                return new Pipeline[]{
                        new Noop()};
        }
    }

    @Override
    public void accept(Object input) {
        Frame frame =
                (Frame) input;
        // Calling getClass() throws NullPointerException when data is null; a non-Frame input
        // fails earlier with ClassCastException.
        frame.data.getClass();
    }

    @Override
    public Object apply(Object input) {
        // Each case casts input to the type it expects, so a mismatched input throws
        // ClassCastException.
        switch (kind) {
            case 0:
                Event e0 =
                        (Event) input;
                return MediaList.wrap(
                        e0.payload);
            case 6:
                Stream s6 =
                        (Stream) input;
                s6.reset();
                return MediaList.toList(
                        Observables.map(s6.source.upstream, new KindDispatcher(19)));
            case 10:
                // Kind 10 ignores its input entirely, even null.
                return null;
            case 14:
                Event e14 =
                        (Event) input;
                return MediaList.wrap(
                        e14.payload);
            case 16:
                Pipeline pipe =
                        (Pipeline) input;
                return pipe.getClass().getSimpleName();
            case 17:
                Track track =
                        (Track) input;
                return MediaList.toList(
                        Observables.map(track.source().upstream, new KindDispatcher(19)));
            case 19:
                return ((Holder) input).value;
            case 20:
                return ((Options) input).label;
            default:
                // Every unlisted kind, including 1–5, reads the input as Options.
                return ((Options) input).value;
        }
    }

    @Override
    public boolean onRelease(EglThread detail) {
        return EglThread.b(detail);
    }
}
