// Stand-in for ML Kit's protobuf field annotation value (packed name): only what the field encoders call.
package app.scanner.util;

public final class FieldTag implements ProtoField {
    public final int tag;
    public final Visibility visibility;

    public FieldTag(int tag, Visibility visibility) {
        this.tag = tag;
        this.visibility = visibility;
    }
}
