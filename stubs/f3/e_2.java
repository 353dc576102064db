// Stand-in for Play services' GmsLogger: only what RemoteModelLogging calls.
package f3;

public final class e_2 {
    public e_2(String tag, String prefix) {
    }
}
