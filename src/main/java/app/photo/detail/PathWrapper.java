/*
 * Takes a path in its constructor but keeps no state from it.
 */
package app.photo.detail;

public class PathWrapper{
    public PathWrapper(String path) {
    }


}
