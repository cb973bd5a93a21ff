/*
 * Encrypts and decrypts strings and char arrays with AES, and carries the ciphertext as Base64
 * text. One static key, shared by every caller, is Base64 text held as bytes; setPasswordKey can
 * overwrite its leading bytes with a caller's password. Each call builds a new Cipher from
 * whatever key is current at that moment. A security failure prints a message and ends the JVM
 * with status -1, and null input returns null.
 */
package com.obbenor.woodstock.install;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtils
{
    // Base64 text of the AES key
    private static final byte[] SYMMETRIC_KEY = { 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 61, 61 };
    /**
     * Mutable static state that every thread shares; a new key affects only calls made after
     * setPasswordKey returns.
     */
    private static byte[] passwordKey = EncryptionUtils.SYMMETRIC_KEY;
    private static final Encodings ENCODING = Encodings.DEFAULT;

    /**
     * Builds a key of the same length as the default: at most length-2 password bytes go first,
     * and the rest comes from the default table. For a 24-byte table and the password "abc",
     * positions 0 to 2 become 'a','b','c' and positions 3 to 23 keep the default bytes; a 30-byte
     * password is cut to 22. A null password leaves the current key unchanged.
     */
    public static void setPasswordKey(String newPasswordKey)
    {
        if (newPasswordKey != null)
        {
            byte[] newKey = new byte[SYMMETRIC_KEY.length];
            byte[] pwdKey = ENCODING.toBytes(newPasswordKey);
            int len = pwdKey.length;
            // Capping the copy at length-2 means the last two positions always keep the default
            // key's bytes.
            if (SYMMETRIC_KEY.length - 2 < pwdKey.length)
            {
                len = SYMMETRIC_KEY.length - 2;
            }
            int i = 0;
            for (int m = 0; m < len; m++)
            {
                newKey[(i++)] = pwdKey[m];
            }
            for (; i < SYMMETRIC_KEY.length; i = i + 1)
            {
                newKey[i] = SYMMETRIC_KEY[i];
            }
            passwordKey = newKey;
        }
    }

    public static String encrypt(String standardStr)
    {
        if (standardStr != null)
        {
            try
            {
                // Mode 1 is Cipher.ENCRYPT_MODE. The ciphertext is Base64-encoded, and that text
                // goes through the default-charset bytes and back to a String.
                Cipher cipher = getAndInitCipher(1);
                byte[] byteValue = cipher.doFinal(ENCODING.toBytes(standardStr));
                return ENCODING.toString(PCBase64.encode(byteValue).getBytes());
            } catch (GeneralSecurityException e)
            {
                System.out.println("Error :" + e.getMessage());

                // System.exit does not return; the following return only satisfies the compiler.
                System.exit(-1);
                return null;
            }
        }
        return null;
    }

    /**
     * Same steps as encrypt, but it works on arrays and zeroes the plaintext bytes and the raw
     * ciphertext once each has been used.
     */
    public static char[] encryptChars(char[] chars)
    {
        if (chars != null)
        {
            try
            {
                Cipher cipher = getAndInitCipher(1);
                byte[] bytes = ENCODING.toBytes(chars);
                byte[] byteValue = cipher.doFinal(bytes);
                Arrays.fill(bytes, (byte) 0);
                String convertedBytes = PCBase64.encode(byteValue);
                Arrays.fill(byteValue, (byte) 0);
                char[] encryptedChars = ENCODING.toChars(convertedBytes.getBytes());
                Arrays.fill(convertedBytes.getBytes(), (byte) 0);
                return encryptedChars;
            } catch (GeneralSecurityException e)
            {
                System.out.println("Error :" + e.getMessage());

                System.exit(-1);
                return null;
            }
        }
        return null;
    }

    public static String decrypt(String encryptedStr)
    {
        if (encryptedStr != null)
        {
            try
            {
                // Base64 decoding comes before decryption because encrypt applies it last; mode 2
                // is Cipher.DECRYPT_MODE.
                byte[] encryptedString = PCBase64.decode(encryptedStr);

                Cipher cipher = getAndInitCipher(2);
                byte[] byteValue = cipher.doFinal(encryptedString);
                return ENCODING.toString(byteValue);
            } catch (GeneralSecurityException e)
            {
                System.out.println("Error with decrypt(String):" + e.getMessage());

                System.exit(-1);
                return null;
            }
        }
        return null;
    }

    /**
     * Reverses encryptChars: the chars become default-charset bytes, then Base64 text, then
     * ciphertext, then plaintext bytes, then chars; each intermediate array is zeroed after the
     * next step has used it.
     */
    public static char[] decryptChars(char[] encryptedChars)
    {
        if (encryptedChars != null)
        {
            try
            {
                byte[] encryptedBytes = ENCODING.toBytes(encryptedChars);
                byte[] convertedBytes = PCBase64.decode(ENCODING.toString(encryptedBytes));
                Arrays.fill(encryptedBytes, (byte) 0);
                byte[] decryptedBytes = getAndInitCipher(2).doFinal(convertedBytes);
                Arrays.fill(convertedBytes, (byte) 0);
                char[] decryptedChars = ENCODING.toChars(decryptedBytes);
                Arrays.fill(decryptedBytes, (byte) 0);
                return decryptedChars;
            } catch (GeneralSecurityException e)
            {
                System.out.println("Error :" + e.getMessage());

                System.exit(-1);
                return null;
            }
        }
        return null;
    }

    /**
     * Turns the current key bytes into a String with the platform default charset, Base64-decodes
     * it through PCBase64, and initialises an AES cipher. With only the algorithm named, the
     * provider picks the default mode and padding. A decoded key that is not 16, 24 or 32 bytes
     * long makes init throw InvalidKeyException, which the calling method turns into a process
     * exit.
     */
    private static Cipher getAndInitCipher(int mode)
            throws GeneralSecurityException
    {
        String password = new String(passwordKey);
        byte[] key = PCBase64.decode(password);
        Cipher cipher = Cipher.getInstance("aes");
        cipher.init(mode, new SecretKeySpec(key, "aes"));
        return cipher;
    }
}
