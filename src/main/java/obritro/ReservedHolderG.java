/*
 * A final class whose body is empty, so it adds no behaviour.
 */
package obritro;

public final class ReservedHolderG {
}
