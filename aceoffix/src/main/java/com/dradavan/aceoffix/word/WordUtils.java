/*
 * Static encoding and file helpers for the word package. encodeUtf8Base64 and decodeUtf8Base64
 * wrap names and values as Base64 of UTF-8 text. encodeScrambled and decodeScrambled add a
 * position-dependent byte shift around Base64 for whole payloads, and extractTaggedContent pulls
 * the path out of a tagged value. copyToTempFile stages a server file in a shared temp folder.
 */
package com.dradavan.aceoffix.word;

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

final class WordUtils {

  static String encodeUtf8Base64(String s) {
    try {
      // Any failure, such as a null input, yields an empty string instead of an exception.
      final String toBase64 = Base64.encodeBase64String(s.getBytes("UTF-8"));
      return (toBase64);

    } catch (Exception e) {
      return ("");
    }
  }

  static String decodeUtf8Base64(String s) {
    try {
      // Any decoding failure yields an empty string.
      byte[] fromBase64 = Base64.decodeBase64(s);
      String decodedString = new String(fromBase64, 0, fromBase64.length, "UTF-8");
      return (decodedString);

    } catch (Exception e) {
      return ("");
    }
  }

  static String encodeScrambled(String input) {
    byte[] bytesin = input.getBytes(StandardCharsets.UTF_8);
    byte[] bytesout = new byte[bytesin.length];

    // Even indexes subtract 3 and then XOR with 73, odd indexes subtract 2; arithmetic wraps
    // within a byte, and decodeScrambled undoes each step in reverse order.
    for (int i = 0; i < bytesin.length; i++) {
      if (i % 2 != 0) {
        bytesout[i] = (byte) (bytesin[i] - 2);
      } else {
        bytesout[i] = (byte) ((bytesin[i] - 3) ^ 73);
      }
    }

    String result = Base64.encodeBase64String(bytesout);
    return (result);
  }

  static String decodeScrambled(String s) {
    byte[] in;
    try {
      in = Base64.decodeBase64(s);

    } catch (Exception e) {
      return ("");
    }

    byte[] out = new byte[in.length];
    // E.g. the byte 65 encodes to 119 at index 0 and decodes as (119 XOR 73) + 3 = 65; at index 1
    // it encodes to 63 and decodes as 63 + 2 = 65.
    for (int i = 0; i < in.length; i++) {
      if (i % 2 != 0) {
        out[i] = (byte) (in[i] + 2);
      } else {
        out[i] = (byte) ((in[i] ^ 73) + 3);
      }
    }

    // Output is read as UTF-8, matching the encoding used by encodeScrambled.
    String result = new String(out, StandardCharsets.UTF_8);
    return (result);
  }

  static String extractTaggedContent(String tagValue) {
    String content = "";

    String lower = tagValue.toLowerCase();
    // Tag names match in any case but must start the value; e.g. [Image w=2]a.png[/image] takes
    // the text after the first ] found from index 6, giving a.png.
    if (lower.indexOf("[image]") == 0 || lower.indexOf("[image ") == 0) {
      if (lower.indexOf("[/image]") > 7) {
        content = tagValue.substring(lower.indexOf(']', 6) + 1, lower.indexOf("[/image]"));
      }
    } else if (lower.indexOf("[word]") == 0) {
      // For [word] and [excel] the body starts right after the fixed-length opening tag; without a
      // closing tag the result stays empty.
      if (lower.indexOf("[/word]") > 6) {
        content = tagValue.substring(6, lower.indexOf("[/word]"));
      }
    } else if (lower.indexOf("[excel]") == 0) {
      if (lower.indexOf("[/excel]") > 7) {
        content = tagValue.substring(7, lower.indexOf("[/excel]"));
      }
    }
    return (content);

  }

  static String copyToTempFile(String originalFilename) throws IOException {
    // Temp files live in an ~acetemp folder under java.io.tmpdir, which is created if absent.
    String tempDir = System.getProperty("java.io.tmpdir") + File.separator + "~acetemp";
    File folder = new File(tempDir);
    if (!folder.exists()) {
      folder.mkdir();
    }


    File[] listOfFiles = folder.listFiles();
    // Files last modified more than 48 hours (172800 seconds) ago are deleted on each call, before
    // the new copy is made.
    int MAX_KEEP_SECONDS = 24 * 3600*2; 
    if (listOfFiles != null) {
      Instant now = Instant.now();
      Instant keepPeriod = now.minusSeconds(MAX_KEEP_SECONDS);
      for (File file : listOfFiles) {
        FileTime lastModifiedTime = FileTime.fromMillis(file.lastModified());
        if (lastModifiedTime.toInstant().isBefore(keepPeriod))
          file.delete();
      }
    }

    // Names are ~pos plus 8 random letters or digits plus .tmp; FileOutputStream overwrites an
    // existing file with the same name.
    final int TEMPFILENAMELENGTH = 8;
    String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    Random r = new Random();
    StringBuilder sb = new StringBuilder(TEMPFILENAMELENGTH);
    for (int i = 0; i < TEMPFILENAMELENGTH; i++)
      sb.append(alphabet.charAt(r.nextInt(alphabet.length())));
    String tmpFileName = "~pos" + sb.toString() + ".tmp";

    File tmp = new File(tempDir, tmpFileName);
    try (FileOutputStream out = new FileOutputStream(tmp)) {
      Files.copy(Paths.get(originalFilename), out);
    }


    // Only the bare file name is returned, not the folder path.
    return (tmp.getName());
  }


}
