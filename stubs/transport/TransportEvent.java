// Stand-in for Firebase transport's event: DispatchTask kind 6 passes it on.
package transport;

public class TransportEvent {
}
