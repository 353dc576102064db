// Stand-in for Play's task success listener.
package E3;

public interface g_2<T> {
    void a(T result);
}
