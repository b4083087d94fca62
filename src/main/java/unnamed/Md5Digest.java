/*
 * Computes the MD5 digest of a string's bytes and returns it as 32 lowercase hex characters.
 * hexDigest resets the state and passes the bytes to update, which buffers them and runs transform
 * on each full 64-byte block. It then feeds padding and the encoded bit count the same way and
 * encodes the four state words. Buffer, count, state and result are instance fields, so an
 * instance serves one call at a time; hash uses a new instance per call.
 */
package unnamed;

public final class Md5Digest {
    /**
     * Four running hash words, kept in longs whose bits above 32 may be nonzero; only the low 32
     * bits matter, as encodeWords and the int casts in the round helpers drop the rest.
     */
    private long[] state = new long[4];
    /**
     * Input length in bits: count[0] holds the running low part and count[1] the carries and the
     * high bits of each update's length.
     */
    private long[] count = new long[2];
    private byte[] buffer = new byte[64];
    private String hexResult;
    private byte[] digest = new byte[16];
    private static byte[] padding;
    
    static {
        Md5Digest.padding = new byte[64];
        // Padding begins with a byte whose top bit alone is set, followed by zeros; hexDigest uses
        // 1 to 64 of these bytes.
        Md5Digest.padding[0] = Byte.MIN_VALUE;
    }
    
    /**
     * Adds to value a mix that takes each bit from c where b is 1 and from d where b is 0, plus
     * word and constant. It then rotates the low 32 bits left by shift and adds b. The result is
     * left unmasked; later int casts and byte masks drop the excess.
     */
    private static long roundF(final long value, final long b, final long c, final long d, final long word, final long shift, final long constant) {
        final long sum = value + ((b & c | ~b & d) + word + constant);
        return ((int)sum << (int)shift | (int)sum >>> (int)(32L - shift)) + b;
    }
    
    /**
     * Same steps as roundF, but each bit comes from b where d is 1 and from c where d is 0.
     */
    private static long roundG(final long value, final long b, final long c, final long d, final long word, final long shift, final long constant) {
        final long sum = value + ((b & d | c & ~d) + word + constant);
        return ((int)sum << (int)shift | (int)sum >>> (int)(32L - shift)) + b;
    }
    
    private static long roundH(final long value, final long b, final long c, final long d, final long word, final long shift, final long constant) {
        final long sum = value + ((b ^ c ^ d) + word + constant);
        return ((int)sum << (int)shift | (int)sum >>> (int)(32L - shift)) + b;
    }
    
    /**
     * Same steps, mixing with c xor (b or not d); the bits ~d sets above bit 31 vanish in the int
     * cast.
     */
    private static long roundI(final long value, final long b, final long c, final long d, final long word, final long shift, final long constant) {
        final long sum = value + ((c ^ (b | ~d)) + word + constant);
        return ((int)sum << (int)shift | (int)sum >>> (int)(32L - shift)) + b;
    }
    
    private static void copyBytes(final byte[] dest, final byte[] src, final int destPos, final int srcPos, final int length) {
        for (int i = 0; i < length; ++i) {
            dest[destPos + i] = src[srcPos + i];
        }
    }
    
    // little-endian encoding of 32-bit words into bytes
    private static void encodeWords(final byte[] output, final long[] input, final int length) {
        // length counts output bytes and must be a multiple of four; input must hold length / 4
        // words, so 16 bytes use all four state words.
        for (int i = 0, j = 0; j < length; j += 4) {
            output[j] = (byte)(input[i] & 0xFFL);
            output[j + 1] = (byte)(input[i] >>> 8 & 0xFFL);
            output[j + 2] = (byte)(input[i] >>> 16 & 0xFFL);
            output[j + 3] = (byte)(input[i] >>> 24 & 0xFFL);
            ++i;
        }
    }
    
    private static long toUnsigned(final byte b) {
        // Widens a byte to 0..255, so -1 becomes 255 instead of a long with every high bit set.
        return (b >= 0) ? b : (b & 0xFF);
    }
    
    public final String hexDigest(final String s) {
        this.reset();
        // getBytes uses the platform default charset, so non-ASCII text can hash differently under
        // another default.
        final byte[] bytes = s.getBytes();
        this.update(bytes, bytes.length);
        final byte[] bits = new byte[8];
        // The count is captured before padding, because the padding updates below raise it too.
        encodeWords(bits, this.count, 8);
        final int index = (int)(this.count[0] >>> 3) & 0x3F;
        // Padding brings the length to 56 mod 64, leaving room for the 8 count bytes: "abc" gives
        // index 3 and 53 pad bytes, so 3 + 53 + 8 = 64; index 60 gives 60 pad bytes and 128 in
        // all.
        final int padLength = (index < 56) ? (56 - index) : (120 - index);
        this.update(Md5Digest.padding, padLength);
        this.update(bits, 8);
        encodeWords(this.digest, this.state, 16);
        this.hexResult = "";
        for (int i = 0; i < 16; ++i) {
            final StringBuffer sb = new StringBuffer(String.valueOf(this.hexResult));
            // Two characters per byte, high nibble first; the unsigned shift and mask yield 0..15
            // even for negative bytes.
            sb.append(new String(new char[] { "0123456789abcdef".charAt(this.digest[i] >>> 4 & 0xF), "0123456789abcdef".charAt(this.digest[i] & 0xF) }));
            this.hexResult = sb.toString();
        }
        return this.hexResult;
    }
    
    public Md5Digest() {
        this.reset();
    }
    
    private void reset() {
        // Clears the bit count and loads the fixed starting words, discarding any earlier input.
        this.count[1] = (this.count[0] = 0L);
        this.state[0] = 1732584193L;
        this.state[1] = 4023233417L;
        this.state[2] = 2562383102L;
        this.state[3] = 271733878L;
    }
    
    private void transform(final byte[] block) {
        final long stateA = this.state[0];
        final long stateB = this.state[1];
        final long stateC = this.state[2];
        final long stateD = this.state[3];
        final long[] words = new long[16];
        int wordIndex = 0;
        for (int i = 0; i < 64; i += 4) {
            // Builds sixteen 32-bit words from the block, least significant byte first.
            words[wordIndex] = (toUnsigned(block[i]) | toUnsigned(block[i + 1]) << 8 | toUnsigned(block[i + 2]) << 16 | toUnsigned(block[i + 3]) << 24);
            ++wordIndex;
        }
        // Sixty-four steps run, sixteen per round helper; each result replaces the oldest of the
        // four working values, so the A, B, C and D roles rotate by one position each step.
        final long roundF = roundF(stateA, stateB, stateC, stateD, words[0], 7L, 3614090360L);
        final long roundF2 = roundF(stateD, roundF, stateB, stateC, words[1], 12L, 3905402710L);
        final long roundF3 = roundF(stateC, roundF2, roundF, stateB, words[2], 17L, 606105819L);
        final long roundF4 = roundF(stateB, roundF3, roundF2, roundF, words[3], 22L, 3250441966L);
        final long roundF5 = roundF(roundF, roundF4, roundF3, roundF2, words[4], 7L, 4118548399L);
        final long roundF6 = roundF(roundF2, roundF5, roundF4, roundF3, words[5], 12L, 1200080426L);
        final long roundF7 = roundF(roundF3, roundF6, roundF5, roundF4, words[6], 17L, 2821735955L);
        final long roundF8 = roundF(roundF4, roundF7, roundF6, roundF5, words[7], 22L, 4249261313L);
        final long roundF9 = roundF(roundF5, roundF8, roundF7, roundF6, words[8], 7L, 1770035416L);
        final long roundF10 = roundF(roundF6, roundF9, roundF8, roundF7, words[9], 12L, 2336552879L);
        final long roundF11 = roundF(roundF7, roundF10, roundF9, roundF8, words[10], 17L, 4294925233L);
        final long roundF12 = roundF(roundF8, roundF11, roundF10, roundF9, words[11], 22L, 2304563134L);
        final long roundF13 = roundF(roundF9, roundF12, roundF11, roundF10, words[12], 7L, 1804603682L);
        final long roundF14 = roundF(roundF10, roundF13, roundF12, roundF11, words[13], 12L, 4254626195L);
        final long roundF15 = roundF(roundF11, roundF14, roundF13, roundF12, words[14], 17L, 2792965006L);
        final long roundF16 = roundF(roundF12, roundF15, roundF14, roundF13, words[15], 22L, 1236535329L);
        final long roundG = roundG(roundF13, roundF16, roundF15, roundF14, words[1], 5L, 4129170786L);
        final long roundG2 = roundG(roundF14, roundG, roundF16, roundF15, words[6], 9L, 3225465664L);
        final long roundG3 = roundG(roundF15, roundG2, roundG, roundF16, words[11], 14L, 643717713L);
        final long roundG4 = roundG(roundF16, roundG3, roundG2, roundG, words[0], 20L, 3921069994L);
        final long roundG5 = roundG(roundG, roundG4, roundG3, roundG2, words[5], 5L, 3593408605L);
        final long roundG6 = roundG(roundG2, roundG5, roundG4, roundG3, words[10], 9L, 38016083L);
        final long roundG7 = roundG(roundG3, roundG6, roundG5, roundG4, words[15], 14L, 3634488961L);
        final long roundG8 = roundG(roundG4, roundG7, roundG6, roundG5, words[4], 20L, 3889429448L);
        final long roundG9 = roundG(roundG5, roundG8, roundG7, roundG6, words[9], 5L, 568446438L);
        final long roundG10 = roundG(roundG6, roundG9, roundG8, roundG7, words[14], 9L, 3275163606L);
        final long roundG11 = roundG(roundG7, roundG10, roundG9, roundG8, words[3], 14L, 4107603335L);
        final long roundG12 = roundG(roundG8, roundG11, roundG10, roundG9, words[8], 20L, 1163531501L);
        final long roundG13 = roundG(roundG9, roundG12, roundG11, roundG10, words[13], 5L, 2850285829L);
        final long roundG14 = roundG(roundG10, roundG13, roundG12, roundG11, words[2], 9L, 4243563512L);
        final long roundG15 = roundG(roundG11, roundG14, roundG13, roundG12, words[7], 14L, 1735328473L);
        final long roundG16 = roundG(roundG12, roundG15, roundG14, roundG13, words[12], 20L, 2368359562L);
        final long roundH = roundH(roundG13, roundG16, roundG15, roundG14, words[5], 4L, 4294588738L);
        final long roundH2 = roundH(roundG14, roundH, roundG16, roundG15, words[8], 11L, 2272392833L);
        final long roundH3 = roundH(roundG15, roundH2, roundH, roundG16, words[11], 16L, 1839030562L);
        final long roundH4 = roundH(roundG16, roundH3, roundH2, roundH, words[14], 23L, 4259657740L);
        final long roundH5 = roundH(roundH, roundH4, roundH3, roundH2, words[1], 4L, 2763975236L);
        final long roundH6 = roundH(roundH2, roundH5, roundH4, roundH3, words[4], 11L, 1272893353L);
        final long roundH7 = roundH(roundH3, roundH6, roundH5, roundH4, words[7], 16L, 4139469664L);
        final long roundH8 = roundH(roundH4, roundH7, roundH6, roundH5, words[10], 23L, 3200236656L);
        final long roundH9 = roundH(roundH5, roundH8, roundH7, roundH6, words[13], 4L, 681279174L);
        final long roundH10 = roundH(roundH6, roundH9, roundH8, roundH7, words[0], 11L, 3936430074L);
        final long roundH11 = roundH(roundH7, roundH10, roundH9, roundH8, words[3], 16L, 3572445317L);
        final long roundH12 = roundH(roundH8, roundH11, roundH10, roundH9, words[6], 23L, 76029189L);
        final long roundH13 = roundH(roundH9, roundH12, roundH11, roundH10, words[9], 4L, 3654602809L);
        final long roundH14 = roundH(roundH10, roundH13, roundH12, roundH11, words[12], 11L, 3873151461L);
        final long roundH15 = roundH(roundH11, roundH14, roundH13, roundH12, words[15], 16L, 530742520L);
        final long roundH16 = roundH(roundH12, roundH15, roundH14, roundH13, words[2], 23L, 3299628645L);
        final long roundI = roundI(roundH13, roundH16, roundH15, roundH14, words[0], 6L, 4096336452L);
        final long roundI2 = roundI(roundH14, roundI, roundH16, roundH15, words[7], 10L, 1126891415L);
        final long roundI3 = roundI(roundH15, roundI2, roundI, roundH16, words[14], 15L, 2878612391L);
        final long roundI4 = roundI(roundH16, roundI3, roundI2, roundI, words[5], 21L, 4237533241L);
        final long roundI5 = roundI(roundI, roundI4, roundI3, roundI2, words[12], 6L, 1700485571L);
        final long roundI6 = roundI(roundI2, roundI5, roundI4, roundI3, words[3], 10L, 2399980690L);
        final long roundI7 = roundI(roundI3, roundI6, roundI5, roundI4, words[10], 15L, 4293915773L);
        final long roundI8 = roundI(roundI4, roundI7, roundI6, roundI5, words[1], 21L, 2240044497L);
        final long roundI9 = roundI(roundI5, roundI8, roundI7, roundI6, words[8], 6L, 1873313359L);
        final long roundI10 = roundI(roundI6, roundI9, roundI8, roundI7, words[15], 10L, 4264355552L);
        final long roundI11 = roundI(roundI7, roundI10, roundI9, roundI8, words[6], 15L, 2734768916L);
        final long roundI12 = roundI(roundI8, roundI11, roundI10, roundI9, words[13], 21L, 1309151649L);
        final long roundI13 = roundI(roundI9, roundI12, roundI11, roundI10, words[4], 6L, 4149444226L);
        final long roundI14 = roundI(roundI10, roundI13, roundI12, roundI11, words[11], 10L, 3174756917L);
        final long roundI15 = roundI(roundI11, roundI14, roundI13, roundI12, words[2], 15L, 718787259L);
        final long roundI16 = roundI(roundI12, roundI15, roundI14, roundI13, words[9], 21L, 3951481745L);
        // After the rotation, final A is the thirteenth result of the last group, B the sixteenth,
        // C the fifteenth and D the fourteenth; each is added to the state held before this block.
        this.state[0] += roundI13;
        this.state[1] += roundI16;
        this.state[2] += roundI15;
        this.state[3] += roundI14;
    }
    
    private void update(final byte[] input, final int length) {
        final byte[] block = new byte[64];
        // Bytes already buffered, from the bit count before this update: bits / 8 mod 64.
        int index = (int)(this.count[0] >>> 3) & 0x3F;
        // Adds the new bits to count[0] and carries one into count[1] if the sum is smaller than
        // what was added.
        if ((this.count[0] += length << 3) < length << 3) {
            ++this.count[1];
        }
        // length >>> 29 supplies the bits of length * 8 that the 32-bit int shift loses.
        this.count[1] += length >>> 29;
        int offset = 64 - index;
        // When the input fills the buffer, its first bytes complete the block, whole blocks then
        // go straight from input, and the rest is kept from buffer start. Example: with 10 bytes
        // buffered and 100 new, 54 complete the block, no further 64 fit, and 46 remain buffered.
        if (length >= offset) {
            copyBytes(this.buffer, input, index, 0, offset);
            this.transform(this.buffer);
            for (; offset + 63 < length; offset += 64) {
                copyBytes(block, input, 0, offset, 64);
                this.transform(block);
            }
            index = 0;
        }
        else {
            // Too few bytes for a full block: all are appended at the current buffer position.
            offset = 0;
        }
        copyBytes(this.buffer, input, index, offset, length - offset);
    }
    
    public static String hash(final String s) {
        return new Md5Digest().hexDigest(s);
    }
}
