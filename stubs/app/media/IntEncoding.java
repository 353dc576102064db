// Stand-in for Firebase encoders' protobuf int encoding: only what the ConfigEncoders use.
package app.media;

public enum IntEncoding {
    DEFAULT
}
