/*
 * Converts bytes to uppercase hex, two characters per byte: each byte is masked to 0 to 255 and
 * split into high and low nibbles, so byte -1 gives "FF" and 10 gives "0A".
 */
package com.valmeza.livingdetection.device;

public class HexUtil
{
	protected static final char HEX_DIGITS[] =
		{ '0', '1', '2', '3', '4', '5', //
			'6', '7', '8', '9', 'A', 'B', //
			'C', 'D', 'E', 'F' };

	public static String bytesToHex(byte[] bytes)
	{
		final char[] hexChars = new char[bytes.length * 2];

		for (int j = 0; j < bytes.length; j++)
		{
			int v = bytes[j] & 0xff;
			hexChars[j * 2] = HEX_DIGITS[v >>> 4];
			hexChars[j * 2 + 1] = HEX_DIGITS[v & 0xf];
		}

		return new String(hexChars);
	}
}
