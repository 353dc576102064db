// Stand-in for Firebase transport's target context: only what DispatchTask kind 6 reads.
package transport;

public class TransportTarget {
    public String backendName;
}
