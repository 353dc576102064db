// Stand-in for Play's update component holder: the one shared component.
package app.update;

import app.component.Component;

public final class UpdateManagerRegistry {
    public static Component component;
}
