/*
 * Empty interface with no members, so implementing it adds no behavior.
 */
package app.detail;

public interface Marker {
    ;
}
