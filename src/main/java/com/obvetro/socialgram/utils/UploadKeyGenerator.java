/*
 * Makes the recorder keys for MediaUploader; key "k" and file "/a/b" give "k_._b/a/".
 */
package com.obvetro.socialgram.utils;

import java.io.File;

class UploadKeyGenerator implements com.qiniu.android.storage.KeyGenerator {

	// 由上传键和反转后的文件路径拼成记录键
	@Override
	public String gen(String s, File file) {
		return s+"_._"+new StringBuffer(file.getAbsolutePath()).reverse();
	}

}
