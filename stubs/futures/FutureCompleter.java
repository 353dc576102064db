// Stand-in for a future's completer: only what DispatchTask kinds 8 and 10 call.
package futures;

public interface FutureCompleter {
    boolean set(Object value);

    boolean setFailure(Throwable error);
}
