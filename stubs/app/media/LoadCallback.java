// Stand-in for emoji2's metadata loader callback: only what DispatchTask kind 3 calls.
package app.media;

public interface LoadCallback {
    void onFailed(Throwable error);
}
