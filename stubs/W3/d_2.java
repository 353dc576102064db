// Stand-in for Firebase encoders' JSON encoder config: only what MultiplexHandler calls.
package W3;

public final class d_2 {
    public Object X;
    public Object Y;
    public Object Z;
    public Object f0;
}
