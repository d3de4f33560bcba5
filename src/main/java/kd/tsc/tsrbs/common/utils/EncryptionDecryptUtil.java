package kd.tsc.tsrbs.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.dataentity.resource.ResManager;

/**
 * 链接令牌的加密：AES（CBC，PKCS5 填充），密钥取自系统参数 tsc.tsrbs.encrypt.key，未配置时报错。
 * The key text is hashed with SHA-256 and its first 16 bytes are the AES-128 key. Each encryption
 * uses a new random IV, written in front of the cipher text; the result is URL-safe Base64 without
 * padding, so it can go into a link as it is.
 */
public class EncryptionDecryptUtil {

    private static final String KEY_PROPERTY = "tsc.tsrbs.encrypt.key";

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static final int IV_LENGTH = 16;

    private static final int KEY_LENGTH = 16;

    private static final SecureRandom RANDOM = new SecureRandom();

    private EncryptionDecryptUtil() {
    }

    public static String getEncryptStr(String plainText) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.getUrlEncoder().withoutPadding().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SecretKeySpec getKey() throws GeneralSecurityException {
        String keyText = System.getProperty(KEY_PROPERTY);
        if (keyText == null || keyText.isEmpty()) {
            throw new IllegalStateException(ResManager.loadKDString("未配置链接加密密钥（系统参数 {0}）。",
                    "EncryptionDecryptUtil_0", "tsc-tsrbs-common", KEY_PROPERTY));
        }
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, KEY_LENGTH), "AES");
    }
}
