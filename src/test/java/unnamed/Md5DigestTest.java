package unnamed;

import static org.junit.Assert.assertEquals;

import java.security.MessageDigest;

import org.junit.Test;

/**
 * Md5Digest against the JDK's MD5 of the same bytes.
 */
public class Md5DigestTest {
    @Test
    public void aNonAsciiStringIsHashedWhole() throws Exception {
        // two characters that encode to more than two bytes
        String s = "\u66f9\u64cd";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(s.getBytes());
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < md5.length; i++) {
            hex.append(Integer.toHexString((md5[i] & 0xFF) | 0x100).substring(1));
        }
        assertEquals(hex.toString(), Md5Digest.hash(s));
    }
}
