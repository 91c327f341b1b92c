/*
 * Provides MD5 hashing, Base64 encoding and RSA public-key helpers. getMd5 turns the text into
 * UTF-8 bytes and then lower-case hex through DHTextUtils. RSAUtils builds a key from modulus and
 * exponent strings and encrypts with PKCS#1 v1.5. Each RSA method logs an error and returns null
 * rather than throwing.
 */
package com.dh.framework.utils;

import android.util.Base64;

import com.dh.logsdk.log.Log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public final class DHSecurityUtils {
    private DHSecurityUtils() {
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String getMd5(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // A null text hashes as zero bytes, since stringToByte turns null into an empty array.
            return DHTextUtils.byteToHexString(md5.digest(DHTextUtils.stringToByte(text)));
        } catch (NoSuchAlgorithmException e) {
            // The exception is only rethrown as unchecked, so callers need no checked handling.
            throw new IllegalStateException(e);
        }
    }

    public static final class Base64Utils {
        private Base64Utils() {
        }

        public static String encode(byte[] data) {
            // NO_WRAP leaves out line breaks, so the result stays on one line however long the
            // input is.
            return Base64.encodeToString(data, Base64.NO_WRAP);
        }
    }

    public static final class RSAUtils {
        private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

        private RSAUtils() {
        }

        /** The RSA key of the given modulus and exponent, or null when they are not numbers. */
        public static PublicKey getPublicKey(String modulus, int modulusRadix, String exponent, int exponentRadix) {
            try {
                // Each string is read in its own radix; for example, "ff" in radix 16 is 255. A
                // string that is not a number in its radix throws, and that is caught below.
                RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulus, modulusRadix),
                        new BigInteger(exponent, exponentRadix));
                return KeyFactory.getInstance("RSA").generatePublic(spec);
            } catch (Exception e) {
                Log.e("RSA key: " + e);
                return null;
            }
        }

        public static void printPublicKeyInfo(PublicKey publicKey) {
            if (publicKey instanceof RSAPublicKey) {
                // Logs only the key size, such as 2048 for a 2048-bit modulus; any key that is not
                // RSA logs nothing.
                Log.d("RSA key: " + ((RSAPublicKey) publicKey).getModulus().bitLength() + " bits");
            }
        }

        /** PKCS#1 v1.5 encryption; null on failure. */
        public static byte[] encryptDataWithPadding(byte[] data, PublicKey publicKey) {
            try {
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                // PKCS#1 v1.5 allows at most the key length in bytes minus 11, for example 245
                // bytes with a 2048-bit key. Longer data, or a null key, throws, and the method
                // then returns null.
                return cipher.doFinal(data);
            } catch (Exception e) {
                Log.e("RSA encrypt: " + e);
                return null;
            }
        }
    }
}
