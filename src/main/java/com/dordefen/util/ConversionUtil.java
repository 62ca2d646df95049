package com.dordefen.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class ConversionUtil
{
	// RADIANS/DEG TO DEGREES/RADIANS CONVERSION CONSTANTS
	public final static float RAD_TO_DEG = 57.295776f;
	/**
	 * These are π/180 and its inverse, rounded to float.
	 */
	public final static float DEG_TO_RAD = 0.017453292f;

	public static float Dp2Pixel(float p_fDp, Context p_oContext)
	{
		Resources oResources = p_oContext.getResources();
		DisplayMetrics oMetrics = oResources.getDisplayMetrics();
		// 160 dpi is the baseline density, where 1 dp is 1 pixel. At 480 dpi, 10 dp gives 30 px.
		return p_fDp * (oMetrics.densityDpi / 160f);
	}

	public static float PixelsToDp(float p_fPixels, Context p_oContext)
	{
		Resources oResources = p_oContext.getResources();
		DisplayMetrics oMetrics = oResources.getDisplayMetrics();
		return p_fPixels / (oMetrics.densityDpi / 160f);
	}

	/**
	 * Converts the contents of the given stream to a byte array.
	 * 
	 * @param p_oInputStream Stream containing the data to be converted to a byte array.
	 * @return Returns the content of the input stream in the form of a byte array.
	 */
	public static byte[] InputStream2ByteArray(InputStream p_oInputStream)
	{
		ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();
		byte[] aData = new byte[16384];
		int nBytesRead = 0;

		try
		{
			// Reads in 16 KB chunks until end of stream; the stream itself is left open for the
			// caller to close.
			while ((nBytesRead = p_oInputStream.read(aData, 0, aData.length)) != -1)
			{
				oByteArrayOutputStream.write(aData, 0, nBytesRead);
			}


			oByteArrayOutputStream.flush();
			oByteArrayOutputStream.close();
		}
		catch (IOException e)
		{
			// On a read error the bytes gathered so far are still returned, so a short array does
			// not prove the stream ended.
			e.printStackTrace();
		}


		return oByteArrayOutputStream.toByteArray();
	}

	/**
	 * Converts the contents of the given stream to a byte buffer.
	 * 
	 * @param p_oInputStream Stream containing the data to be converted to a byte buffer.
	 * @return Returns the content of the input stream in the form of a byte buffer.
	 */
	public static ByteBuffer InputStream2ByteBuffer(InputStream p_oInputStream)
	{
		return ByteBuffer.wrap(InputStream2ByteArray(p_oInputStream));
	}
	
	public static String ColorInt2HexString(int p_crColor)
	{
		String sColor = Integer.toHexString(p_crColor);
		// Pads with leading zeros to six digits, so 0xFF gives "0000ff"; a nonzero top byte yields
		// eight digits.
		int nRemainingChars = 6 - sColor.length();
		for (int i = 0; i < nRemainingChars; i++)
		{
			sColor = '0' + sColor;
		}
		return sColor;
	}

	/**
	 * Returns true if the given value is a power of 2 number.
	 * This function works with (32 bit) integers.
	 */
	public static boolean IsPowerOfTwo(int p_nValue)
	{
		return (p_nValue != 0) && (p_nValue - 1 & p_nValue) == 0;
	}

	/**
	 * Returns the smallest power of 2 number that is strictly greater than n.</br>
	 * e.g. NextPowerOfTwo(21) will return 32</br>
	 * NextPowerOfTwo(32) will return 64</br>
	 * 
	 * @param n the number to check.
	 * @return the smallest power of 2 number bigger than the parameter.
	 */
	public static int NextPowerOfTwo(int n)
	{
		// set all bits below the highest set bit, then add one
		n |= n >> 1;
		n |= n >> 2;
		n |= n >> 4;
		n |= n >> 8;
		n |= n >> 16;

		// Holds for 0 to 2^30 - 1. For example, 21 smears to 31 and gives 32, and 0 gives 1.
		return n + 1;
	}

	/**
	 * 
	 * Returns the biggest power of 2 number that is smaller than or equal to n.</br>
	 * e.g. PreviousPowerOfTwo(21) will return 16</br>
	 * PreviousPowerOfTwo(16) will return 16, because n is already a power of 2 number.<br>
	 * PreviousPowerOfTwo(3) will return 2.
	 * 
	 * @param n the number to compute the power of 2 for.
	 * @return the biggest power of 2 that is not greater than n.
	 */
	public static int PreviousPowerOfTwo(int n)
	{
		// keeps only the most significant set bit of n
		n |= n >> 1;
		n |= n >> 2;
		n |= n >> 4;
		n |= n >> 8;
		n |= n >> 16;
		
		// Subtracting the half leaves only the top bit: 21 smears to 31, and 31 - 15 = 16. 0 stays
		// 0.
		return n - (n >> 1);
	}
}
