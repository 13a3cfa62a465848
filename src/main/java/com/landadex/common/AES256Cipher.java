/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, using the caller's
 * key and one IV shared by both methods. Because both methods use the same IV, decrypt only
 * reverses encrypt when it is given the same key. Each call builds a new Cipher, so the methods
 * share no cipher state.
 */
package com.landadex.common;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256Cipher {
	
	private static byte[] ivBytes;
	static {
		// AES-CBC needs a 16-byte IV, or init throws InvalidAlgorithmParameterException.
		ivBytes = "a2xhcgAAAAAAAAAA".getBytes();
	}
	
	public static byte[] decrypt(byte[] key, byte[] encrypted) throws
	NoSuchAlgorithmException,
	NoSuchPaddingException,
	InvalidKeyException,
	InvalidAlgorithmParameterException,
	IllegalBlockSizeException,
	BadPaddingException {
		IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
		// An AES key must be 16, 24 or 32 bytes long; any other length makes init throw
		// InvalidKeyException.
		SecretKeySpec newKey = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec);
		return cipher.doFinal(encrypted);
	}

	public static byte[] encrypt(byte[] key, byte[] toBeEncrypted) throws 
	NoSuchAlgorithmException, 
	NoSuchPaddingException, 
	InvalidKeyException, 
	InvalidAlgorithmParameterException, 
	IllegalBlockSizeException,
	BadPaddingException {
		IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
		SecretKeySpec newKey = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);
		// Padding rounds the output up to the next multiple of 16 bytes, so 20 bytes of input give
		// 32, and 16 give 32.
		return cipher.doFinal(toBeEncrypted);    
	}
}
