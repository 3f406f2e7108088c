/*
 * A final class that declares no members, so it holds no state or behaviour.
 */
package obritro;

public final class ReservedHolderB {
}
