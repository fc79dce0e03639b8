package imagecache;

import java.io.File;

import naming.FileNameGenerator;

/**
 * Concrete disk cache.
 */
public class DiskCache extends BaseDiskCache 
{
	/**
	 * @param cacheDir        Directory for file caching, must not be null
	 * @param reserveCacheDir Null-ok; reserve directory for file caching
	 * @param fileNameGenerator must not be null
	 */
	public DiskCache(File cacheDir, File reserveCacheDir,
			FileNameGenerator fileNameGenerator) 
	{
		// Argument checks happen in BaseDiskCache; reserveCacheDir may be null there.
		super(cacheDir, reserveCacheDir, fileNameGenerator);
	}
}
