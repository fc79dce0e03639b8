package cache;

/**
 * Type of the image caches in imagecache.
 */
public interface ImageCache {
}
