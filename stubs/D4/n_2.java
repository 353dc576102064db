// Stand-in for the in_app_purchase plugin's message codec: only what MultiplexHandler calls.
package D4;

public interface n_2 {
}
