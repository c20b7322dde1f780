package com.pelmedex.imageloader.cache.disc.naming;

/**
 * Names a cached file by the MD5 of its URI, as the image loader library does.
 */
public class Md5FileNameGenerator implements FileNameGenerator {

	private final com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator generator = new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator();

	@Override
	public String generate(String imageUri) {
		return generator.generate(imageUri);
	}
}
