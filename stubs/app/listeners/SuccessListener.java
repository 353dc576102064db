// Stand-in for Play services' task success listener (invented name).
package app.listeners;

public interface SuccessListener {
    void onSuccess(Object result);
}
