/*
 * An empty final class with no fields, methods or declared constructors.
 */
package obritro;

public final class ReservedHolderA {
}
