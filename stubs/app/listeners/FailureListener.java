// Stand-in for Play services' task failure listener: the same listener as E3.f_2, so a Play task takes it.
package app.listeners;

public interface FailureListener extends E3.f_2 {
    void onFailure(Exception exception);
}
