/*
 * Runs AES encryption or decryption on raw key, IV and data bytes with a JCA transformation
 * string, which CipherMode supplies for four common modes. Both public methods go through one
 * routine that builds a fresh Cipher on each call, so calls share no cipher state.
 */
package com.valmeza.livingdetection.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * des AES加密解密
 */

public class AesCipher {
    /**
     * A null or zero-length IV selects the key-only init, which fits ECB; CBC, CTR and GCM need a
     * non-empty IV, usually 16 bytes for CBC and CTR. A failure at any step reaches the caller
     * through sneakyThrow as the original exception.
     */
    private static byte[] doCipher(byte[] key, byte[] iv, byte[] content, String transformation, int opmode) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance(transformation);
            if (iv != null && iv.length > 0) {
                cipher.init(opmode, keySpec, new IvParameterSpec(iv));
            } else {
                cipher.init(opmode, keySpec);
            }
            return cipher.doFinal(content);
        }
        catch (Exception e) {
            // sneakyThrow never returns; its RuntimeException return type only lets this throw
            // statement compile, so checked crypto exceptions leave without being declared.
            throw sneakyThrow(e);
        }
    }

    public static byte[] encrypt(byte[] key, byte[] iv, byte[] content, String transformation) {
        return doCipher(key, iv, content, transformation, Cipher.ENCRYPT_MODE);
    }

    public static byte[] decrypt(byte[] key, byte[] iv, byte[] content, String transformation) {
        return doCipher(key, iv, content, transformation, Cipher.DECRYPT_MODE);
    }

    // rethrows the original exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Each constant holds the transformation string to pass as the last argument of encrypt or
     * decrypt.
     */
    public enum CipherMode {
        ECB("AES/ECB/PKCS5Padding"),//electronic code book 电子密码本 数据块的加密过程之间不存在依赖关系（任意模式）
        CBC("AES/CBC/PKCS7Padding"),//cipher block chaining 密码块链接 前一个块的密文与当前块的明文进行异或（任意模式）
        CTR("AES/CTR/NoPadding"),//counter 使用一个计数器产生密钥流（Stream模式）
        GCM("AES/GCM/NoPadding");//Galois Counter Mode 兼顾加解密效率与安全性（Stream模式）

        private String transformation;

        CipherMode(String transformation) {
            this.transformation = transformation;
        }

        public String getTransformation() {
            return this.transformation;
        }
    }
}
