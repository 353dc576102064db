// Stand-in for an absent library's session type: StateListener only names it.
package session;

public class Session {
}
