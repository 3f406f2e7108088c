/*
 * Declares an empty final class carrying no fields or methods.
 */
package obritro;

public final class ReservedHolderC {
}
