/*
 * A final class whose body declares nothing, neither fields nor methods.
 */
package obritro;

public final class ReservedHolderJ {
}
