// Stand-in for Firebase encoders' protobuf field annotation (packed name): only what the ConfigEncoders use.
package app.media;

public interface FieldTag {
}
