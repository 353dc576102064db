// Stand-in for Play's update manager type: the manager itself is H3.e_2.
package app.update;

public interface UpdateManager {
}
