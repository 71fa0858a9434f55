/*
 * Supplies the string and file helpers the writer classes share: UTF-8 Base64 encoding both ways,
 * a byte scrambler applied to file ids and to the serialized document, extraction of the path
 * inside an [image], [word] or [excel] tag, and copying a server file to a randomly named temp
 * file. Cell and DataRegion call extractTagContent, copyToTempFile and scramble in that order when
 * a value names a disk file.
 */
package com.dradavan.aceoffix.wordwriter;

import java.nio.charset.StandardCharsets;
import org.apache.commons.codec.binary.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.security.SecureRandom;
import java.time.Instant;

final class WordWriterUtil
{
//Base64 encode
	static String toBase64(String strText)
	{
		try
		{
			// Any failure, including a null argument, yields an empty string rather than an
			// exception.
			String retString = Base64.encodeBase64String(strText.getBytes("UTF-8"));

			return retString;
		}
		catch (Exception e)
		{
			return "";
		}
	}

//Base64 decode
	static String fromBase64(String strText)
	{
		try
		{
			// Any exception raised while decoding also yields an empty string.
			byte[] decoded = Base64.decodeBase64(strText);
			String newStr = new String(decoded, 0, decoded.length, "UTF-8");
		
			return newStr;
		}
		catch (Exception e)
		{
			return "";
		}
	}

//ScrambleStr - Pack the string to scramble characters
	static String scramble(String fileParams)
	{
		// Scrambles the UTF-8 bytes. Odd positions drop by 2, while even positions drop by
		// 3 and are XORed with 0x49, e.g. 0x66 at index 0 becomes 0x2A. The bytes are then Base64
		// encoded.
		byte[] bParams;
		bParams = fileParams.getBytes(StandardCharsets.UTF_8);

		byte[] scramble = new byte[bParams.length];
		// Parity is taken over byte positions, so the bytes of a multi-byte UTF-8 character can be
		// treated both ways; the byte cast wraps results that fall outside the byte range.
		for (int i=0; i < bParams.length; i++)
		{
			if (i % 2 != 0)
				scramble[i] = (byte)(bParams[i] - 2);
			else
				scramble[i] = (byte)((bParams[i] - 3) ^ 0x49);
		}

		return Base64.encodeBase64String(scramble);
	}
	
	static String extractTagContent(String strValue)
	{
		String fileStr = "";
		String strTemp = strValue;
		String strValueLowCase = strTemp.toLowerCase();

		// Opening tags are matched case-insensitively at index 0 only; the content is cut from the
		// original string, so its case is kept.
		if (strValueLowCase.indexOf("[image]") == 0 || strValueLowCase.indexOf("[image ") == 0)
		{
			// The closing tag must start after index 7, so [image][/image] returns empty; the
			// first closing tag found ends the content and any text after it is ignored.
			if (strValueLowCase.indexOf("[/image]") > 7)
			{
				// Content starts after the first ] from index 6, which also skips attributes: in
				// [image w=1]a.png[/image] that ] is at 10, so the result is a.png.
				int fileBegin = strValueLowCase.indexOf(']', 6) + 1;
				int fileEnd = strValueLowCase.indexOf("[/image]");
				fileStr = strValue.substring(fileBegin, fileEnd);
			}
		}
		else if (strValueLowCase.indexOf("[word]") == 0)
		{
			if (strValueLowCase.indexOf("[/word]") > 6)
			{
				int fileBegin = 6;
				int fileEnd = strValueLowCase.indexOf("[/word]");
				fileStr = strValue.substring(fileBegin, fileEnd);
			}
		}
		else if (strValueLowCase.indexOf("[excel]") == 0)
		{
			if (strValueLowCase.indexOf("[/excel]") > 7)
			{
				int fileBegin = 7;
				int fileEnd = strValueLowCase.indexOf("[/excel]");
				fileStr = strValue.substring(fileBegin, fileEnd);
			}
		}

		return fileStr;
	}

	static String copyToTempFile(String diskDoc) throws IOException
	{
		String fileName;
		String srcFilePath = diskDoc;
		// Only this one directory level is created; if it cannot be, listFiles returns null,
		// cleanup is skipped and the copy below fails.
		String diskDirName = System.getProperty("java.io.tmpdir") + File.separator + "~acetemp";

		File dirObj = new File(diskDirName);
		if (!dirObj.exists())
			dirObj.mkdir();

		//Remove temp files older than two days
		File[] filesObjs = dirObj.listFiles();
		if(filesObjs != null) 
		{
		    // 172800 seconds is 48 hours; every entry of the directory older than that is deleted
		    // on each call.
		    Instant minusInstant = Instant.now().minusSeconds(172800);
			for(File file:filesObjs) 
			{
			    FileTime lastModifiedTime = FileTime.fromMillis(file.lastModified());
			    Instant fileInstant = lastModifiedTime.toInstant();

			    if (fileInstant.isBefore(minusInstant))
			    	file.delete();
			}
		}

		int count = 8; // length of string need to generate
        String ALPHA_NUMERIC_STRING = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder builder = new StringBuilder(count);

        for (int i = 0; i < count; i++) {
            int character = random.nextInt(ALPHA_NUMERIC_STRING.length());
            builder.append(ALPHA_NUMERIC_STRING.charAt(character));
        }
        
        // Eight characters drawn from 62 symbols; Files.copy without a replace option throws if
        // that name already exists, and also if the source is missing.
        fileName = "~pos" + builder.toString() + ".tmp";

		File destToFile = new File(diskDirName, fileName);
		Files.copy(Paths.get(srcFilePath), destToFile.toPath());

		// Only the bare file name is returned, which callers put into their file= parameter.
		return destToFile.getName();
	}
}
