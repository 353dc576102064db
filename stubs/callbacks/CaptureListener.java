// Stand-in for a camera capture library's listener: DispatchTask kind 18 passes it on.
package callbacks;

public interface CaptureListener {
}
