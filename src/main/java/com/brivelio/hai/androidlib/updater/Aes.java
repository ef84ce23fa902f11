/*
 * Wraps one AES key in two ciphers, one set up to encrypt and one to decrypt, both using ECB mode
 * with no padding, so each call transforms whole 16-byte blocks independently. The key is fixed
 * when the object is built, and Encrypt and Decrypt each run a single doFinal. Errors from the
 * cipher provider are printed and swallowed, so callers get null back instead of an exception.
 */
package com.brivelio.hai.androidlib.updater;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Aes {
	private Cipher eC = null;
	private Cipher dC = null;
	private SecretKeySpec KeySpec = null;
	private byte[] Key;
	
	/**
	 * The key must be a length AES accepts (16, 24 or 32 bytes); otherwise init throws
	 * InvalidKeyException, which is printed and leaves both ciphers uninitialised.
	 */
	public Aes(byte[] key) {
		Key = key;
		
		try {
			eC = Cipher.getInstance("AES/ECB/NoPadding");
			dC = Cipher.getInstance("AES/ECB/NoPadding");
		} catch (NoSuchAlgorithmException e) {
			System.out.print(e.getMessage());
		} catch (NoSuchPaddingException e) {
			System.out.print(e.getMessage());
		}
		
    	KeySpec = new SecretKeySpec(Key, "AES");
    	
    	try {
    		eC.init(Cipher.ENCRYPT_MODE, KeySpec);
    		dC.init(Cipher.DECRYPT_MODE, KeySpec);
    	} catch (InvalidKeyException e) {
    		System.out.print(e.getMessage());
    	}
		
	}
	
	/*
	 * Encrypt AES at the current secretSpec with Buffer
	 */
	public byte[] Encrypt(byte[] Buffer) {
		byte[] EncryptedData = null;
    	try {
    		// NoPadding means the input length must be a multiple of 16 bytes; any other length
    		// prints an IllegalBlockSizeException and returns null.
    		EncryptedData = eC.doFinal(Buffer);
    	} catch (IllegalBlockSizeException e) {
    		System.out.print(e.getMessage());
    	} catch (BadPaddingException e) {
    		System.out.print(e.getMessage());
    	}
    	return EncryptedData;
	}
	
	/*
	 * Decrypt a buffer with the AES secretSpec set
	 */
	public byte[] Decrypt(byte[] Buffer) {
		try {
			// Re-initialising with the same key resets the decrypt cipher before each buffer is
			// processed.
			dC.init(Cipher.DECRYPT_MODE, KeySpec);
		} catch (InvalidKeyException e) {
			System.out.print(e.getMessage());
		}		
		byte[] DecryptedData = null;
    	try {
    		// The buffer must also be a whole number of 16-byte blocks here; the updater passes
    		// the full payload of an EncrypedKey message.
    		DecryptedData = dC.doFinal(Buffer);
    	} catch (IllegalBlockSizeException e) {
    		System.out.print(e.getMessage());
    	} catch (BadPaddingException e) {
    		System.out.print(e.getMessage());
    	}
		return DecryptedData;
	}

}
