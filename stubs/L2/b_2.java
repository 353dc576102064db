// Stand-in for Firebase transport's backend response: only what MultiplexHandler calls.
package L2;

import java.net.URL;

public final class b_2 {
    public b_2(int status, URL redirect, long nextRequestMillis) {
    }
}
