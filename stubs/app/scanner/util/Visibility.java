// Stand-in for ML Kit's protobuf int encoding: only what the field encoders use.
package app.scanner.util;

public enum Visibility {
    DEFAULT
}
