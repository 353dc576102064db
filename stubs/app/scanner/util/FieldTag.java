// Stand-in for ML Kit's protobuf field annotation value: only what the field encoders call.
package app.scanner.util;

public final class FieldTag implements ProtoField {
    public FieldTag(int tag, Visibility visibility) {
    }
}
