/*
 * Fixed integer identifier for one layout resource.
 */
package app.resources;

public final class LayoutRes {
    public static final int layoutId = 2131493056;
}
