/*
 * Callbacks invoked with the Session being attached or detached.
 */
package app.listener;

import session.Session;

public interface StateListener {

    void onAttached(Session session);

    void onDetached(Session session);
}
