package com.obbenor.woodstock.install.utils;

import java.io.UnsupportedEncodingException;

/**
 * Cryptographic code to encrypt and decrypt a passPhrase given as a String
 *
 * The Salt is offset index of each byte of the passPhrase,
 *  to prevent identical letters from encrypting in the same way.
 * This "salt" is eXclusive-ORed with the Permute Key byte.
 * Each byte is eXclusive-ORed with the Permute Key byte and then
 *  added to the 'salty' index.
 * Finally each byte (8 bits) is turned into two "letters" or bytes between
 *  a and p by adding the character 'a' to each 4-bit segment, so the
 *  result looks like normal printable text.
 *
 * Decrypt removes these steps in reverse order.
 */
public class GentranPermute {

  private static final byte PERMUTE_KEY = (byte)0x4f;

  public static String encrypt(String dataToEncrypt) {
    String encrypted = null;
    try {
      byte[] data = dataToEncrypt.getBytes("UTF-8");
      byte[] encryptedBytes = new byte[2*data.length];
      int i=0;
      for (i=0; i<data.length; ++i) {
        byte currByte = data[i];

        byte c = (byte)(
          (currByte ^ PERMUTE_KEY) + (i ^ PERMUTE_KEY)
        );
        // Mask before shifting so the sign bit of the byte is not carried into the high nibble
        encryptedBytes[i*2]   = (byte)( 'a' + ( (c&0x00f0 ) >> 4 ) );
        encryptedBytes[i*2+1] = (byte)( 'a' + (  c&0x000f ) );
      }
      encrypted = new String(encryptedBytes, "UTF-8");

    } catch (UnsupportedEncodingException exc) {
      System.err.println("UnsupportedEncodingException in encrypt " + exc);
    }
    return encrypted;
  }

  public static String decrypt(String encryptedData) {
    String decrypted = null;
    try {
      byte[] encryptedBytes = encryptedData.getBytes("UTF-8");
      byte[] decryptedBytes = new byte[encryptedBytes.length/2];
      for (int i=0; i<encryptedBytes.length/2; ++i) {

        byte c = (byte)(
           ( ( encryptedBytes[i*2] - 'a') << 4 ) + 
              encryptedBytes[i*2+1] - 'a'
        );
        decryptedBytes[i] = (byte)( (c-(i ^ PERMUTE_KEY) ) ^ PERMUTE_KEY);
      }
      decrypted = new String(decryptedBytes, "UTF-8");
    } catch (UnsupportedEncodingException exc) {
      System.err.println("UnsupportedEncodingException in decrypt " + exc);
    }
    return decrypted;
  }

  public static void main(String[] args) {
    if (args.length == 1) {
      String passPhrase          = args[0];
      String encryptedPassPhrase = encrypt(passPhrase);
      String decryptedPassPhrase = decrypt(encryptedPassPhrase);
      System.out.println(
        "Original  = " + args[0] +
        "\nEncrypted = " + encryptedPassPhrase +
        "\nDecrypted = " + decryptedPassPhrase
      );
    }
    else {
      System.out.println("GentranPermute argument: "+
              " passphrase to encrypt and then, decrypt");
    }
    System.exit(0);
  }

}
