/*
 * Fixed integer identifiers for the title and subtitle views.
 */
package app.resources;

public final class IdRes {
    public static final int titleId = 2131297184;
    public static final int subtitleId = 2131297185;
}
