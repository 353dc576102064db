// Stand-in for a plugin's pending-call holder: only the result ResultDispatcher kinds 1 and 4 answer.
package c4;

import io.flutter.plugin.common.MethodChannel;

public class j_2 {
    public MethodChannel.Result b;
}
