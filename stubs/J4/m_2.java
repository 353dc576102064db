// Stand-in for the sign-in / billing plugins' result callback: only what MultiplexHandler calls.
package J4;

public interface m_2 {
}
