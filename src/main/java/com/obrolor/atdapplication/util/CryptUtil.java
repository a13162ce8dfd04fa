/*
 * Encrypts and decrypts strings with Blowfish in CBC mode and passes the ciphertext around as
 * Base64 text. Both directions rebuild the same key on every call through getRaw. getRaw derives
 * that key with PBKDF2WithHmacSHA1 from the password and salt fixed in this class. Both directions
 * also use the same fixed IV, so decrypt reverses encrypt only while these constants stay
 * unchanged.
 */
package com.obrolor.atdapplication.util;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressLint("GetInstance")
public class CryptUtil {

    private static final String MODE = "Blowfish/CBC/PKCS5Padding";
    private static final String ALGORITHM = "Blowfish";
    /**
     * This is the CBC IV. It must be 8 bytes, the Blowfish block size, or cipher.init throws.
     */
    private static final String IV = "abcdefgh";

    private static final int pswdIterations = 10;
    /**
     * The derived key is 128 bits, which gives a 16-byte Blowfish key.
     */
    private static final int keySize = 128;

    public static String encrypt(String source) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {
        byte[] raw = getRaw();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, ALGORITHM);
        Cipher cipher = Cipher.getInstance(MODE);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(IV.getBytes()));
        // This uses the platform default charset, the same one that decrypt uses when it rebuilds
        // the string.
        byte[] encrypted = cipher.doFinal(source.getBytes());
        // Base64.DEFAULT breaks long output into lines, and Base64.decode in decrypt accepts those
        // line breaks.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    public static String decrypt(String encrypted) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {
        byte[] enc = Base64.decode(encrypted, Base64.DEFAULT);
        byte[] raw = getRaw();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, ALGORITHM);
        Cipher cipher = Cipher.getInstance(MODE);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(IV.getBytes()));
        byte[] decrypted = cipher.doFinal(enc);
        return new String(decrypted);
    }

    private static byte[] getRaw() {
        byte[] raw;
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            KeySpec spec = new PBEKeySpec("PASSWORD_PLACEHOLDER".toCharArray(), "SALT_PLACEHOLDER".getBytes(), pswdIterations, keySize);
            SecretKey secretKey = factory.generateSecret(spec);
            raw = secretKey.getEncoded();
        } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            // An empty key makes the SecretKeySpec constructor in encrypt or decrypt throw
            // IllegalArgumentException, so a failed key derivation shows up there.
            raw = new byte[0];
        }
        return raw;
    }
}
