/*
 * Hashes a byte array with a named MessageDigest algorithm; DigestAlgorithm supplies names equal
 * to its constant names, such as "SHA384".
 */
package com.valmeza.livingdetection.device;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

    public enum DigestAlgorithm {
        MD5, SHA1, SHA224, SHA256, SHA384, SHA512;

        public String getName() {
            return this.toString();
        }
    }

    public static byte[] digest(String algorithm, byte[] data) throws NoSuchAlgorithmException
    {
        byte[] digest = null;

        try
        {
        	MessageDigest digester =
            MessageDigest.getInstance(algorithm);

            digester.reset();
            digester.update(data);

            digest = digester.digest();
        }
        catch (Throwable e)
        {
        	// Any failure, including NoSuchAlgorithmException from getInstance, is rethrown
        	// unchanged; sneakyThrow never returns, and its RuntimeException return type only lets
        	// this line be written as a throw.
        	throw sneakyThrow(e);
        }

        return digest;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
