/*
 * Turns text into a digit string: each character is XORed with a repeating key character and each
 * code is written as four digits.
 */
package unnamed;

public final class XorEncoder {
    // XORs the text with the repeating key and writes each result as zero-padded digits.
    public static String encode(String text, String key) {
        int[] codes = new int[text.length()];
        String encoded = "";
        String digits = "";
        int i = 0;
        int j = 0;
        while (i < text.length()) {
            // Wraps the key index so a shorter key repeats; an empty key makes charAt throw.
            if (j == key.length()) {
                j = 0;
            }
            codes[i] = text.charAt(i) ^ key.charAt(j);
            i++;
            j++;
        }
        for (i = 0; i < text.length(); i++) {
            // Pads to four digits, so code 7 becomes "0007" and code 65 becomes "0065".
            if (codes[i] < 10) {
                digits = new StringBuffer().append("000").append(codes[i]).toString();
            } else if (codes[i] < 100) {
                digits = new StringBuffer().append("00").append(codes[i]).toString();
            } else if (codes[i] < 1000) {
                digits = new StringBuffer().append("0").append(codes[i]).toString();
            }
            encoded = new StringBuffer().append(encoded).append(digits).toString();
        }
        return encoded;
    }
}
