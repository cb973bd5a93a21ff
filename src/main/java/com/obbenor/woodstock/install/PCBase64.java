/*
 * Converts between bytes and the standard Base64 alphabet with '=' padding, and a command-line
 * main converts whole files in either direction. encode packs each three input bytes into a 24-bit
 * big-endian word and emits four 6-bit characters through FromIndexToValue. decode reverses this
 * four characters at a time through FromValueToIndex and collects the bytes in a Vector. The
 * static total and debug fields are shared by every call in the process.
 */
package com.obbenor.woodstock.install;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.Vector;

public class PCBase64
{
	/**
	 * Counts FromValueToIndex calls across all decodes; main prints it when debug is set.
	 */
	static int total = 0;
	static boolean debug = false;
	
	/**
	 * Maps an alphabet character to its 6-bit value; digits use b + 4 because '0' (48) must land
	 * at 52. Padding and every other character give 64, which decode treats as the end of a group.
	 */
	private static int FromValueToIndex(byte b)
	{
		int index = 0;
		if(b >= (byte) 'A' && b < (byte) 'A' + 26)
			index = (byte) (b - (byte) 'A');
		else if(b >= (byte) 'a' && b < (byte) 'a' + 26)
			index = (byte) (b - (byte) 'a' + 26);
		else if(b >= (byte) '0' && b < (byte) '0' + 10)
			index = (byte) (b + 4);
		else if(b == '+')
			index = 62;
		else if(b == '/')
			index = 63;
		else if( b == '=')
			index = 64;
		else 
			index = 64;
		total++;
		return( index);
	}

	/**
	 * Inverse mapping for values 0..63; anything else returns the char 0, but encode masks each
	 * index with 0x3f so it only passes values in range.
	 */
	private static char FromIndexToValue(int b)
	{
		char c = 0;
		if(b  < 26 && b >= 0)
			c = (char) (b + (byte) 'A');
		else if(b < 26 + 26 && b >= 26)
			c = (char) (b + (byte) 'a' - 26);
		else if(b < 52 + 10 && b >= 52 )
			c = (char) (b + (byte) '0' - 52);
		else if(b == 62)
			c = '+';
		else if(b == 63)
			c = '/';
		return( c);
	}


	public static void setDebug(boolean flag)
	{
		debug = flag;
	}

	public static String encode(String s)
	{
		return(encode(s.getBytes()));
	}

	public static String encode(byte inByteArray[])
	{
		return(encode(inByteArray, inByteArray.length));
		
	}	

	public static byte[] encodeb(byte inByteArray[])
	{
		return encode(inByteArray, inByteArray.length).getBytes();
		
	}	

	public static  String encode(byte inByteArray[], int length)
	{
		int totalIn = length;
		int totalOut = 0;
			
		// Four characters per started group of three bytes: length 5 gives ((4 / 3) + 1) * 4 = 8,
		// and zero length gives an empty string.
		int outCharArrayLen = (length == 0) ? 0 : ((((length - 1)/3) + 1)*4);
		if(debug) System.out.println("Estimated out " + outCharArrayLen);
		char outCharArray[] = new char[outCharArrayLen];

		// lower 6bit becomes the value for the conversion later
		// Note that the byte lookup word is formed in BigEndian Format.

		int outCharArrayIndex = 0;
		int i = 0;
		// Handles full three-byte groups only; one or two trailing bytes are handled below with
		// padding.
		while(i + 3 <= length)
		{
			int packed = (inByteArray[i++] &0xff) << ((3 - 1) * 8); 
			packed |= (inByteArray[i++] & 0xff) << ((3 - 2) * 8);
			packed |= ((inByteArray[i++] & 0xff) << ((3 - 3) * 8) );
			// Shifts 18, 12, 6 and 0 take the 6-bit fields from high to low; for "Man" (0x4D616E)
			// they give 19, 22, 5 and 46, which is "TWFu".
			for(int shift = ((4 - 1) * 6); shift >= 0; shift -= 6)
			{
				int tableIndex = (byte) (packed >> shift) & 0x3f;
				outCharArray[outCharArrayIndex++] = FromIndexToValue(tableIndex);
				totalOut++;
			}
		}

		// Two leftover bytes fill 16 bits, so shifts 18, 12 and 6 give three characters and one
		// '=' completes the group.
		if(length - i ==2)
		{
			int packed = (inByteArray[i] & 0xff) << ((3 - 1) * 8);
			packed |= (inByteArray[i + 1] & 0xff) << ((3 - 2) * 8);
			for(int shift = ((4 -1) * 6); shift >= 6; shift -= 6)
			{
				int tableIndex = (byte) (packed >> shift) & 0x3f;
				outCharArray[outCharArrayIndex++] = FromIndexToValue(tableIndex);
				totalOut++;
			}
			outCharArray[outCharArrayIndex++] = '=';
				totalOut++;
		}
		else if (length - i ==1)
		{
			// One leftover byte: shifts 18 and 12 give two characters, then two '=' pad the group
			// to four.
			int packed = (inByteArray[i] & 0xff) << ((3 - 1) * 8);
			for(int shift = ((4 -1) * 6); shift >= 12; shift -= 6 )
			{
				int tableIndex = (byte) (packed >> shift) & 0x3f;
				outCharArray[outCharArrayIndex++] = FromIndexToValue(tableIndex);
				totalOut++;
			}		
			outCharArray[outCharArrayIndex++] = '=';
				totalOut++;

			outCharArray[outCharArrayIndex++] = '=';
				totalOut++;
		}
			if(debug)	
			{
				System.out.println("Total out " + totalOut);
				System.out.println("Total In " + totalIn);
			}
		return(new String(outCharArray));
	}

	public static byte[] decode(String s)
	{		
		// Only complete four-character groups are read, so each string passed in must hold whole
		// groups.
		char c[] = (s).toCharArray();
		int value = 0;
		Vector v = new Vector();
		int i;
		for(i = 0; i + 4 <= c.length; i+= 4) 
		{
			int j = 0;
			for(j = 0; j < 4; j++)
			{
				int temp = FromValueToIndex((byte) c[i + j]);
				if(debug) System.out.println("index " +  temp);
				// The first padding or non-alphabet character ends the group, leaving j as the
				// count of valid characters before it.
				if(temp >= 64)
				{
					break;
				}
				value += temp << (3 - j)*6;
			}
			// Two valid characters carry 12 bits, enough for one byte; three carry 18 bits for two
			// bytes; four carry three bytes. With j of 0 or 1 nothing is added.
			if(j == 2)
			{
				byte b =(byte) ((value >> 16) & 0xFF);
				v.addElement(new Byte(b));
			}
			else if(j ==3)
			{
				byte b;
				for(int k = 16; k >= 8; k -= 8)
				{
					b = (byte) ((value >> k) & 0xFF);
					v.addElement(new Byte(b));
				}
			}
			else if(j == 4)
			{
				byte b1;
				for(int k = 16; k >= 0; k -= 8)
				{
					b1= (byte) ((value >> k) & 0xFF);
					v.addElement(new Byte(b1));
				}
			}
				// Reset so the next group does not add onto this group's bits.
				value = 0;
		}

		byte bArray[] = new byte[v.size()]; 
		for(int l = 0; l < v.size(); l++)
			bArray[l] = ((Byte) v.elementAt(l)).byteValue();
		return bArray;

	}
	public static void main(String[] args)
	{
		String orig = null;
		BufferedReader fr = null;
		PrintWriter pr = null;
		FileInputStream fi = null;
		FileOutputStream fo = null;
		// 48 bytes encode to exactly 64 characters, so each full read becomes one 64-character
		// output line.
		byte buffer[] = new byte[48];
		try
		{
			// args[0] is the input path, args[1] the output path and args[2] picks the direction;
			// any value other than "decode" encodes. Too few arguments throw and land in the catch
			// below.
			if(args[2].equals("decode"))
			{
				fr = new BufferedReader(new FileReader(new File(args[0])));
				fo = new FileOutputStream(args[1]);
				// Each line is decoded on its own, so the input must keep every line as whole
				// four-character groups, as the encode branch writes them.
				while( (orig = fr.readLine()) != null)
				{
					fo.write(PCBase64.decode(orig));
				}
				fr.close();
				fo.close();
			}
			else
			{
				fi = new FileInputStream(args[0]);
				pr = new PrintWriter(new FileOutputStream(args[1]));
				int byteRead = 0;
				while((byteRead = fi.read(buffer)) != -1)
				{
					if(debug) 
						{
							System.out.println("Read " + new String(buffer));
							System.out.println(PCBase64.encode(buffer, byteRead));
						}
					// Only byteRead bytes are encoded, so a short final read gets padding instead
					// of leftover buffer bytes.
					pr.println(PCBase64.encode(buffer, byteRead));
					pr.flush();
				}
			}
		}
		catch( Exception e)
		{	
			e.printStackTrace();
		}
		finally
		{
			// Each close is tried separately so that one failure does not skip the rest.
			try { if(fr != null) fr.close(); } catch(Exception e) {}
			try { if(fo != null) fo.close(); } catch(Exception e) {}
			try { if(fi != null) fi.close(); } catch(Exception e) {}
			if(pr != null) pr.close();
		}

		if(debug) System.out.println("The total byte read is " + total);
	}
}
