/*
 * Both public methods are static and share no mutable state; each call builds its own Cipher. A
 * value must be decoded with the same gzip flag it was encoded with: gzip data decoded without the
 * flag comes back as unreadable text, and plain data decoded with it makes GZIPInputStream throw.
 */
package com.ellevio.common;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes the request query into the m_i value: UTF-8 text, gzip when asked, AES-256/CBC/PKCS5
 * under the SDK key and IV, then URL-safe Base64 without line breaks, so the value can ride in a
 * query as it is. AES_Decode undoes each step in reverse.
 */
public class AES256Cipher {

    /**
     * Its UTF-8 bytes are the raw AES key, so their count sets the key size: 32 bytes selects
     * AES-256, and any count other than 16, 24 or 32 makes init throw.
     */
    private static final String SECRET_KEY = "e1leVi0-MaN-sDk-200-m_i-AES256kY";
    /**
     * Its 16 UTF-8 bytes match the AES block size, which CBC requires for the IV.
     */
    private static final String SECRET_IV = "e1leVi0-MaN-iv16";
    /**
     * URL_SAFE writes - and _ in place of + and /, and NO_WRAP drops line breaks, so the result
     * needs no escaping in a query; decoding must use the same flags.
     */
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

    public static String AES_Encode(String str, boolean isCompress_gzip) throws Exception {
        byte[] data = str.getBytes(StandardCharsets.UTF_8);
        if (isCompress_gzip) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            // close writes the gzip trailer; reading bos before it would give an incomplete
            // stream.
            gzip.close();
            data = bos.toByteArray();
        }
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(data), BASE64_FLAGS);
    }

    public static String AES_Decode(String str, boolean isCompress_gzip) throws Exception {
        // Base64 decoding comes first, then decryption; a wrong key, IV or flags shows up as an
        // exception thrown to the caller.
        byte[] data = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(str, BASE64_FLAGS));
        if (isCompress_gzip) {
            GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream; the loop stops on any count that is not positive.
            while ((read = gzip.read(buffer)) > 0) {
                bos.write(buffer, 0, read);
            }
            gzip.close();
            data = bos.toByteArray();
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * A new Cipher for each call, because a Cipher holds state between init and doFinal.
     */
    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(SECRET_IV.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
