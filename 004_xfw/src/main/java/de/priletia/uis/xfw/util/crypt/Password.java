/*
 * Encrypts and decrypts stored password text with AES in GCM mode; the AES key is the SHA-256 hash
 * of the key text, and each result is the Base64 of a fresh 12-byte IV followed by ciphertext and
 * tag.
 */
package de.priletia.uis.xfw.util.crypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Umkehrbare Verschlüsselung gespeicherter Passwörter: AES-GCM mit einem aus dem Schlüsseltext
 * (SHA-256) abgeleiteten Schlüssel; Ergebnis Base64 von Zufalls-IV und Chiffrat.
 */
public final class Password {
	private static final int IV_LEN = 12;
	private static final SecureRandom RANDOM = new SecureRandom();

	private Password() {
	}

	public static String encValue(String key, String plain) throws Exception {
		byte[] iv = new byte[IV_LEN];
		// A new random IV on each call means the same password encrypts to a different string each
		// time.
		RANDOM.nextBytes(iv);
		byte[] enc = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
		// Example: an 8-byte password gives 24 encrypted bytes (8 plus the 16-byte tag), 36 bytes
		// with the IV, 48 Base64 characters.
		byte[] out = Arrays.copyOf(iv, IV_LEN + enc.length);
		System.arraycopy(enc, 0, out, IV_LEN, enc.length);
		return Base64.getEncoder().encodeToString(out);
	}

	public static String decValue(String key, String enc) throws Exception {
		byte[] in = Base64.getDecoder().decode(enc.trim());
		Cipher c = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, IV_LEN));
		return new String(c.doFinal(in, IV_LEN, in.length - IV_LEN), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
		byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(mode, new SecretKeySpec(k, "AES"), new GCMParameterSpec(128, iv));
		return c;
	}
}
