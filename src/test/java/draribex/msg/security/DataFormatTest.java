/*
 * Tests DataFormat's static helpers: fixed-width padding and cutting measured in GBK bytes, Base64
 * checked against the JDK encoder, hex output in lowercase with case-insensitive parsing, and a
 * hex dump that wraps every 16 bytes. Each test calls the helpers directly and shares no state.
 */
package draribex.msg.security;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Base64;

import org.junit.Test;

public class DataFormatTest
{
	@Test
	public void formatFixStrExPadsAndCutsInGbkBytes()
	{
		assertEquals("ab  ", DataFormat.formatFixStrEx("ab", 'l', 4, ' '));
		assertEquals("**ab", DataFormat.formatFixStrEx("ab", 'r', 4, '*'));
		// Centering width 8 around 3 characters leaves 5 pad characters, which the expected value
		// splits as two on the left and three on the right.
		assertEquals("**abc***", DataFormat.formatFixStrEx("abc", 'c', 8, '*'));
		// "中文" takes 4 GBK bytes, so width 6 leaves room for just two pad characters.
		assertEquals("中文**", DataFormat.formatFixStrEx("中文", 'l', 6, '*'));
		assertEquals("abc", DataFormat.formatFixStrEx("abcdef", 'l', 3, ' '));
	}

	@Test
	public void b64RoundTripsAndRejectsBadInput()
	{
		byte[][] data = { { 1, 2, 3 }, { -1, -128, 0, 5 }, { (byte)0xfb, (byte)0xff } };
		for(byte[] d : data)
		{
			String s = DataFormat.B64Encode(d);
			assertEquals(Base64.getEncoder().encodeToString(d), s);
			assertArrayEquals(d, DataFormat.B64Decode(s));
		}
		// Each bad input gives null rather than an exception: a length that is not a multiple of
		// 4, a character outside the alphabet, too much padding, and '=' in mid-string.
		assertNull(DataFormat.B64Decode("QUJ"));
		assertNull(DataFormat.B64Decode("QU!D"));
		assertNull(DataFormat.B64Decode("Q==="));
		assertNull(DataFormat.B64Decode("QU=D"));
	}

	@Test
	public void hexRoundTripsInLowercase()
	{
		byte[] d = { 0x1a, (byte)0xff, 0 };
		assertEquals("1aff00", DataFormat.AscToHex(d));
		assertArrayEquals(d, DataFormat.HexToAsc("1AFF00"));
		// A non-hex character does not throw; the test pins the result of "g1" to the single byte
		// 0x01.
		assertArrayEquals(new byte[] { 0x01 }, DataFormat.HexToAsc("g1"));
	}

	@Test
	public void printstreamBreaksLinesEvery16Bytes() throws Exception
	{
		byte[] d = new byte[17];
		StringBuilder expected = new StringBuilder();
		for(int i = 0; i < d.length; i++)
		{
			d[i] = (byte)(i == 0 ? 0xab : i);
			// Each byte is two uppercase hex digits and a space; a newline follows the 16th byte
			// (i == 15) and the last one, so 17 bytes give a full line, then "10 \n".
			expected.append(String.format("%02X ", d[i] & 0xff)).append(i == 15 || i == 16 ? "\n" : "");
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush makes the printed text reach buf before it is read.
		DataFormat.printstream(d, new PrintStream(buf, true, "US-ASCII"));
		assertEquals(expected.toString(), buf.toString("US-ASCII"));
	}
}
