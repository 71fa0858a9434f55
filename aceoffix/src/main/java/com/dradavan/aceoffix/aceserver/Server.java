package com.dradavan.aceoffix.aceserver;

import java.nio.charset.StandardCharsets;
import com.dradavan.aceoffix.PoSysInfo;
import org.apache.commons.codec.binary.Base64;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.StringTokenizer;

public class Server extends HttpServlet {

	private static final long serialVersionUID = -829091731680855161L;
	/**
	 * Today's date (yyyy-MM-dd), stored by the Windows date branches of doPost; the status report
	 * emits "true" when the current date differs from it. Being static, it is shared by every
	 * instance of this servlet.
	 */
	private static String lastWindowsDate = "";
	/**
	 * Linux counterpart of lastWindowsDate, stored by the Linux date branches of doPost and
	 * compared in the status report when the request came from a Linux User-Agent.
	 */
	private static String lastLinuxDate = "";

	/**
	 * Windows flags taken from the license parameters; refreshLicenseState overwrites them only
	 * when the license holds a non-empty value, so an earlier value persists across requests
	 * otherwise.
	 */
	private String isExpired = "";
	private String isStopped = "";
	/**
	 * Linux copies of the two flags, kept apart so that a Linux client never sees or changes the
	 * Windows values.
	 */
	private String isExpiredLinux = "";
	private String isStoppedLinux = "";
	/**
	 * refreshLicenseState resets this to "xx" and replaces it with the SessionID parameter only
	 * when the license text is long enough to be parsed.
	 */
	private String sessionId = "";
	/**
	 * Hash from buildSystemFingerprint, recomputed on every refreshLicenseState and reported by
	 * the status branch of doPost.
	 */
	private String systemFingerprint = "";
	/**
	 * Previous fingerprint hash; buildSystemFingerprint compares against it and then overwrites it
	 * on each call.
	 */
	private String lastFingerprint = "";
	/**
	 * First line of license.lic, re-read by every setSysPath call; it is used as the license text
	 * for non-Linux clients.
	 */
	private String licenseContent = "";
	/**
	 * First line read from the path that remains after "license.lic" is removed from licensePath;
	 * it is used as the license text for Linux clients.
	 */
	private String licenseDirContent = "";
	/**
	 * First line of vendor.lic, read by setSysPath only while this is empty, so
	 * refreshLicenseState clears it to force a fresh read.
	 */
	private String vendorLicense = "";
	private String pathLicense = "";
	/**
	 * Everything in the license text before the scrambled parameter block; an empty value means
	 * the license could not be parsed, and doGet then reports the product as unregistered.
	 */
	private String licensePayload = "";
	/**
	 * Full path ending in "license.lic"; several places strip its last 11 characters, the length
	 * of "license.lic", to get the license folder.
	 */
	private String licensePath = "";
	private String denyServerIp = "";
	private String retOperate = "";
	/**
	 * Session entries stored as "tag;id;minutes;timestamp" strings, created by init and changed
	 * only inside synchronized(this) blocks.
	 */
	private LinkedList sessionList;
	private String licenseKey = "";
	private String trialTime = "";
	private String licVersion = "";
	private String sealCount = "";
	private String licOrganization = "";
	private String licSealApp = "";

	private String clientTag="";
	private String reservedText = "";
	private String reservedValue = "";
	private String reservedData = "";
	private String reservedInfo = "";

	/**
	 * Log text posted by clients; it is only ever appended to, never trimmed, and is included in
	 * the doGet status report.
	 */
	private String runLog = "";
	private boolean isLinux = false;
	private String serverVersion = "";
	private static byte[] base64Values;

	// lookup table from Base64 characters to their 6-bit values
	static {
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();
		// Every byte value starts at -1, so a character outside the Base64 alphabet stays marked
		// as invalid.
		base64Values = new byte[256];
		for (int i = 0; i < 256; i++) {
			base64Values[i] = -1;
		}
		// Upper-case letters take 0-25, for example 'C' (67) becomes 67-65 = 2; the loops below
		// then give 'a' (97) 26, '0' (48) 52, '+' (43) 62 and '/' (47) 63.
		for (int i = 65; i <= 90; i++) {
			base64Values[i] = (byte) (i - 65);
		}
		for (int i = 97; i <= 122; i++) {
			base64Values[i] = (byte) (i + 26 - 97);
		}
		for (int i = 48; i <= 57; i++) {
			base64Values[i] = (byte) (i + 52 - 48);
		}
		base64Values[43] = 62;
		base64Values[47] = 63;
	}

    /**
     * Appends one timestamped line, ended with CRLF, to aceserver_log.txt in the same folder as
     * license.lic, located by renaming the file in licensePath. It uses the platform default
     * charset, and any IOException is silently dropped, so logging never interrupts a request.
     */
    private void writeLog (String logText) {
    	if (licensePath != null) {
	        String logFullPath = licensePath.replace("license.lic","aceserver_log.txt");

    		FileOutputStream fos;
			try {
				fos = new FileOutputStream(logFullPath,true);
	            OutputStreamWriter osw = new OutputStreamWriter(fos);
				SimpleDateFormat aceDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				osw.write(aceDate.format(new Date()) + " " + logText + "\r\n");
				osw.close();
	            fos.close();
			} catch (IOException e) {
				return;
			}
    	}
    }

	/**
	 * Returns the text from the last dot onward, dot included, or "" when there is no dot; for
	 * example "forms/a.DOCX" gives ".DOCX". The dot is searched across the whole string, so
	 * "dir.v1/file" gives ".v1/file".
	 */
	private static String fileExtension(String fileFullName) {
		int i = fileFullName.lastIndexOf(".");
		if (i >= 0) {
			String ret = fileFullName.substring(i);
			return ret;
		}
		else {
			return "";
		}
	}

	/**
	 * Canonical paths resolve ".." segments and symbolic links before the comparison. Appending a
	 * separator to the base stops "/tmp/~acetemp2/x" from matching a base of "/tmp/~acetemp", and
	 * it also means the base folder itself does not count as inside.
	 */
	private static boolean isInsideFolder(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}

	/**
	 * Probes the network interface only when serverHost is empty; any other value returns ""
	 * without running a command. Each os.name prefix test picks a listing command and the parser
	 * that fits its output, and every exception is rewrapped as an IOException that carries only
	 * the message.
	 */
	private static final String getMacAddress(String serverHost) throws IOException {
    	if (serverHost.equals("")) {
	        String osName = System.getProperty("os.name");
	        try {
	            if (osName.startsWith(decodeHexString(""))) {
	                Process process = Runtime.getRuntime().exec(decodeHexString(""));
	                InputStream stream = new BufferedInputStream(process.getInputStream());
	                int InChar;
	                StringBuffer buffer = new StringBuffer();
	                while((InChar = stream.read()) != -1)
	                    buffer.append((char)InChar);
	                String result = buffer.toString();
	                stream.close();
	                return parseColonMacAddress(result);
	            }
	            if (osName.startsWith(decodeHexString(""))) {
	            	return parseMacAndInetAddress(readCommandOutput());
	            }
	            if (osName.startsWith(decodeHexString(""))) {
	                Process process = Runtime.getRuntime().exec(decodeHexString(""));
	                InputStream stream = new BufferedInputStream(process.getInputStream());
	                int InChar;
	                StringBuffer buffer = new StringBuffer();
	                while((InChar = stream.read()) != -1)
	                    buffer.append((char)InChar);
	                String result = buffer.toString();
	                stream.close();
	                return parseEtherMacAddress(result);
	            }
	            if (osName.startsWith(decodeHexString(""))) {
	            	return parseMacAndInetAddress(readCommandOutput());
	            }
	            if (osName.startsWith(decodeHexString(""))) {
	            	return parseMacAndInetAddress(readCommandOutput());
	            }
	            if (osName.startsWith(decodeHexString(""))) {
	            	return parseMacAndInetAddress(readCommandOutput());
	            }
	            // Reached when no earlier prefix matched; only the last prefix tested here falls
	            // through to the generic listing command, and any other operating system is
	            // rejected.
	            if (!osName.startsWith(decodeHexString(""))) {
	            	throw new IOException("OS not supported : "+osName);
	            }
	            return parseMacAndInetAddress(readCommandOutput());
	        } catch (Exception e) {
	            throw new IOException(e.getMessage());
	        }
    	}

        return "";
    }

    /**
     * Scans the command output line by line, remembering the last "ether" address, and returns it
     * once a later line contains the local host's IP address. The address line must therefore come
     * before the IP line of the same interface, and a ParseException is thrown when no such
     * pairing is found.
     */
    private static final String parseEtherMacAddress(String ipConfigResponse) throws ParseException {
        String localHost = null;
        try {
            localHost = InetAddress.getLocalHost().getHostAddress();
        } catch(UnknownHostException uhe) {
            ParseException pe = new ParseException(uhe.getMessage(), 0);
            uhe.printStackTrace();
            throw pe;
        }
        StringTokenizer tokenizer = new StringTokenizer(ipConfigResponse, "\n");
        String lastMacAddress = null;

        while(tokenizer.hasMoreTokens()) {
            String line = tokenizer.nextToken().trim();
            boolean containsLocalHost = line.indexOf(localHost) >= 0;

            if((containsLocalHost && lastMacAddress != null))
            	return lastMacAddress;

            // Only lines that begin with "ether" count; substring(+6) skips the word and the
            // following space.
            int macAddressPosition = line.indexOf("ether");
            if(macAddressPosition == 0) {
                String macAddressCandidate = line.substring(macAddressPosition + 6).trim();
                if(macAddressCandidate.length() == 17 &&
                		macAddressCandidate.matches(decodeHexString("")))
                    lastMacAddress = macAddressCandidate;
            }

        }

        ParseException pe = new ParseException("cannot read MAC address for " + localHost + " from [" + ipConfigResponse + "]", 0);
        pe.printStackTrace();
        throw pe;
    }

	/**
	 * Takes the first "HWaddr" or "ether" address and the first text after "inet", and stops once
	 * both are found. Both keywords are skipped by 6 characters, "HWaddr" itself or "ether" plus a
	 * space. For example, "ether 00:11:22:33:44:55 txqueuelen 1000" gives "00:11:22:33:44:55".
	 */
	private static final String parseMacAndInetAddress(String ipConfigResponse) {
        String lastMacAddress = null;
        String ipAddress = null;
        StringTokenizer tokenizer = new StringTokenizer(ipConfigResponse, "\n");

        while(tokenizer.hasMoreTokens()) {
            String line = tokenizer.nextToken().trim();
            if (lastMacAddress==null) {
            	int macAddressPosition = line.indexOf("HWaddr");
            	if (macAddressPosition < 0)
            		macAddressPosition = line.indexOf("ether");
            	if(macAddressPosition >= 0) {
            		String macAddressCandidate = line.substring(macAddressPosition + 6).trim();
            		String macTmp = null;
            		if(macAddressCandidate.length() >= 17) {
            			macTmp =  macAddressCandidate.substring(0,17);
            			lastMacAddress = macTmp;
            		}
            	}
            }
            if (ipAddress==null) {
            	int macAddressPosition = line.indexOf("inet");
            	if (macAddressPosition>=0) {
            		String candidate = line.substring(macAddressPosition + 4).trim();
            		String candTmp = null;
            		// The address text is cut to its first 22 characters, and a remainder shorter
            		// than that leaves ipAddress unset.
            		if(candidate.length() >= 22) {
            			candTmp =  candidate.substring(0,22);
            			ipAddress = candTmp;
            		}
            	}
            }
            if (lastMacAddress!=null&&ipAddress!=null) {
            	break;
            }
        }
        // A part that was never found is concatenated as the literal text "null", so the result is
        // always a string of the form "mac*ip...".
        return  lastMacAddress + "*" + ipAddress + "...";
	}

	// runs the interface listing command, falling back to an alternative command, and returns its output
	private static final String readCommandOutput() throws IOException {
		Process process;
		try {
			// If launching the first command throws, the second is tried, and exceptions from that
			// second attempt propagate to the caller. Output is read byte by byte with each byte
			// cast straight to a char, and the method does not wait for the process to exit.
			process = Runtime.getRuntime().exec(decodeHexString(""));
		} catch (Exception e) {
			process = Runtime.getRuntime().exec(decodeHexString(""));
		}
		InputStream stream = new BufferedInputStream(process.getInputStream());
		int InChar;
		StringBuffer buffer = new StringBuffer();
		while((InChar = stream.read()) != -1)
			buffer.append((char)InChar);
		String result = buffer.toString();
		stream.close();
		return result;
	}

    /**
     * Remembers any 17-character text after the first colon of a line that matches the address
     * pattern, and returns "mac*ip" when a later line ends with the local IP address. Unlike
     * parseMacAndInetAddress, the result has no trailing "...", and failure raises a
     * ParseException.
     */
    private static final String parseColonMacAddress(String ipConfigResponse) throws ParseException {
        String localHost = null;
        try {
            localHost = InetAddress.getLocalHost().getHostAddress();
        } catch(UnknownHostException uhe) {
            throw new ParseException(uhe.getMessage(), 0);
        }
        String lastMacAddress = null;

        StringTokenizer tokenizer = new StringTokenizer(ipConfigResponse, "\n");
        int position;
        String line;

        while(tokenizer.hasMoreTokens()) {
            line = tokenizer.nextToken().trim();
            if (line.endsWith(localHost) && lastMacAddress != null) {
            	return lastMacAddress + "*" + localHost;
            }
            position = line.indexOf(":");
            if (position>0) {
                String macAddressCandidate = line.substring(position + 1).trim();
                if(macAddressCandidate.length() == 17 && macAddressCandidate.matches(decodeHexString("")))
                	lastMacAddress = macAddressCandidate;
            }
        }

        ParseException pe = new ParseException("cannot read MAC address from [" + ipConfigResponse + "]", 0);
        pe.printStackTrace();
        throw pe;
    }

    /**
     * Reversible byte scrambling: bytes at even positions have 3 subtracted and are then XORed
     * with 73, odd positions have 2 subtracted, and the result is Base64-encoded. For example, "A"
     * (65) gives 62 XOR 73 = 119, which encodes as "dw==". Input bytes come from the platform
     * default charset.
     */
    private static String obfuscateString(String src) {
    	byte[ ] srcBytes = src.getBytes();
        byte[ ] encrypt = new byte[srcBytes.length];
        for (int idx = 0; idx < srcBytes.length; idx++) {
            if (idx % 2 != 0)
            	encrypt[idx] = (byte)(srcBytes[idx] - 2);
            else
            	encrypt[idx] = (byte)((srcBytes[idx] - 3) ^ 73);
        }
        return Base64.encodeBase64String(encrypt);
    }

    private static String deobfuscateString(String desc) {
    	byte[ ] srcBytes = null;
    	try {
    		srcBytes = Base64.decodeBase64(desc);
        }
        catch(Exception e) {
        	return "";
        }

        byte[ ] decrypt = new byte[srcBytes.length];
        for(int idx = 0; idx < srcBytes.length; idx++) {
            if(idx % 2 != 0)
            	decrypt[idx] = (byte)(srcBytes[idx] + 2);
            else
            	decrypt[idx] = (byte)((srcBytes[idx] ^ 73) + 3);
        }
        return new String(decrypt, StandardCharsets.UTF_8);
    }

    private static final String hexPairsToString(String inHex) {
        int len=inHex.length();
    	if (len % 2 != 0)
            return "-1";

        String outBase64="";
        char ch;
        for (int i=0;i<len/2;i++) {
        	ch = (char)((inHex.charAt(i << 1) << 8) + inHex.charAt((i << 1) + 1));
        	outBase64 += String.valueOf(ch);
        }
    	return outBase64;
    }

    private static final String decodeHexString(String szSrc) {
    	// convert a scrambled hex string to a string
    	if (szSrc==null)
    		return null;
    	// Empty input returns "" and input whose length is not a multiple of 3 returns "-1",
    	// before any decoding is tried.
    	int nSrcLen=szSrc.length();
    	if (nSrcLen==0)
    		return "";

    	String szDecode="",ret="",szSrc2="";

        szSrc2=szSrc.toLowerCase();
        int len = szSrc2.length();
        if (len % 3 != 0)
            return "-1";
        // Each 3-character group carries one filler character: group i drops its first character
        // when i%3 is 0, its middle one when i%3 is 1, and its last one when i%3 is 2. For
        // example, "700471" keeps "00" and "41".
        for (int i = 0; i < szSrc2.length() / 3; i++) {
            if (i % 3 == 0)
                szDecode += szSrc2.substring(i*3+1,(i+1)*3);
            else if (i % 3 == 1)
                szDecode += szSrc2.substring(i*3, i*3+1) + szSrc2.substring(i*3+2, (i+1)*3);
            else
                szDecode += szSrc2.substring(i*3, i*3+2);
        }
        for (int i = 0; i < szDecode.length() / 2; i++) {
            ret += (char)((hexDigitValue(szDecode.charAt(i << 1)) << 4) + hexDigitValue(szDecode.charAt((i << 1) + 1)));
        }
        ret = hexPairsToString(ret);

		return ret;
    }

    /**
     * Maps '0'-'9' to 0-9 and 'a'-'f' to 10-15; anything else, upper-case letters included, gives
     * -1.
     */
    private static final int hexDigitValue(char ch) {
        if (ch >= '0' && ch <= '9')
            return ch - 48;
        if ((ch >= 'a' && ch <= 'f'))
            return ch - 97 + 10;
        return -1;
    }


	/**
	 * Returns the digest as upper-case hex with two digits per byte, zero-padding bytes below 0x10
	 * (0x0A gives "0A"). Null or empty content, or any exception thrown by the digest, yields the
	 * literal text "null". Content bytes use the platform default charset.
	 */
	private static String digestHex(String content) {
	    String rst = "null";
	    try {
	        if(content == null || content.length() == 0) {
	            return rst;
	        }
	        StringBuffer sb = new StringBuffer();
	        MessageDigest digest = MessageDigest.getInstance("");
	        digest.update(content.getBytes());
	        byte[] msgByte = digest.digest();
	        for (int i = 0; i < msgByte.length; i++) {
	            if((msgByte[i] & 0xFF) < 0x10) {
	                sb.append("0"+Integer.toHexString(msgByte[i] & 0xFF));
	            } else {
	                sb.append(Integer.toHexString(msgByte[i] & 0xFF));
	            }
	        }
	        rst = sb.toString().toUpperCase();
	    } catch (Exception npe) {
	    	return rst;
	    }
	    return rst;
	}

	/**
	 * Encodes the UTF-8 bytes of the text as standard Base64, so "+", "/" and "=" can appear in
	 * the result.
	 */
	private static String base64Encode(String ss) throws UnsupportedEncodingException {
		return Base64.encodeBase64String(ss.getBytes("UTF-8"));
	}

	/**
	 * Joins system properties, the disk size and the network probe result with "|" and returns the
	 * hash of that string. java.home and the two version strings lose their last dot-component, so
	 * a change only there leaves the fingerprint unchanged.
	 */
	private String buildSystemFingerprint() {
		String ret = "";
		Properties props = System.getProperties();
		ret += props.getProperty("os.name");
		ret += "|";
		ret += props.getProperty("os.arch");
		ret += "|";
		ret += props.getProperty("os.version");
		ret += "|";
		ret += props.getProperty("java.vm.name");
		ret += "|";
		String rhome=props.getProperty("java.home");
		String sch=props.getProperty("file.separator");
		int idx, jdkIdx;
		String sub,sub1;
		// For example, "/usr/lib/jvm/jdk-17.0.2" has the tail "/jdk-17.0.2", which is cut at its
		// last dot and gives "/usr/lib/jvm/jdk-17.0"; a path without separator+"jdk" is kept
		// unchanged.
		jdkIdx= rhome.indexOf(sch+"jdk");
		if (jdkIdx>0) {
			sub=rhome.substring(jdkIdx);
			idx=sub.lastIndexOf('.');
			if (idx>0) {
				sub1=sub.substring(0,idx);
				rhome=rhome.substring(0,jdkIdx)+sub1;
			}
		}
		ret += rhome;
		ret += "|";
		sub=props.getProperty("java.version");
		// For example, a java.version of "17.0.2" becomes "17.0", and a version with no dot is
		// kept whole.
		idx=sub.lastIndexOf('.');
		if (idx>0) {
			sub=sub.substring(0,idx);
		}
		ret += sub;
		ret += "|";
		sub=props.getProperty("java.vm.version");
		idx=sub.lastIndexOf('.');
		if (idx>0) {
			sub=sub.substring(0,idx);
		}
		ret += sub;
		ret += "|";
		ret += props.getProperty("file.separator");
		ret += "|";
		ret += props.getProperty("path.separator");
		ret += "|";
		File partition = new File("/");
		// Total size of the root partition in units of 100 MiB, written in hex; for example, 500
		// GiB gives 512000 MiB / 100 = 5120, which is "1400".
		ret += Long.toHexString((partition.getTotalSpace() / 1024 / 1024 / 100)).toUpperCase();
		ret += "|";

		try {
			// Because "localhost" is not empty, getMacAddress skips its probe and returns "", so
			// only the separator is appended here.
			ret += getMacAddress("localhost");
			ret += "|";
		} catch (Exception e) {
			ret += "null";
		}

		ret = ret.trim() + "";
		String nowFingerprint = digestHex(ret);
		if(!nowFingerprint.equals(lastFingerprint)) {
			SimpleDateFormat aceDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date();
		}

		// Updated on every call, so the comparison above always uses the previous call's hash; the
		// line below recomputes the same hash from the same string.
		lastFingerprint = nowFingerprint;
		ret = digestHex(ret);
		return ret;
	}

	@Override
	public void destroy() {
		sessionList.clear();
		super.destroy();
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		// On a fresh instance licensePath is empty, so the block below derives it from the web
		// application's real path.
		super.init(config);
		sessionId = "";
		clientTag = "";
		sessionList = new LinkedList();
		ServletContext servletContext;

		if (licensePath == null || licensePath.equals("")) {
			servletContext = getServletContext();
			licensePath = servletContext.getRealPath(decodeHexString(""));
		}
		licenseContent = "";
		licenseDirContent = "";
		vendorLicense = "";
		pathLicense = "";
		isExpired = "";
		isStopped = "";
		isExpiredLinux = "";
		isStoppedLinux = "";

		// getRealPath returns null when the application is not unpacked on disk, so the license
		// path is then built from the URL path of the context root.
		if (licensePath == null) {
			try {
				servletContext = getServletContext();
				URL url = servletContext.getResource("/");
				licensePath = url.getPath() + "WEB-INF/lib/license.lic";
			} catch (MalformedURLException e) {
			}
		}
		// The init parameter "aceoffix-syspath" overrides the folder; without it, the folder is
		// licensePath minus "license.lic", for example "/app/WEB-INF/lib/license.lic" gives
		// "/app/WEB-INF/lib/". A rejected folder is only printed and does not stop init.
		String syspath1 = getServletContext().getInitParameter("aceoffix-syspath");
		if (syspath1==null) {
			syspath1 = licensePath.substring(0,licensePath.length()-11);
		}
		try {
			setSysPath(syspath1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first line of the file, or "" when the file is missing, empty or unreadable;
	 * read errors are logged with the tag "(02)". It reads with the platform default charset.
	 */
	private String readFirstLine(String fileName) {
		String ret = "";
		File file = new File(fileName);
		if (!file.exists())
			return ret;

		FileReader fr;
		try {
			fr = new FileReader(fileName);
			BufferedReader br = new BufferedReader(fr);
			String s = br.readLine();
			if (s!=null)
				ret = s;
			br.close();
			fr.close();
		}
		catch (Exception e) {
	        writeLog(e.getMessage() + " FileName=" + fileName + " (02)");
		}

		return ret;
	}

	/**
	 * Validates the folder and points licensePath at license.lic inside it. A leading "/" is
	 * rejected when the file separator is a backslash, and a leading backslash or an http(s) URL
	 * is always rejected. The folder must exist and be a directory, otherwise an IOException names
	 * it.
	 */
	public void setSysPath(String newSysPath) throws IOException {
		String osPrefix=newSysPath.toLowerCase();
		if(osPrefix.startsWith("/")) {
			String osSeparator = System.getProperty("file.separator");
			if(osSeparator.equals("\\"))
				throw new IOException("The \"" + newSysPath + "\" is invalid.");
		} else if(osPrefix.startsWith("//") || osPrefix.startsWith("\\"))
			throw new IOException("The \"" + newSysPath + "\" is invalid.");
		else if(osPrefix.startsWith("http://") || osPrefix.startsWith("https://"))
			throw new IOException("The \"" + newSysPath + "\" is invalid.");

		File directory = new File(newSysPath);
		if(!directory.exists())
			throw new IOException("The \"" + newSysPath + "\" does not exist.");

		if(!directory.isDirectory())
			throw new IOException("The \"" + newSysPath + "\" is not a directory.");

		// Adds a separator only when the folder does not already end with one, so "/x" and "/x/"
		// both give "/x/license.lic" on Unix.
		if(!newSysPath.endsWith("/") && !newSysPath.endsWith("\\"))
			licensePath = newSysPath + File.separator + "license.lic";
		else {
			licensePath = newSysPath + "license.lic";
		}

		// Vendor and path licenses are cached until a caller clears them; the two license texts
		// below are re-read on every call.
		if (vendorLicense.equals("")) {
			vendorLicense = readFirstLine(licensePath.replace("license.lic","vendor.lic"));
		}

		if (pathLicense.equals("")) {
			pathLicense = readFirstLine(licensePath.replace("license.lic",""));
		}
		
		licenseContent = readFirstLine(licensePath);
		licenseDirContent = readFirstLine(licensePath.replace("license.lic",""));
	}

	/**
	 * Clears the parsed values, re-reads the license files, and parses the license text that
	 * matches the client's platform. It must run before any code that uses isLinux or the parsed
	 * fields in the same request, because those are shared instance fields.
	 */
	private void refreshLicenseState(HttpServletRequest request) throws IOException {
		sessionId = "xx";
		systemFingerprint = "";
		licenseKey = "";
		trialTime = "";
		licVersion = "";
		sealCount = "";
		licOrganization = "";
		licSealApp = "";
		isLinux = false;
		licensePayload = "";
		vendorLicense = "";
		pathLicense = "";
		setSysPath(licensePath.substring(0,licensePath.length()-11));

    	String userAgentWeb="";
        String licenseStr = "";
        int lenLic=0;
        String licenseParams = "";
		int pwdLen=0;
        // Only a "linux" found after position 0 of the lower-cased User-Agent selects the Linux
        // license text and flags.
        userAgentWeb=request.getHeader("User-Agent");
        if (userAgentWeb.toLowerCase().indexOf("linux")>0)
        	isLinux = true;
	    
        licenseStr = licenseContent;
        if (isLinux) {
        	licenseStr = licenseDirContent;
        }

        lenLic=licenseStr.length();
        // Text layout: payload, then the scrambled parameter block, then 4 hex digits giving the
        // block's length. For example, with 3000 characters ending in "0258" (600), the payload is
        // the first 2396 characters and the block is the 600 characters before the trailer. Texts
        // of 2430 characters or fewer are left unparsed.
        if (lenLic > 2430) {
        	pwdLen= Integer.parseInt(licenseStr.substring(licenseStr.length() - 4), 16);
            licensePayload = licenseStr.substring(0, lenLic - pwdLen - 4);
            licenseStr = licenseStr.substring(lenLic - pwdLen - 4);
            licenseStr = licenseStr.substring(0, licenseStr.length() - 4);
            // decrypt
            licenseParams = decodeHexString(licenseStr);
            // extract params
            String val = "";
            String licflag = "";
            val = extractParam(licenseParams, "SessionID", ";");
            sessionId = val;
            licflag = extractParam(licenseParams, "IsStopped", ";");
            // An empty value leaves the current flag as it is, so a flag cleared by a doPost
            // branch stays cleared until the license supplies a new one.
            if (!licflag.equals("")) {
            	if (!isLinux)
            		isStopped = licflag;
            	else
            		isStoppedLinux = licflag;
            }
            licflag = extractParam(licenseParams, "IsExpired", ";");
            if (!licflag.equals("")) {
            	if (!isLinux)
            		isExpired = licflag;
            	else
            		isExpiredLinux = licflag;
            }
            val = extractParam(licenseParams, "DenyServerIP", ";");
            denyServerIp = val;	
            val = extractParam(licenseParams, "RetOperate", ";");
            retOperate = val;

            // The licence key and the descriptive values below are read the same way; any missing
            // key gives "".
            licenseKey = extractParam(licenseParams, "", ";");
            trialTime = extractParam(licenseParams, "LicTrialTime", ";");
            licVersion = extractParam(licenseParams, "LicVersion", ";");
            sealCount = extractParam(licenseParams, "LicSealCount", ";");
            licOrganization = extractParam(licenseParams, "LicOrganization", ";");
            licSealApp = extractParam(licenseParams, "LicSealApp", ";");
        }
    	// Recomputed on every call, so the status branch of doPost always reports the current
    	// machine's hash.
    	systemFingerprint = buildSystemFingerprint();
	}

	/**
	 * Rewrites one "name=value" entry inside the scrambled block of the license file while leaving
	 * the payload untouched. The file chosen depends on isLinux from the last refreshLicenseState
	 * call, and a missing file is left alone.
	 */
	private void updateLicenseField(String name, String newValue) {
		String licensePath1 = licensePath;
		if (isLinux)
			licensePath1 = licensePath.replace("license.lic","");

		File file = new File(licensePath1);
		if (!file.exists())
			return;

		String licContent = "";
		FileInputStream fis = null;
	    StringWriter sw =new StringWriter();
	    int count = 0;
	    byte[] bytes = new byte[1024];
	    try {
	    	fis = new FileInputStream(licensePath1);
	        // Every byte read is appended to the StringWriter as a single char, without charset
	        // decoding.
	        while ((count = fis.read(bytes)) > 0) {
	            for (int i=0;i<count;i++)
	                sw.write(bytes[i]);
	        }
	        licContent = sw.toString();
	    } catch (Exception e) {
	        System.out.println(e.getMessage());
	    } finally {
	        try {
	            sw.close();
	            fis.close();
	        } catch (IOException e) {
	        	e.printStackTrace();
	        }
	    }

	    int lenLic=licContent.length();
        // Uses the same 2430-character threshold and trailer layout as refreshLicenseState; a
        // shorter file is not rewritten.
        if (lenLic > 2430) {
        	int pwdLen = Integer.parseInt(licContent.substring(licContent.length() - 4), 16);
	        String licenseStr0 = licContent.substring(0, lenLic - pwdLen - 4);
	        String licenseStr1 = licContent.substring(lenLic - pwdLen - 4);
	        licenseStr1 = licenseStr1.substring(0, licenseStr1.length() - 4);
		    String licenseParams = decodeHexString(licenseStr1);
		    // Rebuilds the exact old "name=value" text and replaces every occurrence of it with
		    // the new value.
		    String oldAttri = name + "=" + extractParam(licenseParams, name, ";");
		    licenseParams = licenseParams.replace(oldAttri,name+"="+newValue);

		    String sEnD = "";
		    if (licenseParams == null) {
		        sEnD = null;
		    }
		    else {
		        int srcLen = licenseParams.length();
		        if (srcLen == 0) {
		            sEnD = "";
		        }
		        else {
		        	// split characters above 255 into two byte-sized characters
		        	String sTemp = "";
		            for (int k=0; k<srcLen; k++) {
		                char ch = licenseParams.substring(k,k+1).charAt(0);
		                if (ch > 255) {
		                    char high = (char)(ch >> 8); 
		                    char low = (char)(ch & 0xff);
		                    sTemp = sTemp + (String.valueOf(high) + String.valueOf(low));
		                }
		                else {
		                    sTemp = sTemp + ("" + ch);
		                }
		            }
		            sEnD = "";
		            int srcLenD = sTemp.length();
		            java.util.Random r = new java.util.Random();
		            char high, low, hight, lowt;
		            for (int k=0; k<srcLenD; k++) {
		            	// two hex digits per character with a random digit inserted at a position depending on k%3
		            	hight = Integer.toHexString(sTemp.substring(k,k+1).charAt(0)>>4).charAt(0);
		            	lowt = Integer.toHexString(sTemp.substring(k,k+1).charAt(0)&15).charAt(0);
		                String sS = Integer.toString(r.nextInt());
		                char c = sS.substring(sS.length()-1, sS.length()).charAt(0);
			            	switch (k%3) {
			            	case 0:	
			            		high = c;
			            		low = hight;
			            		sEnD += String.valueOf(high) + String.valueOf(low) + String.valueOf(lowt);
					            break;
			            	case 1:	
			            		high = hight;
			            		low = c;
			            		sEnD += String.valueOf(high) + String.valueOf(low) + String.valueOf(lowt);
					            break;
			            	default:
			            		sEnD += String.valueOf(hight) + String.valueOf(lowt) + String.valueOf(c);
					            break;
			            	}
		            }
		            // Upper-casing is harmless for reading back, because decodeHexString
		            // lower-cases its input.
		            sEnD = sEnD.toUpperCase();
		        }
		    }
		    licenseStr1 = sEnD;
		    
		    // The untouched payload, the new block and a trailer formatted from the new block's
		    // length are joined in the same order that refreshLicenseState splits them.
		    licContent =licenseStr0 + licenseStr1 + String.format("",licenseStr1.length());

			FileOutputStream fos;
			try {
				// The file is overwritten rather than appended to, using the platform default
				// charset, and write errors are only printed.
				fos = new FileOutputStream(licensePath1,false);
	            OutputStreamWriter osw = new OutputStreamWriter(fos);
				osw.write(licContent);
				osw.close();
	            fos.close();
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
        }
	}

	/**
	 * Fields are tag, id and minutes at indexes 1-3 of the ";"-split request, with -1 keeping
	 * empty trailing fields. Each stored entry expires minutes*60+3 seconds after its timestamp.
	 * Returns "" when the same id renews its own session, "otherId;remainingSeconds" when another
	 * id holds the tag, or "minutes*60" when a new entry is added.
	 */
	private String acquireSession(String request) {
		String ret = "";
		String[] arParams = request.split(";", -1);
		String clientTag = arParams[1];

		SimpleDateFormat aceDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		// LinkedList is not synchronized itself, so every read and change of sessionList happens
		// under this lock.
		synchronized (this)	{
			String sRequest = "";
			for (Iterator itSes = sessionList.iterator(); itSes.hasNext(); ) {
				sRequest = (String)itSes.next();
				String[] arSession = sRequest.split(";", -1);
				try {
					Date dateSes = aceDate.parse(arSession[3]);
					long lSeconds = (date.getTime() - dateSes.getTime()) / 1000;
					// For example, with 5 minutes and a timestamp of 10:00:00, the entry survives
					// until 303 seconds have passed and is removed from 10:05:04 on; entries that
					// fail to parse are removed as well.
					if (lSeconds > Integer.parseInt(arSession[2]) * 60 + 3)	{
						itSes.remove();
					}
				} catch(Exception e) {
					itSes.remove();
				}
			}

			for (Iterator itSes = sessionList.iterator(); itSes.hasNext(); ) {
				sRequest = (String)itSes.next();
				String[] arSession = sRequest.split(";", -1);
				if (arSession[0].equals(clientTag)) {
					// The same id holding the tag removes its entry, leaving ret empty, so the
					// block below adds it back with a fresh timestamp.
					if (arSession[1].equals(arParams[2])) {
						itSes.remove();
					}
					else {
						try {
							Date dateSes = aceDate.parse(arSession[3]);
							long lSeconds = (date.getTime() - dateSes.getTime()) / 1000;
							// For example, with 5 minutes and 100 seconds elapsed, this returns
							// "otherId;203", meaning 303 - 100 seconds left.
							ret = arSession[1] + ";" + String.valueOf(Integer.parseInt(arSession[2]) * 60 + 3 - lSeconds);
						} catch (Exception e) {
							itSes.remove();
							continue;
						}
					}
					break;
				}
			}

			if (ret.equals("")) {
				sessionList.add(clientTag + ";" + arParams[2] + ";" + arParams[3] + ";" + aceDate.format(date));
				ret = "";
				// For example, a request of 5 minutes returns "300", the session length in
				// seconds.
				ret += String.valueOf(Integer.parseInt(arParams[3]) * 60);
	    	}
		}
		return ret;
	}

	/**
	 * Removes only the first entry with the given tag, whatever its id, and always returns "".
	 */
	private String releaseSession(String request) {
		String ret = "";
		String[] arParams = request.split(";", -1);
		String clientTag = arParams[1];

		synchronized (this) {
			String sRequest = "";
			for (Iterator itSes = sessionList.iterator(); itSes.hasNext(); ) {
				sRequest = (String)itSes.next();
				String[] arSession = sRequest.split(";", -1);
				if (arSession[0].equals(clientTag)) {
					itSes.remove();
					break;
				}
			}
		}

		return ret;
	}

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String Info;
        // A missing "Info" parameter returns an empty response, because the writer is only
        // obtained and closed inside this check.
        Info = (String)request.getParameter("Info");
        if (Info!=null) {
        	String writeVal;
        	writeVal = "";
        	PrintWriter out = response.getWriter();
        	// Every branch below reads fields refreshed here, including isLinux, which decides
        	// both the flags reported and the file updateLicenseField rewrites.
        	refreshLicenseState(request);

        	if (Info.equals("")) {
        		writeVal = "";
        		if (vendorLicense!="")
        			writeVal = vendorLicense;
				out.print(writeVal);
        	} else {
            	if (Info.equals("")) {
            		writeVal = "";
            		if (pathLicense!="")
            			writeVal = pathLicense;
    				out.print(writeVal);
    			} else
                if (Info.length() >= 52 && Info.substring(0, 20).equals("")) {
    				writeVal = acquireSession(Info);
    				out.print(writeVal);
                } else
                if (Info.length() >= 52 && Info.substring(0, 20).equals("")) {
    				writeVal = releaseSession(Info);
    				out.print(writeVal);
                } else
                if (Info.length() >= 28 && Info.substring(0, 28).equals("")) {
        			SimpleDateFormat aceDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        			Date date = new Date();
        			// Angle brackets are stripped from the posted text before it is appended to
        			// runLog, which the doGet report later shows.
        			String logStr = Info.substring(28).replace("<", "").replace(">","");
        			runLog += aceDate.format(date) + " " + logStr + "";
    				writeVal=obfuscateString("");
    				out.print(writeVal);
    			} else
                if (Info.length() >= 36 && Info.substring(0, 28).equals("")) {
					writeVal = "";
					// Status record of ";"-separated fields: tag, "null", session id, fingerprint,
					// the expired and stopped flags for the client's platform, "Servlet", the
					// scrambled Info suffix, the update flag, retOperate, denyServerIp, the masked
					// key and the server version. The whole record is scrambled before it is sent.
					writeVal += clientTag + "";
					writeVal += "null;";
					if (sessionId.length()<=0) {
						writeVal += "null;";
					}
					else {
						writeVal += sessionId + ";";
					}
					if (systemFingerprint.length()<=0) {
						writeVal += "null;";
					}
					else {
						writeVal += systemFingerprint + ";";
					}
					if (!isLinux) {
						writeVal += isExpired + ";";
						writeVal += isStopped + ";";
					}
					else {
						writeVal += isExpiredLinux + ";";
						writeVal += isStoppedLinux + ";";
					}
            		writeVal += "Servlet" + ";";
            		writeVal += obfuscateString(Info.substring(28)) + ";";
					boolean isUpdate = false;

					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

					Date d = new Date();
					String sysTime = format.format(d);

					// The update flag is "true" when today's date differs from the date last
					// stored for this platform by the date branches below.
					if (!isLinux)
						{if (!sysTime.equals(lastWindowsDate)){isUpdate = true;}}
					else
						{if (!sysTime.equals(lastLinuxDate)){isUpdate = true;}}

					if (isUpdate)
						writeVal += "true" + ";";
					else
						writeVal += "false" + ";";

					writeVal += retOperate + ";";
					writeVal += denyServerIp + ";";

					String licenseKeyHid = "";
					// For example, "ABCDEFGHIJKLMN" is sent as "ABCDEFGHIJ-****-*****"; keys of 10
					// characters or fewer are sent as "".
					if (licenseKey.length()>10) {
						licenseKeyHid = licenseKey.substring(0,10) + "-****-*****";
					} 
					writeVal += licenseKeyHid + ";";
					// The assignment also stores the version in serverVersion while appending it.
					writeVal += serverVersion = PoSysInfo.getServerVersion() + "";
					writeVal = obfuscateString(writeVal);
        			out.print(writeVal);
    			} else
                if (Info.equals("")) {
                	if (licensePayload.length()<=0)  {writeVal = "";}
                	else {writeVal = licensePayload;}
    				out.print(writeVal);
    			} else
                if (Info.equals("")) {
    				// Clears the Windows expired flag both in memory and in the license file.
    				isExpired = "";
    				updateLicenseField("IsExpired",isExpired);
    				out.print("");
    			} else
                if (Info.equals("") || Info.equals("")) {
    				isStopped = "";
    				updateLicenseField("IsStopped",isStopped);
    				out.print("");
    			} else
                if (Info.equals("")) {
    				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    				Date d = new Date();
    				// Stores today as the Windows date, then writes the cleared stopped flag and
    				// the posted DenyServerIP and RetOperate values into the license file.
    				lastWindowsDate = format.format(d);
    				denyServerIp = request.getParameter("DenyServerIP");
    				retOperate = request.getParameter("RetOperate");
    				isStopped = "";
    				updateLicenseField("IsStopped",isStopped);
    				updateLicenseField("DenyServerIP",denyServerIp);
    				updateLicenseField("RetOperate",retOperate);
    				out.print("");
    			} else
                if (Info.equals("")) {
    				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    				Date d = new Date();
    				lastWindowsDate = format.format(d);
    				out.print("");
    			} else
                if (Info.equals("")) {
    				isExpiredLinux = "";
    				updateLicenseField("IsExpired",isExpiredLinux);
    				out.print("");
    			} else
                if (Info.equals("")) {
    				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    				Date d = new Date();
    				// Linux counterpart of the Windows date branch, using lastLinuxDate and the
    				// Linux flags.
    				lastLinuxDate = format.format(d);
    				denyServerIp = request.getParameter("DenyServerIP");
    				retOperate = request.getParameter("RetOperate");
    				isStoppedLinux = "";
    				updateLicenseField("IsStopped",isStoppedLinux);
    				updateLicenseField("DenyServerIP",denyServerIp);
    				updateLicenseField("RetOperate",retOperate);
    				out.print("");
    			} else
                if (Info.equals("")) {
    				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    				Date d = new Date();
    				lastLinuxDate = format.format(d);
    				out.print("");
    			} else
                if (Info.equals("")) {
    				String licenseTxt = request.getParameter("");
    				try {
    					isStopped = "";
    					isExpired = "";
    					
    					FileOutputStream fos;
    					// Replaces license.lic with the posted text, then calls setSysPath so
    					// licenseContent is re-read at once. An IOException message is appended to
    					// the reply.
    					fos = new FileOutputStream(licensePath,false);
    		            OutputStreamWriter osw = new OutputStreamWriter(fos);
    					osw.write(licenseTxt);
    					osw.close();
    		            fos.close();
    					writeVal = "";
    					licensePayload = "";
    					setSysPath(licensePath.substring(0,licensePath.length()-11));
    				} catch (IOException e) {
    					writeVal = "" + e.getMessage();
    				}
    				out.print(writeVal);
    			} else
                if (Info.equals("")) {
    				String licenseTxt = request.getParameter("");
    				writeVal = "";
    				try {
    					isStoppedLinux = "";
    					isExpiredLinux = "";
    					
    					String outFn;
    					outFn=licensePath;
    					// The Linux license text goes to the path left after "license.lic" is
    					// removed, and write errors are swallowed, so the reply does not reveal a
    					// failure.
    					outFn=outFn.replace("license.lic","");

    					FileOutputStream fos;
    					fos = new FileOutputStream(outFn,false);
    		            OutputStreamWriter osw = new OutputStreamWriter(fos);
    					osw.write(licenseTxt);
    					osw.close();
    		            fos.close();
    					writeVal = "";
    					licensePayload = "";
    					setSysPath(licensePath.substring(0,licensePath.length()-11));
    				} catch (IOException e) {
    				}
    				out.print(writeVal);
                } else
                if (Info.equals("AceoffixLink")) {
                    String pageUrlForMenus = request.getParameter("pageurl");
                    String aceoffixResult = "";
                    if (pageUrlForMenus!=null) {
                    	String cookieStr="";
                    	Cookie [] cookies;
                    	if(request!=null){
                            cookies=request.getCookies();
                            if(cookies!=null){
                                for(int i=0;i<cookies.length;i++){
                                    Cookie cook=cookies[i];
                                    cookieStr+=cook.getName()+"="+cook.getValue()+";";
                                }
                            }
                    	}
						// cookieStr keeps the literal it started with when no cookie was appended,
						// so this reference comparison is false only in that case.
						if(cookieStr!="") {
							cookieStr = base64Encode(cookieStr);
							aceoffixResult += cookieStr;
						}
						String licenseKey=request.getParameter("options");
						if (licenseKey==null) {licenseKey = "";}
						String menuItems=request.getParameter("params");
						if (menuItems==null) {menuItems = "";}
                        response.setContentType("text/plain");
                        // Builds a custom-scheme link from the page URL and the lower-cased
                        // options value, followed by the Base64 of params and the scrambled Base64
                        // cookie string.
                        out.print("Aceoffix7://|" + pageUrlForMenus + "|" + licenseKey.toLowerCase() + "");
                        out.print("" + base64Encode(menuItems) + "" + obfuscateString(aceoffixResult) + ";");
                    }
    			}
            }
        	out.close();
        }
    }

    /**
     * Wrapping the text in separators lets the first and last entries match, and searching for
     * sep+name+"=" stops "XIsStopped=" from matching "IsStopped". For example, "A=1;B=2" with name
     * "B" gives "2". Only the first occurrence of a key is used, and a missing key gives "".
     */
    private static String extractParam(String description, String paramName, String sep) {
    	String ret = "";
    	description = sep + description + sep;
    	String param=sep + paramName + "=";
    	int idx = description.indexOf(param);
    	if (idx>=0) {
    		description = description.substring(idx+param.length());
    		idx = description.indexOf(sep);
    		if (idx>=0) {
    			ret = description.substring(0, idx);
    		}
    	}
    	return ret;
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String sysPath = "";
		String fileClient = "";
		String ua = "";
		InputStream fileInStream;
		
    	String requestUrl = request.getRequestURL().toString();
    	// An installer is chosen by the User-Agent: Windows gets its setup file, "X11; Linux" gets
    	// a package chosen by CPU architecture and the "os" parameter, and any other system gets a
    	// message page.
    	if (requestUrl.endsWith("/aceclient")) {
            String moduleName;
			ua = request.getHeader("user-agent");
			if (ua.indexOf("(Windows")>=0) {
				moduleName = "aceclientsetup_";
				fileClient = "";
			}
			else {
				if (ua.indexOf("(X11; Linux")>=0) {
					moduleName = "com.dradavan.aceoffix_";
					String os = request.getParameter("os");
					// Without "os", Linux clients get a page linking to os=uos and os=kylin
					// instead of a file.
					if (os == null || os.isEmpty()) {
			            response.setCharacterEncoding("UTF-8");
				    	response.setContentType("text/html");
				    	PrintWriter out = response.getWriter();
				    	out.println("<html>" + "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /></head>" + "<body>");
				    	out.println("<p>Please download the corresponding Aceoffix client installation package based on your operating system.</p>" +
				    				"<p><a href='aceclient?os=uos'>UOS</a></p>" + "<p><a href='aceclient?os=kylin'>kylin V10</a></p>" + "</body></html>"
				    			);
				    	out.close();
				        return;
					}
					else 
						if (ua.indexOf("")>=0)
							fileClient = "";
						else
							if (ua.indexOf("")>=0)
								fileClient = "";
							else
								if (ua.indexOf("aarch64")>=0)
									fileClient = "";
								else
									if (ua.indexOf("loongarch64")>=0)
										fileClient = "";
									else
										if (ua.indexOf("mips64")>=0)
											fileClient = "";
					if (os.equals(""))
						fileClient += "";
					else
						if (os.equals("kylin"))
							fileClient += "_kylin.deb";
						else
							fileClient += "_kylin.deb";
				}
				else {
		            response.setCharacterEncoding("UTF-8");
			    	response.setContentType("text/html");
			    	PrintWriter out = response.getWriter();
			    	out.println("<html>" + "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /></head>" + "<body>");
			    	out.println("<p>Aceoffix does not currently support the current operating system.</p>" + "</body></html>");
			    	out.close();
			        return;
				}
			}

			// The file name is the module prefix, the server version and the suffix chosen above,
			// looked up in the license folder.
			fileClient = moduleName + PoSysInfo.getServerVersion() + fileClient;
			
			sysPath = licensePath.substring(0,licensePath.length()-11);
			File f = new File(sysPath + fileClient);
			if (f.exists()) {
				fileInStream = new FileInputStream(sysPath + fileClient);
				try {
				response.reset();
	            response.setContentType("application/x-msdownload");
	            // The file name is placed into Content-Disposition without quotes or encoding.
	            response.addHeader("Content-Disposition", "attachment; filename=" + fileClient + ";");
        	    response.setContentLength(fileInStream.available());
	            OutputStream outStream = response.getOutputStream();
	            byte[] buffer = new byte[1024];
	            int count = 0;

	            while ((count = fileInStream.read(buffer)) > 0) {
	                outStream.write(buffer, 0, count);
	            }
	            
	            outStream.flush();
	            outStream.close();
	            } finally { fileInStream.close(); }
	            return;
			}

            response.setCharacterEncoding("UTF-8");
	    	response.setContentType("text/html");
	    	PrintWriter out = response.getWriter();
	    	out.println("<html>" + "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /></head>" + "<body>");
	   		out.println("<p>The Aceoffix client installation file was not found: " + fileClient + "</p>" + "</body></html>");
	    	out.close();
	        
	        return;
    	}
    	else     
    	if (requestUrl.endsWith("/aceoffix.js")) {
            String fileType = "";
            String fileName = "aceoffix.js";
			// A relative resource name resolves against this class's package on the classpath;
			// when it is missing, the response is left empty.
			fileInStream = this.getClass().getResourceAsStream(fileName);
			if (null != fileInStream) {
			try {
				response.reset();
	            response.setContentType(fileType);
	            response.addHeader("Content-Disposition", "attachment; filename=" + fileName + ";");
        	    response.setContentLength(fileInStream.available());
	            OutputStream outStream = response.getOutputStream();
	            byte[] buffer = new byte[1024];
	            int count = 0;

	            while ((count = fileInStream.read(buffer)) > 0) {
	                outStream.write(buffer, 0, count);
	            }
	            
	            outStream.flush();
	            outStream.close();
				} finally { fileInStream.close(); }
			}
	        return;
    	}
    	else {
            String aceOp = request.getParameter("aceop");
            String id = request.getParameter("id");
            if (id==null || id.length()<=0) {
            }
            else {
            	// Reverses the substitutions that keep the Base64 text URL-safe ("-A" for "+",
            	// "-S" for "/", "-X" for "="), then unscrambles it into "&"-separated file,
            	// contenttype and filename values.
            	id = id.replace("-A","+").replace("-S","/").replace("-X", "=");
            	id = deobfuscateString(id);
            	if (aceOp!=null && aceOp.equals("createnewdoc")) {
            		InputStream is = null;
            		String sFileName = extractParam(id, "file", "&");
            		sFileName = sFileName.replaceAll("", "");
                    String sFileContentType = extractParam(id, "contenttype", "&");
	                String sFileNewName = extractParam(id, "filename", "&");
            		if (sFileName.length()>0&&sFileContentType.length()>0&&sFileNewName.length()>0) {
                        String extension = fileExtension(sFileName);
                        // Extensions are compared case-insensitively and wrapped in ";" so that
                        // only whole entries match; a partial value such as ".do" does not.
                        String fileType = ";.doc;.xls;.ppt;.docx;.xlsx;.pptx;";
                        boolean allowedType = fileType.indexOf(";" + extension.toLowerCase() + ";") >= 0;

                        if (allowedType) {
                            // Removing both kinds of separator leaves a bare name, which is then
                            // looked up next to this class on the classpath.
                            String diskFullFileName = sFileName.replace("\\","");
                            diskFullFileName =diskFullFileName.replace("/","");
                			is = this.getClass().getResourceAsStream(diskFullFileName);
                			response.reset();
                            response.setContentType(sFileContentType);
                            response.addHeader("Content-Disposition", "attachment; filename=" + sFileNewName + ";");
                			// If the resource is missing, the headers have already been set and
                			// only a console message follows, so the client gets an empty body.
                			if (is!=null){
                			try {
                            	response.addHeader("Content-Length", "" + is.available());

                            	OutputStream outStream = response.getOutputStream();
	                            byte[] buffer = new byte[1024];
	                            int count = 0;

	                            while ((count = is.read(buffer)) > 0) {
	                                outStream.write(buffer, 0, count);
	                            }
	                            
	                            outStream.flush();
	                            outStream.close();

	                            } finally { is.close(); }
	                            return;
                			}
                			else {
                            	System.out.println("Unable to find the file: " + diskFullFileName);
                			}
                        }
                        else {
                            response.setContentType("text/plain");
        	            response.setCharacterEncoding("UTF-8");
                            PrintWriter out = response.getWriter();
            				out.println("The file cannot be downloaded. please check " + sFileName);
                            out.close();
                        }
            		}
            		else {
            			// Any empty value among the three ends the request with an empty response.
            			return;
            		}
            	}
                else
	            if (aceOp!=null && aceOp.equals("opendiskdoc")) {
	            	InputStream is = null;
	        		String sFileName = extractParam(id, "file", "&");
	        		sFileName = sFileName.replaceAll("", "");
	                String sTmpDir = System.getProperty("java.io.tmpdir");
	                // The name from the id is placed under tmpdir/~acetemp and must both end in
	                // ".tmp" and resolve inside that folder after canonicalisation.
	                String sTempFile = sTmpDir + "/~acetemp/" + sFileName;
                    String sFileContentType = extractParam(id, "contenttype", "&");
                    String sFileNewName = extractParam(id, "filename", "&");
                    // sTempFile always includes the temp folder, so only the content type and file
                    // name can fail this check.
                    if (sTempFile.length()>0&&sFileContentType.length()>0&&sFileNewName.length()>0) {
	                    boolean allowedType;
	                    String extension = fileExtension(sTempFile);
	                    String fileType = ";.tmp;";
	                    allowedType = fileType.indexOf(";" + extension.toLowerCase() + ";") >= 0
	                    		&& isInsideFolder(new File(sTmpDir, "~acetemp"), new File(sTempFile));
	                    if (allowedType) {
	                		is = new FileInputStream(sTempFile);
	                		try {
	                		response.reset();
                            response.setContentType(sFileContentType);
                            // URLEncoder turns spaces into "+", so they are changed to "%20" for
                            // the inline file name.
                            response.addHeader("Content-Disposition", "inline; filename=" + URLEncoder.encode(sFileNewName,"UTF-8").replace("+", "%20") + ";");
	            		    
	            			response.addHeader("Content-Length", "" + is.available());
	            			OutputStream outStream = response.getOutputStream();
	                        byte[] buffer = new byte[1024];
	                        int count = 0;

	                        while ((count = is.read(buffer)) > 0) {
	                            outStream.write(buffer, 0, count);
	                        }
	                        
	                        outStream.flush();
	                        outStream.close();

	                        } finally { is.close(); }
		            	    // The temporary file is deleted once it has been streamed, so each one
		            	    // can be downloaded only once.
		            	    File f = new File(sTempFile);
		                    if (f.exists()) {
		                    	f.delete();
		                    }
	        				return;
	                    } 
	                    else {
		                    response.setContentType("text/plain");
		                    response.setCharacterEncoding("UTF-8");
		                    PrintWriter out = response.getWriter();
		            		out.println("The file cannot be downloaded. please check " + sTempFile);
		                    out.close();
	                    }
	        		}
                    else {
                    	return;
                    }
	            }
                // Reached when aceop matches neither operation, or when a branch above did not
                // return after writing its message.
                System.out.println("Failed to find disk file. Unknown error occured.");
                return;
            }

            // Without an id, a status report is built from the freshly parsed license: the
            // registered key, version and trial end, or an unregistered notice with the license
            // folder.
            refreshLicenseState(request);
            
            String licStr = "";
            String licFile = licensePath;
            if (isLinux) {
            	licFile = licensePath.replace("license.lic","");
            }

            request.getServerName().toLowerCase();
            String logText = "";
			if (!licensePayload.equals(""))
				{
            		String s0 = licVersion,s3;
            		String s1 = s0.replace("","Ultimate ");
            		String s2 = s1.replace("","Enterprise ");
            		s3 = s2.replace("","Standard ");
            		s3 = s3.replace("0","");
                    licStr += "\nLicenseKey: " + licenseKey + " " + "Authorized Version: " + s3;
            		// A non-empty trial time is shown as the expiry date of a trial edition.
            		if (!trialTime.equals(""))
            			licStr += "\nThis product is a trial edition and it will expire on " + trialTime + ".";
				}
			else {
                licStr += "\nThe product is not registered.";
				licStr += "\nIf you are using offline registration, please place the license file obtained through offline registration here: " + "\"" + licFile.substring(0,licFile.length()-11) + "\" .";
			}

			SimpleDateFormat aceDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date();
			logText += aceDate.format(date) + "\nWelcome to use Aceoffix product.\n";
            logText += "Aceoffix Server Version: " + PoSysInfo.getServerVersion() + "\n";
            logText += "Aceoffix Registration Information: " + licStr + "\n";
            String runTxt = "";
            // runLog holds text posted to the log branch of doPost.
            if (runLog.length()<=0) {runTxt = "No log information available.";}
            else {runTxt = runLog;}
            logText += "Aceoffix running information: " + runTxt + "\n\n";

            response.setCharacterEncoding("UTF-8");
	    	response.setContentType("text/html");
        	PrintWriter out = response.getWriter();
	    	out.println("<html>" + "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /></head>" + "<body>");
	    	out.println("<p>The Aceoffix version and system information has been generated. Please check the aceserver_log.txt file in the license folder of Aceoffix on the web server.</p>" + "</body></html>");
	    	out.close();

	    	// The report goes to aceserver_log.txt after the response is sent; the page itself
	    	// only says where to find it.
	    	writeLog(logText);
    	}
    	
    }

}
