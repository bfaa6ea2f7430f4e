package net.fenvira.FenviraSecurity;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/* INTRODUCTION:
 *
 *   Class SecurityCheck encrypts and decrypts the verification line ("username,userid")
 *   of a .ctn file with AES/GCM under the application's own key. The result is Base64 on
 *   one line; text that is not a valid encryption decrypts to the string "false".
 */
public class SecurityCheck {

	/**
	 * GCM checks a 128-bit tag, so altered or foreign text fails in doFinal and decrypt returns
	 * "false" instead of garbage.
	 */
	private static final String __CIPHER__ = "AES/GCM/NoPadding";
	private static final int __IV_LENGTH__ = 12;
	private static final int __TAG_BITS__ = 128;

	public static String encrypt(String text) throws GeneralSecurityException {
		byte[] iv = new byte[__IV_LENGTH__];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(__CIPHER__);
		cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(__TAG_BITS__, iv));
		byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		// Output is the IV followed by the ciphertext with its tag. A 4-byte "ab,1" gives 12 + 4 +
		// 16 = 32 bytes, or 44 Base64 characters.
		byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
		System.arraycopy(sealed, 0, out, iv.length, sealed.length);
		return Base64.getEncoder().encodeToString(out);
	}

	public static String decrypt(String text) {
		try {
			// trim drops a line break read with the text. Null, bad Base64 or input too short for
			// IV and tag throws, and the result is "false".
			byte[] in = Base64.getDecoder().decode(text.trim());
			Cipher cipher = Cipher.getInstance(__CIPHER__);
			cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(__TAG_BITS__, in, 0, __IV_LENGTH__));
			return new String(cipher.doFinal(in, __IV_LENGTH__, in.length - __IV_LENGTH__), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | RuntimeException e) {
			return "false";
		}
	}

	private static SecretKeySpec key() throws GeneralSecurityException {
		byte[] digest = MessageDigest.getInstance("SHA-256")
				.digest("Fenvira Desktop Application Verification".getBytes(StandardCharsets.UTF_8));
		// AES-128: the key is the first 16 of the 32 digest bytes. Changing the phrase makes every
		// stored line decrypt to "false".
		return new SecretKeySpec(digest, 0, 16, "AES");
	}
}
