// Stand-in for ksoap2-android's org.ksoap2.serialization.MarshalBase64, written for this project.
package org.ksoap2.serialization;

public class MarshalBase64 {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public void register(SoapSerializationEnvelope envelope) { envelope.base64 = true; }

    static String encode(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < b.length; i += 3) {
            int n = (b[i] & 255) << 16 | (i + 1 < b.length ? (b[i + 1] & 255) << 8 : 0) | (i + 2 < b.length ? b[i + 2] & 255 : 0);
            for (int j = 0; j < 4; j++) s.append(i + j - 1 < b.length ? ALPHABET.charAt((n >> (18 - 6 * j)) & 63) : '=');
        }
        return s.toString();
    }
}
