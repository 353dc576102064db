// Stand-in for an AndroidX Lifecycle observer: DispatchTask kind 5 subscribes it.
package androidx.lifecycle;

public interface C_2 {
}
