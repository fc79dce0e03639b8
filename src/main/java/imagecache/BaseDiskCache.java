/*
 * Base for disk-backed ImageCache classes. Its constructor only rejects a null cache directory or
 * a null file-name generator. It accepts a null reserve directory and keeps none of its arguments.
 */
package imagecache;

import android.graphics.Bitmap;

import java.io.File;

import cache.ImageCache;
import naming.FileNameGenerator;

/**
 * Base class for disk caches; validates the constructor arguments.
 */
public abstract class BaseDiskCache implements ImageCache 
{
	/**
	 * Default compress format.
	 */
	public static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;

	public BaseDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) 
	{
		if (cacheDir == null) 
		{
			throw new IllegalArgumentException("cacheDir argument must be not null");
		}
		if (fileNameGenerator == null) 
		{
			throw new IllegalArgumentException("fileNameGenerator argument must be not null");
		}
	}

}
