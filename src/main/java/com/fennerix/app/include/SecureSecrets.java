/*
 * Stores a fixed set of secret strings encrypted with an AES-GCM key held in AndroidKeyStore, each
 * saved as Base64 text in the "secure_secrets" preferences. getSecret decrypts on read; when
 * nothing is stored, it moves a legacy value from the "status" preferences through putSecret.
 * putSecret encrypts, commits and only then deletes the legacy copy. Both accessors are
 * synchronized on the class and reject keys outside KEYS. Failures surface as an empty string or
 * false, so callers cannot tell a missing secret from an unreadable one.
 */
package com.fennerix.app.include;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.HashSet;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Small encrypted preference store backed by an Android Keystore AES/GCM key.
 * The ciphertext is stored in application-local SharedPreferences, while the
 * key material stays in AndroidKeyStore. VPN secrets therefore are no longer plain text in the
 * status preference file.
 */
public final class SecureSecrets {
    private static final String STORE = "secure_secrets";
    private static final String ALIAS = "zyro_vpn_secrets_v1";
    /**
     * Only these names are accepted; any other key throws IllegalArgumentException before storage
     * is touched.
     */
    public static final HashSet<String> KEYS = new HashSet<>(Arrays.asList(
            "authToken",
            "lastVpnConfig",
            "lastVpnUser",
            "lastVpnPass",
            "lastVlessUri",
            "lastVlessName"));

    public static synchronized String getSecret(Context context, String key) {
        if (!KEYS.contains(key)) {
            throw new IllegalArgumentException("Unsupported secret key");
        }
        try {
            Context app = context.getApplicationContext();
            SharedPreferences prefs = app.getSharedPreferences(STORE, Context.MODE_PRIVATE);
            String encoded = prefs.getString(key, "");
            if (encoded == null || encoded.isEmpty()) {
                // One-time migration: rewrite a legacy plain-text value into encrypted
                // storage before the old value is cleared.
                String legacy = app.getSharedPreferences("status", Context.MODE_PRIVATE)
                        .getString(key, "");
                // The legacy value is returned only if the encrypted write and the legacy removal
                // both committed; otherwise "" comes back, the plain value stays, and the
                // migration is retried on the next read.
                if (legacy != null && !legacy.isEmpty() && putSecret(context, key, legacy)) {
                    return legacy;
                }
                return "";
            }
            // Payload layout is one byte holding the IV length, then the IV, then the GCM
            // ciphertext with its 16-byte tag appended, matching the 128-bit tag length passed
            // below.
            byte[] payload = Base64.decode(encoded, Base64.NO_WRAP);
            // Masking with 0xff reads the length byte as 0 to 255; an empty payload yields 0 and
            // is rejected below.
            int ivCount = payload.length == 0 ? 0 : (payload[0] & 0xff);
            // Rejects IV lengths outside 12 to 16 and payloads without at least one ciphertext
            // byte beyond the tag. Example: a 12-byte IV and a 5-byte value give 1 + 12 + 5 + 16 =
            // 34 bytes, above the limit of 29.
            if (ivCount < 12 || ivCount > 16 || payload.length <= ivCount + 17) {
                return "";
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(),
                    new GCMParameterSpec(128, payload, 1, ivCount));
            byte[] plain = cipher.doFinal(payload, 1 + ivCount, payload.length - 1 - ivCount);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception ignored) {
            return "";
        }
    }

    public static synchronized boolean putSecret(Context context, String key, String value) {
        if (!KEYS.contains(key)) {
            throw new IllegalArgumentException("Unsupported secret key");
        }
        // A null value counts as empty, and an empty value deletes the encrypted entry instead of
        // encrypting nothing; this is why getSecret never expects a zero-length ciphertext.
        if (value == null) value = "";
        try {
            Context app = context.getApplicationContext();
            SharedPreferences secure = app.getSharedPreferences(STORE, Context.MODE_PRIVATE);
            if (value.isEmpty()) {
                if (!secure.edit().remove(key).commit()) return false;
            } else {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // No IV is passed in; the key demands randomized encryption, so the cipher makes a
                // fresh IV on each call, and getIV() reads it back to build the payload.
                cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey());
                byte[] ciphertext = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
                byte[] payload = new byte[1 + cipher.getIV().length + ciphertext.length];
                // The IV length is kept in a single byte; getSecret accepts only 12 to 16 here.
                payload[0] = (byte) cipher.getIV().length;
                System.arraycopy(cipher.getIV(), 0, payload, 1, cipher.getIV().length);
                System.arraycopy(ciphertext, 0, payload,
                        1 + cipher.getIV().length, ciphertext.length);
                String encoded = Base64.encodeToString(payload, Base64.NO_WRAP);
                if (!secure.edit().putString(key, encoded).commit()) return false;
            }
            // Remove the old plain-text compatibility value only after encrypted storage committed.
            return app.getSharedPreferences("status", Context.MODE_PRIVATE)
                    .edit().remove(key).commit();
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Loads AndroidKeyStore and returns the key stored under ALIAS, generating it on first use
     * with GCM, no padding, and encrypt and decrypt purposes only. If this key is ever replaced,
     * every stored entry fails to decrypt and reads back as "".
     */
    public static SecretKey getOrCreateKey()
            throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
            CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Key existing = keyStore.getKey(ALIAS, null);
        if (existing instanceof SecretKey) return (SecretKey) existing;

        KeyGenerator generator = KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setRandomizedEncryptionRequired(true)
                .build();
        generator.init(spec);
        return generator.generateKey();
    }
}
