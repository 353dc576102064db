// Stand-in for an absent library's callback reached by MultiplexHandler kind 9: only what MultiplexHandler calls.
package G0;

public interface a_2 {
    void a(Object value);
}
