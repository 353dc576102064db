// Stand-in for ML Kit's protobuf field annotation type: only what the field encoders use.
package app.scanner.util;

public interface ProtoField {
}
