// Stand-in for kotlin.Result's box (not constructible from Java): only what TaskResultUtils calls.
package results;

public final class Results {
    public final Object value;

    public Results(Object value) {
        this.value = value;
    }
}
