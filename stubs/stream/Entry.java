// Stand-in for a stream entry of an absent library (packed name): only what DispatchTask kind 17 calls.
package stream;

public interface Entry {
    Object payload();

    int index();
}
