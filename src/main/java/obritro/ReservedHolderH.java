/*
 * Declares a final class that contains no members at all.
 */
package obritro;

public final class ReservedHolderH {
}
