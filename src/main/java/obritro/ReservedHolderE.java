/*
 * An empty final class; it defines no state and no operations.
 */
package obritro;

public final class ReservedHolderE {
}
