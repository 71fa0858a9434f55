package com.dradavan.aceoffix.excelwriter;

import java.nio.charset.StandardCharsets;
import org.apache.commons.codec.binary.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.Random;

/**
 * Helpers for Base64 encoding, tag parsing and temporary file copies
 */
final class WorkbookUtils {

	/**
	 * @param str - String to be encoded to a Base64 string
	 * @return - Encoded Base64 string
	 */
	static String encodeBase64(String str) {
		try {
			// Any failure, including null input, returns an empty string instead of throwing.
			return Base64.encodeBase64String(str.getBytes("UTF-8"));
		} catch(Exception ex) {
			return "";
		}
	}

	/**
	 * @param str - Base64 encoded string
	 * @return - decoded locale string
	 */
	static String decodeBase64(String str) {
		try {
			// Undecodable input returns "", which extractTagContent treats as carrying no tag.
			byte [] buffer = Base64.decodeBase64(str);
			return new String(buffer, 0, buffer.length, "UTF-8");
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * @param str - View state text to be scrambled
	 * @return - Scrambled bytes as a Base64 string
	 */
	static String encodeViewState(String str) {
		byte [] buffer = str.getBytes(StandardCharsets.UTF_8);
		byte [] temp = new byte[buffer.length];
		for (int i = 0; i < buffer.length; i++) {
			// Odd positions drop by 2; even positions drop by 3 and are then XORed with 0x49, all
			// modulo 256. For example, 'A' (65) at index 0 becomes 62 ^ 73 = 119, and at index 1
			// becomes 63.
			if (i % 2 != 0) {
				temp[i] = (byte)(buffer[i] - 2);
			} else {
				temp[i] = (byte)((buffer[i] - 3) ^ 0x49);
			}
		}
		return Base64.encodeBase64String(temp);
	}

	/**
	 * @param formattedTag - Full formatted tag to extract content from - Ex : [word]doc/file.doc[/word]
	 * @return - The extracted contents - Ex : doc/file.doc (excluding tags of course, just text)
	 */
	static String extractTagContent(String formattedTag) {
		String tagContent = "";
		String formattedTagLowercase = formattedTag.toLowerCase();
		// Tags are matched case-insensitively, but content keeps its case. The opening [image may
		// carry attributes, so content starts after the first ']' found from index 6.
		if (((formattedTagLowercase.indexOf("[image]") == 0) || (formattedTagLowercase.indexOf("[image ") == 0)) && (formattedTagLowercase.indexOf("[/image]") > 7)) {
			tagContent = formattedTag.substring(formattedTagLowercase.indexOf(']', 6)+1, formattedTagLowercase.indexOf("[/image]"));
		} else if (formattedTagLowercase.indexOf("[word]") == 0	&& formattedTagLowercase.indexOf("[/word]") > 6) {
			// [word] and [excel] take no attributes, so their fixed lengths of 6 and 7 are
			// skipped. For example, "[word]a.doc[/word]" gives "a.doc".
			tagContent = formattedTag.substring(6, formattedTagLowercase.indexOf("[/word]"));
		} else if (formattedTagLowercase.indexOf("[excel]") == 0 && formattedTagLowercase.indexOf("[/excel]") > 7) {
			tagContent = formattedTag.substring(7, formattedTagLowercase.indexOf("[/excel]"));
		}
		return tagContent;
	}

	/**
	 * @param tagContent - Content of a media tag
	 * @return - The name of a temporary file containing a copy of the content
	 */
	static String copyToTempFile(String filePath) throws IOException {
		// Create temporary directory
		String tempDirPath = System.getProperty("java.io.tmpdir") + File.separator + "~acetemp";
		File tempDir = new File(tempDirPath);
		if (!tempDir.exists()) {
			// If the directory cannot be created, the FileOutputStream below throws.
			tempDir.mkdir();
		}

		// Look for files older than 48 hours and delete them
		File[] tempFiles = tempDir.listFiles();
		if (tempFiles != null) {
			// On every call, files untouched for 48 hours (172800 seconds) are deleted before the
			// new copy is made.
			Instant cutoff = Instant.now().minusSeconds (48 * 60 * 60);
			for (File file : tempFiles) {
				// A file removed after listing reads as time 0, and its delete does nothing.
				FileTime fileTime = FileTime.fromMillis(file.lastModified());
				if (fileTime.toInstant().isBefore(cutoff)) {
					file.delete();
				}
			}
		}

		// Create a random file name
		String tempFileName = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		int stringLength = 8;
		// There are 62^8 possible names; an existing file with the same name is overwritten.
		Random random = new Random();
		StringBuilder stringBuilder = new StringBuilder(stringLength);
		for (int index = 0; index < stringLength; index++) {
			int randomNum = random.nextInt(tempFileName.length());
			stringBuilder.append(tempFileName.charAt(randomNum));
		}

		// Copy the media content to a temporary file
		tempFileName = "~pos" + stringBuilder.toString() + ".tmp";
		File tempFile = new File(tempDirPath, tempFileName);
		try (FileOutputStream out = new FileOutputStream(tempFile)) {
			Files.copy(Paths.get(filePath), out);
		}
		// Only the bare name is returned; callers must join it with the ~acetemp directory.
		return tempFile.getName();
	}

}
