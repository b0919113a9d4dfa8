/*
 * Static helpers that convert between bytes and text: fixed-width padding measured in bytes of a
 * configurable charset, Base64 encoding and decoding with '=' padding, lowercase hex encoding and
 * decoding, and an uppercase hex dump to a print stream. The methods share no state except
 * CHARSET_NAME, which only formatFixStrEx reads. Overloads delegate to the variant with the most
 * parameters, and HexToAsc decodes each character through getHex.
 */
package draribex.msg.security;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

public class DataFormat {

	/* Default Charset */
	public static String CHARSET_NAME="GBK"; 
	
	/**
	 * 扩展String formatFixStr格式化，可针对字符型和数值型
	 */
	public static String formatFixStrEx(String val, int align, int fixlen,
			char ch) {
		byte[] commBytes = null;
		int len = 0;
		int len2 = 0;
		StringBuilder buf = new StringBuilder();
		try {
			commBytes = val.getBytes(CHARSET_NAME);

			// Width is measured in encoded bytes, but padding is added as characters. For example,
			// "ab" with fixlen 5, align 'r' and ch '0' gives "000ab".
			len = commBytes.length;
			len2 = fixlen;

			// A longer value is cut to its first fixlen bytes and returned without padding.
			if (len > fixlen) {
				val = new String(commBytes, 0, fixlen, CHARSET_NAME);
				return val;
			}
		} catch (UnsupportedEncodingException e) {
			// If the charset is unsupported, len stays 0, so the full fixlen of fill is added
			// around val.
			e.printStackTrace();
		}

		// align is compared as a char code. Any value other than 'r' or 'l' centres the text.
		if (align == 'r') {
			for (int i = 0; i < len2 - len; i++)
				buf.append(ch);
			buf.append(val);
		} else if (align == 'l') {
			buf.append(val);
			for (int i = 0; i < len2 - len; i++)
				buf.append(ch);
		} else {
			// Centring puts the odd extra fill on the right. For example, len 2 and fixlen 7 give
			// left 2 and right 3.
			int left = (len2 - len) / 2;
			int right = len2 - len - left;
			for (int i = 0; i < left; i++)
				buf.append(ch);
			buf.append(val);
			for (int i = 0; i < right; i++)
				buf.append(ch);
		}

		return buf.toString();
	}

	public static String B64Encode(byte[] inbuf) {
		if (inbuf == null)
			return "";
		return B64Encode(inbuf, 0, inbuf.length);
	}

	/*
	 * ------------------------------------------------------------
	 * ------------------------------------------- Name : base64 encode
	 * Explain : data string code base64 Parameter :
	 * inbuf : byte buffer offset : packet start position length : encode length
	 * Return : return base64 string
	 * ------------------------------------------------------
	 * -------------------------------------------------------
	 */
	public static String B64Encode(byte[] inbuf, int offset, int length) {
		if (inbuf == null || inbuf.length == 0)
			return "";

		byte BASE64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
				.getBytes();
		// Every started group of 3 input bytes yields 4 output characters. For example, length 5
		// gives (4/3+1)*4 = 8.
		byte[] outbuf = new byte[((length - 1) / 3 + 1) * 4];
		int i, outpos = 0;
		int remainder = length % 3;

		// Only whole 3-byte groups are encoded here. When the loop ends, i points at the first
		// leftover byte.
		for (i = offset; i < offset + length - remainder; outpos += 4, i += 3) {
			// Masking before shifting keeps sign extension of the byte out of the 6-bit table
			// index.
			outbuf[outpos + 0] = BASE64[(inbuf[i + 0] & 0xFC) >> 2];
			outbuf[outpos + 1] = BASE64[(inbuf[i + 0] & 0x03) << 4
					| (inbuf[i + 1] & 0xF0) >> 4];
			outbuf[outpos + 2] = BASE64[(inbuf[i + 1] & 0x0F) << 2
					| (inbuf[i + 2] & 0xC0) >> 6];
			outbuf[outpos + 3] = BASE64[inbuf[i + 2] & 0x3F];
		}

		// One leftover byte gives two characters plus "==". Two leftover bytes give three
		// characters plus "=".
		if (remainder == 1) {
			outbuf[outpos + 0] = BASE64[(inbuf[i + 0] & 0xFC) >> 2];
			outbuf[outpos + 1] = BASE64[(inbuf[i + 0] & 0x03) << 4];
			outbuf[outpos + 2] = '=';
			outbuf[outpos + 3] = '=';
			outpos += 4;
		} else if (remainder == 2) {
			outbuf[outpos + 0] = BASE64[(inbuf[i + 0] & 0xFC) >> 2];
			outbuf[outpos + 1] = BASE64[(inbuf[i + 0] & 0x03) << 4
					| (inbuf[i + 1] & 0xF0) >> 4];
			outbuf[outpos + 2] = BASE64[(inbuf[i + 1] & 0x0F) << 2];
			outbuf[outpos + 3] = '=';
			outpos += 4;
		}
		return new String(outbuf, 0, outpos);
	}

	public static byte[] B64Decode(String in) {
		byte BASE64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
				.getBytes();
		byte[] inbuf = in.getBytes();
		byte[] outbuf = new byte[inbuf.length];
		byte ch = 0;
		int i, inpos = 0, outpos = 0;
		boolean findflag;

		int state = 0;
		if (inbuf == null)
			return null;
		if (inbuf.length == 0)
			return null;

		if (inbuf.length % 4 != 0)
			return null;

		for (inpos = 0; inpos < inbuf.length; inpos++) {
			ch = inbuf[inpos];
			// '=' or a NUL byte ends the data characters.
			if ((ch == '=') || (ch == 0))
				break;

			findflag = false;
			int pos = 0;
			// The index found in the table is the character's 6-bit value.
			for (pos = 0; pos < 64; pos++) {
				if (ch == BASE64[pos]) {
					findflag = true;
					break;
				}
			}
			if (findflag == false)
				return null;

			// state counts characters within the current group of four. Each character after the
			// first completes a byte and starts the next one with its leftover bits. For example,
			// "TQ==" gives 19<<2 = 76, then 76|(16>>4) = 77, a single byte.
			switch (state) {
			case 0:
				outbuf[outpos + 0] = (byte) (pos << 2);
				state = 1;
				break;
			case 1:
				outbuf[outpos + 0] |= (pos >> 4);
				outbuf[outpos + 1] = (byte) ((pos & 15) << 4);
				outpos++;
				state = 2;
				break;
			case 2:
				outbuf[outpos + 0] |= (pos >> 2);
				outbuf[outpos + 1] = (byte) ((pos & 3) << 6);
				outpos++;
				state = 3;
				break;
			case 3:
				outbuf[outpos + 0] |= pos;
				outpos++;
				state = 0;
				break;
			}
		}
		// Padding may only follow 2 or 3 data characters. After 2, the next character must also be
		// '='. After 3, only NUL or space may follow.
		if (ch == '=') {
			switch (state) {
			case 0:
			case 1:
				return null;
			case 2:
				if ((inpos >= inbuf.length) || (inbuf[inpos + 1] != '='))
					return null;
				break;
			case 3:
				for (i = inpos + 1; i < inbuf.length; i++) {
					if ((inbuf[i] != 0) && (inbuf[i] != 32))
						return null;
				}
				break;
			}
		} else {
			// Input without padding must end on a complete group of four.
			if (state != 0)
				return null;
		}

		
		byte[] outdata= new byte[outpos];
		for(i=0;i<outpos;i++){outdata[i]=outbuf[i];}
		outbuf=null;
		return outdata;
	}

	/**
	 * Any character that is not a hex digit decodes as 0.
	 */
	public static int getHex(char c) {
		if (c >= '0' && c <= '9')
			return c - '0';

		else if ((c >= 'a' && c <= 'f'))
			return 10 + c - 'a';

		else if ((c >= 'A' && c <= 'F'))
			return 10 + c - 'A';
		else
			return 0;
	}

	/*
	 * ------------------------------------------------------------
	 * ------------------------------------------- Name : ASC to HEX
	 * Explain : ASC bit string coding to the corresponding hex
	 * string Parameter : bb : ASC buffer Return : return hex string
	 * ------------------------------------------------------
	 * -------------------------------------------------------
	 */
	public static String AscToHex(byte[] bb) {
		if (bb == null || bb.length == 0)
			return "";

		int ch = 0;
		int pos = 0;
		byte[] ss = new byte[bb.length * 2];

		for (int i = 0; i < bb.length; i++) {
			// The high nibble comes first, and 48 and 97 are the codes of '0' and 'a'. For
			// example, byte 0xA2 gives "a2".
			ch = (bb[i] >> 4) & 0x0F;
			if ((ch >= 0) && (ch <= 9))
				ch = ch + 48;
			else
				ch = 97 + (ch - 10);
			ss[pos++] = (byte) ch;

			ch = bb[i] & 0x0F;
			if ((ch >= 0) && (ch <= 9))
				ch = 48 + ch;
			else
				ch = 97 + (ch - 10);
			ss[pos++] = (byte) ch;
		}
		return new String(ss);
	}

	/**
	 * hex string convert to byte[]
	 * 
	 */
	public static byte[] HexToAsc(String s) {
		if (s == null || s.length() == 0)
			return null;

		byte ch1 = 0;
		byte ch2 = 0;
		int len = s.length();
		byte[] ss = new byte[len / 2];
		int pos = 0;

		// Each pair of characters gives one byte, high nibble first, so the input is expected to
		// have even length.
		for (int i = 0; i < len; i += 2) {
			ch1 = (byte) (getHex(s.charAt(i)));
			ch2 = (byte) (getHex(s.charAt(i + 1)));
			ss[pos++] = (byte) ((ch1 << 4) | ch2);
		}
		return ss;
	}

	public static void printstream(String s) {
		if (s == null || s.length() == 0)
			return;
		// Converts with the platform default charset, not CHARSET_NAME.
		printstream(s.getBytes());
	}

	public static void printstream(byte[] ss) {

		printstream(ss, System.out);
	}

	/**
	 * Prints uppercase hex with a space after each byte and a newline after every 16 bytes.
	 */
	public static void printstream(byte[] ss, PrintStream out) {
		if (ss == null || ss.length == 0)
			return;

		int c = 0;
		for (int i = 0; i < ss.length; i++) {
			c = ss[i];
			c = (c >> 4) & 0x0F;
			if ((c >= 0) && (c <= 9))
				c = c + 48;
			else
				c = 65 + (c - 10);
			out.print((char) c);

			c = ss[i];
			c &= 0x0F;
			if ((c >= 0) && (c <= 9))
				c = c + 48;
			else
				c = 65 + (c - 10);
			out.print((char) c);
			out.print(" ");

			if ((i + 1) % 16 == 0)
				out.print("\n");
		}
		// Ends a partial last line with a newline.
		if (ss.length % 16 != 0)
			out.print("\n");
	}

	/**
	 * Round-trips a hex string through HexToAsc and AscToHex and prints the lowercase result.
	 */
	public static void main(String[] args) {
		String text="A23A40818AC180300000000002000001";
		byte[]  bytes=HexToAsc(text);
		String hex=AscToHex(bytes);
		System.out.println(hex);
	}

}
