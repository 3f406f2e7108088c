/*
 * Marks a class that supplies device and app identifiers.
 */
package obritro;

public interface IdSource {
}
