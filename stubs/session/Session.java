// Stand-in for an absent library's session type (packed name): StateListener only names it.
package session;

public class Session {
}
