/*
 * Declares a final class with an empty body and no behaviour.
 */
package obritro;

public final class ReservedHolderK {
}
