/*
 * Declares an abstract class with no members of any kind.
 */
package app.media;

public abstract class UnusedPlaceholder {
}
