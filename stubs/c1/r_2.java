// Stand-in for an absent library's internal: only the executor MediaActionReceiver kind 2 runs its work on.
package c1;

import java.util.concurrent.Executor;

public class r_2 {
    public Executor a;
}
