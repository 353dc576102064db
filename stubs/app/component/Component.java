// Stand-in for Play's update component: supplies the update manager through its provider.
package app.component;

import app.provider.ManagerProvider;
import app.update.ContextModule;

public final class Component {
    public final ManagerProvider provider;

    public Component(ContextModule module) {
        this.provider = new ManagerProvider(module);
    }
}
