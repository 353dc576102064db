// Stand-in for an immutable-list builder of an absent library: only what DispatchTask kind 12 calls.
package collect;

import java.util.ArrayList;

public class ListBuilder {
    private final ArrayList<Object> items = new ArrayList<>();

    public FixedList build() {
        return FixedList.copyOf(items);
    }
}
