// Stand-in for Play services' task failure listener (invented name).
package app.listeners;

public interface FailureListener {
    void onFailure(Exception exception);
}
