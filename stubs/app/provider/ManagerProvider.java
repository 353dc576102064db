// Stand-in for Play's update manager provider: makes the one update manager (H3.e_2, the store stand-in) on first use.
package app.provider;

import app.update.ContextModule;

public final class ManagerProvider {
    public final ContextModule module;
    public H3.e_2 manager;

    public ManagerProvider(ContextModule module) {
        this.module = module;
    }

    public synchronized H3.e_2 provide() {
        if (manager == null) {
            manager = new H3.e_2(module.context);
        }
        return manager;
    }
}
