// Stand-in for the in_app_purchase plugin's user-choice details message: only what MultiplexHandler calls.
package L4;

import java.util.List;

public final class S_2 {
    public S_2(String originalExternalTransactionId, String externalTransactionToken, List products) {
    }
}
