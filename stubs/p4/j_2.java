// Stand-in for a key-event response holder: only what MultiplexHandler calls.
package p4;

public final class j_2 {
    /** The callback told whether the event was handled. */
    public Object Y;
}
