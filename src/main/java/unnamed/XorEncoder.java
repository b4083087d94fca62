package unnamed;

public final class XorEncoder {
    // XORs the text with the repeating key and writes each result as zero-padded digits.
    public static String encode(String s1, String s2) {
        int[] codes = new int[s1.length()];
        String construct = "";
        String temp = "";
        int i = 0;
        int j = 0;
        while (i < s1.length()) {
            if (j == s2.length()) {
                j = 0;
            }
            codes[i] = s1.charAt(i) ^ s2.charAt(j);
            i++;
            j++;
        }
        for (i = 0; i < s1.length(); i++) {
            if (codes[i] < 10) {
                temp = new StringBuffer().append("000").append(codes[i]).toString();
            } else if (codes[i] < 100) {
                temp = new StringBuffer().append("00").append(codes[i]).toString();
            } else if (codes[i] < 1000) {
                temp = new StringBuffer().append("0").append(codes[i]).toString();
            }
            construct = new StringBuffer().append(construct).append(temp).toString();
        }
        return construct;
    }
}
