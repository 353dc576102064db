// Stand-in for a camera result listener: DispatchTask's last branch passes it on.
package listeners;

public interface ResultListener {
}
