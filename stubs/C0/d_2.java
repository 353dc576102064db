// Stand-in for an absent library's callback reached by MultiplexHandler kinds 4 and 5: only what MultiplexHandler calls.
package C0;

public interface d_2 {
    void a(Object value);
}
