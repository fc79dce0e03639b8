package naming;

/**
 * Names the files of a disk cache (imagecache.BaseDiskCache).
 */
public interface FileNameGenerator {
}
