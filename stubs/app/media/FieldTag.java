// Stand-in for Firebase encoders' protobuf field annotation: only what the ConfigEncoders use.
package app.media;

public interface FieldTag {
}
