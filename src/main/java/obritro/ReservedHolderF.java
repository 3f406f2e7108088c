/*
 * Declares a final class with nothing inside it, neither fields nor methods.
 */
package obritro;

public final class ReservedHolderF {
}
