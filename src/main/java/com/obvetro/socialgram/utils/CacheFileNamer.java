/*
 * Names offline image cache files by hashing each image URL with CryptoUtil.
 */
package com.obvetro.socialgram.utils;

/**
 * 离线图片命名规则
 */
class CacheFileNamer implements com.imageloader.cache.DiskCache.FileNameGenerator {

	@Override
	public String generate(String url) {
		return CryptoUtil.hash(url);
	}
}
