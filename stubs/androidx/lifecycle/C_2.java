// Stand-in for a packed AndroidX Lifecycle observer (packed name): DispatchTask kind 5 subscribes it.
package androidx.lifecycle;

public interface C_2 {
}
