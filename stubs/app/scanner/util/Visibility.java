// Stand-in for ML Kit's protobuf int encoding (packed name): only what the field encoders use.
package app.scanner.util;

public enum Visibility {
    DEFAULT
}
