// Stand-in for the in_app_purchase plugin's product type: only what MultiplexHandler calls.
package L4;

public enum D_2 {
    INAPP,
    SUBS
}
