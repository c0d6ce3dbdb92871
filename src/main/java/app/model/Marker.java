/*
 * Has no fields or methods; only the implicit no-argument constructor exists.
 */
package app.model;

public class Marker {
}
