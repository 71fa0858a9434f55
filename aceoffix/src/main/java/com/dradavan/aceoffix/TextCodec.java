package com.dradavan.aceoffix;

import java.io.IOException;
import java.io.UncheckedIOException;

import com.dradavan.aceoffix.excel.DataCodec;

/**
 * The encodings the page controls put into their state: free text, the scrambled Base64 that the
 * client control and the aceserver.Server ids use, and server disk files handed to Server.
 */
final class TextCodec {

	private TextCodec() {
	}

	/** Free text inside the control's XML: Base64 of its UTF-8 bytes. */
	static String encodeBase64(String text) {
		return DataCodec.encodeBase64(text);
	}

	/** The scrambled Base64 of the control's state and of the ids that Server decodes. */
	static String encodeScrambled(String text) {
		return DataCodec.encodeScrambled(text);
	}

	/** The extension of a file name from its last dot, the dot included; "" without a dot. */
	static String getExtension(String fileName) {
		int i = fileName.lastIndexOf('.');
		return (i >= 0) ? fileName.substring(i) : "";
	}

	/**
	 * Copies a server disk file into ~acetemp, the only folder whose files Server's opendiskdoc
	 * serves, and returns the name of the copy.
	 */
	static String copyToTempFile(String diskPath) {
		try {
			return DataCodec.copyToTempFile(diskPath);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
