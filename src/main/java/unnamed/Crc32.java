/*
 * Computes the reflected CRC-32 of data[off] to data[off + len - 1], building its 256-entry lookup
 * table on the first call and reusing it afterwards.
 */
package unnamed;

/**
 * The CRC-32 of PNG chunks (polynomial 0xEDB88320), which CLDC does not provide.
 */
public final class Crc32 {
    private static int[] table;

    public static int checksum(byte[] data, int off, int len) {
        if (table == null) {
            table = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
                }
                table[n] = c;
            }
        }
        int crc = 0xFFFFFFFF;
        for (int i = off; i < off + len; i++) {
            // Masking keeps only the low byte of crc xor the sign-extended data byte, so the index
            // always lies in 0 to 255.
            crc = table[(crc ^ data[i]) & 0xFF] ^ (crc >>> 8);
        }
        return crc ^ 0xFFFFFFFF;
    }
}
