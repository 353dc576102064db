// Stand-in for an AndroidX credentials callback: only what MultiplexHandler calls.
package app.credentials.callbacks;

public interface f_2 {
}
