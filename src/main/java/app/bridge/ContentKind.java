/*
 * Five content categories: music, image, content package, identity and verification document.
 */
package app.bridge;

public enum ContentKind {
	MUSIC, IMAGE, CONTENT_PACKAGE, IDENTITY, VERIFICATION_DOCUMENT
}
