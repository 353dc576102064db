// Stand-in for the sign-in / billing plugins' result callback (packed name): only what MultiplexHandler calls.
package J4;

public interface m_2 {
}
