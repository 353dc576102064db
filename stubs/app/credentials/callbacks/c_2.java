// Stand-in for an AndroidX credentials callback (packed name): only what MultiplexHandler calls.
package app.credentials.callbacks;

public interface c_2 {
}
