package com.pelmedex.imageloader.cache.disc.naming;

public interface FileNameGenerator {

	String generate(String imageUri);
}
