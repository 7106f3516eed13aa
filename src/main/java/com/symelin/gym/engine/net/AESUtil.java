/*
 * Makes a random 128-bit AES key as lowercase hex. If AES is not available, it returns a random
 * UUID without dashes, which is also 32 hex characters.
 */
package com.symelin.gym.engine.net;

import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.KeyGenerator;

/**
 * AES工具:生成随机密钥(十六进制,可直接用于文件名)
 */
public class AESUtil {

    public static String generateKey() {
        byte[] key;
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            // 128 bits is 16 bytes, and at two hex digits per byte that gives a 32-character
            // string.
            generator.init(128);
            key = generator.generateKey().getEncoded();
        } catch (NoSuchAlgorithmException e) {
            // The fallback keeps the result the same length and alphabet, 32 lowercase hex digits,
            // so callers see no difference in format.
            return UUID.randomUUID().toString().replace("-", "");
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : key) {
            // Masking with 0xff turns a negative byte such as -1 into 255, which prints as "ff"
            // rather than a sign-extended value.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
