/*
 * Stand-in written for this project: the maker's utility library is not served by any registry,
 * so only the members this library calls are written here.
 */
package me.panpf.javax.security;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digestx {

    /**
     * Hex MD5 of the file's bytes, or an empty string when it cannot be read.
     */
    @NonNull
    public static String getMD5OrEmpty(@NonNull File file) {
        try (InputStream inputStream = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                digest.update(buffer, 0, length);
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : digest.digest()) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
