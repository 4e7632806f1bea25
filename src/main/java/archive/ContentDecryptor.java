package archive;

import java.nio.charset.StandardCharsets;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Decrypts the body of an encrypted chapter archive (after its "DES" marker): DES in ECB mode with
 * PKCS5 padding, keyed by the first eight bytes of the key string.
 */
public class ContentDecryptor {

    private final String key;

    public ContentDecryptor(String key) {
        this.key = key;
    }

    public byte[] decrypt(byte[] data) throws Exception {
        DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(spec));
        return cipher.doFinal(data);
    }
}
