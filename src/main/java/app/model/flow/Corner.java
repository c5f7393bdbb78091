/*
 * Four rectangle corners; declaration order fixes ordinals, BOTTOM_RIGHT 0 through TOP_RIGHT 3.
 */
package app.model.flow;

public enum Corner {
    BOTTOM_RIGHT,
    BOTTOM_LEFT,
    TOP_LEFT,
    TOP_RIGHT
}
