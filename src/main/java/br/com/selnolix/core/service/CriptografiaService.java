/*
 * encrypt and decrypt are inverses that share the key built by chave, so any text encrypted here
 * decrypts here. Every failure, a null or malformed input included, comes out as an
 * IllegalStateException wrapping the cause.
 */
package br.com.selnolix.core.service;

import br.com.selnolix.core.util.Utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the lines of conf/core.properties and of eqp.selnolix: AES-CBC with a random IV
 * written before the cipher text, the whole in Base64 on one line.
 */
public abstract class CriptografiaService {

	private static final String ALGORITMO = "AES/CBC/PKCS5Padding";

	/**
	 * The key is the first 16 bytes of a SHA-256 digest of a fixed string, so it is AES-128 and
	 * the same on every run.
	 */
	private static SecretKeySpec chave() throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest("br.com.selnolix.core".getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}

	public static String encrypt(String texto) {
		try {
			byte[] iv = new byte[16];
			// A fresh IV per call makes the same text encrypt differently each time; 5 ASCII bytes
			// pad to 16, plus the 16-byte IV gives 32 bytes, or 44 Base64 characters.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(ALGORITMO);
			cipher.init(Cipher.ENCRYPT_MODE, chave(), new IvParameterSpec(iv));
			byte[] cifrado = cipher.doFinal(texto.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(Utils.merge(iv, cifrado));
		} catch (Exception e) {
			throw new IllegalStateException("Erro ao criptografar", e);
		}
	}

	public static String decrypt(String texto) {
		try {
			byte[] entrada = Base64.getDecoder().decode(texto.trim());
			Cipher cipher = Cipher.getInstance(ALGORITMO);
			// The first 16 decoded bytes are the IV and the rest the cipher text; input shorter
			// than 16 bytes fails here.
			cipher.init(Cipher.DECRYPT_MODE, chave(), new IvParameterSpec(entrada, 0, 16));
			return new String(cipher.doFinal(entrada, 16, entrada.length - 16), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException("Erro ao descriptografar", e);
		}
	}

}
