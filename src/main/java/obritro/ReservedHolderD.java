/*
 * A final class with an empty body and no members of its own.
 */
package obritro;

public final class ReservedHolderD {
}
