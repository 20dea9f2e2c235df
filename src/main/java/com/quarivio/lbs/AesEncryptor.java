package com.quarivio.lbs;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the locate packet: AES on 16-byte blocks (ECB, no padding; LbsLocator pads with zeros)
 * with the key this library shares with its location server.
 */
final class AesEncryptor
{
	private static final byte[] KEY = "quarivio-lbs-v2.".getBytes();

	final void encrypt(byte[] in, byte[] out) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			cipher.doFinal(in, 0, in.length, out, 0);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
