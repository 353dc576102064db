// Stand-in for Play's task failure listener.
package E3;

public interface f_2 {
    void onFailure(Exception exception);
}
