// Stand-in for Firebase transport's log batch: only what MultiplexHandler calls.
package M2;

public final class j_2 {
}
