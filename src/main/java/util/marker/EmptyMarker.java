/*
 * Declares a final class with no fields, methods or declared constructor.
 */
package util.marker;

public final class EmptyMarker {
}
