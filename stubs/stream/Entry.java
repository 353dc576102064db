// Stand-in for a stream entry of an absent library: only what DispatchTask kind 17 calls.
package stream;

public interface Entry {
    Object payload();

    int index();
}
