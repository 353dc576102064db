// Stand-in for the in_app_purchase plugin's billing translator: only what MultiplexHandler calls.
package A3;

import java.util.List;

public final class C2_2 {
    public static Object a(I2.h_2 billingResult) {
        return billingResult;
    }

    public static Object b(List list) {
        return list;
    }
}
