/*
 * Holds one integer resource identifier as a compile-time constant.
 */
package app.resource;

public final class ResourceId {

    public static final int resourceId = 2130969125;
}
