// Stand-in for the in_app_purchase plugin's user-choice product message: only what MultiplexHandler calls.
package L4;

public final class T_2 {
    public T_2(String id, String offerToken, D_2 type) {
    }
}
