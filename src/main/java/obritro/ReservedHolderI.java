/*
 * An empty final class with no declared state or methods.
 */
package obritro;

public final class ReservedHolderI {
}
