// Stand-in for a stream connector of an absent library: only what DispatchTask kind 17 reads.
package stream;

public class Connector {
    public static class Owner {
        public Object state;
    }

    public Owner owner;
}
