// Stand-in for a key-event channel reply: only what MultiplexHandler calls.
package D4;

public interface p {
    void f(Object reply);
}
