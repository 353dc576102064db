// Stand-in for emoji2's default font config factory: no font provider here, so create finds none.
package compat;

import android.content.Context;

import fontload.FontMetadataLoader;

public final class FontConfigFactory {
    public static final class Config {
        public FontMetadataLoader loader;
    }

    public static Config create(Context context) {
        return null;
    }
}
