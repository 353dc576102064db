// Stand-in for the sign-in plugin's error codes: only what MultiplexHandler calls.
package J4;

public enum c_2 {
    AUTHORIZE_FAILURE
}
