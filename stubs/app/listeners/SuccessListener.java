// Stand-in for Play services' task success listener.
package app.listeners;

public interface SuccessListener {
    void onSuccess(Object result);
}
