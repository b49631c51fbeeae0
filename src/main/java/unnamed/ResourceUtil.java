package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class ResourceUtil {
    private static int[] crcTable;

    static {
        // Sine values for 0..90 degrees scaled by 10000; built here but never stored
        int[] sineTable = {0, 175, 349, 523, 698, 872, 1045, 1219, 1392, 1564, 1736, 1908, 2079, 2250, 2419, 2588, 2756, 2924,
                3090, 3256, 3420, 3584, 3746, 3907, 4067, 4226, 4384, 4540, 4695, 4848, 5000, 5150, 5299, 5446, 5592,
                5736, 5878, 6018, 6157, 6293, 6428, 6561, 6691, 6820, 6947, 7071, 7193, 7314, 7431, 7547, 7660, 7771,
                7880, 7986, 8090, 8192, 8290, 8387, 8480, 8572, 8660, 8746, 8829, 8910, 8988, 9063, 9135, 9205, 9272,
                9336, 9397, 9455, 9511, 9563, 9613, 9659, 9703, 9744, 9781, 9816, 9848, 9877, 9903, 9925, 9945, 9962,
                9976, 9986, 9994, 9998, 10000};
    }

    /**
     * Standard reflected CRC-32 as used by PNG chunks. The 256-entry table is built lazily on the
     * first call and reused after that.
     */
    private static long crc32(byte[] data, int offset, int len) {
        if (crcTable == null) {
            crcTable = new int[256];
            for (int i = 0; i < 256; i++) {
                int c = i;
                for (int k = 8; --k >= 0; ) {
                    if ((c & 1) != 0) {
                        // -306674912 is the reflected CRC-32 polynomial 0xEDB88320 written as a
                        // signed int.
                        c = -306674912 ^ (c >>> 1);
                    } else {
                        c >>>= 1;
                    }
                }
                crcTable[i] = c;
            }
        }
        // The register starts at all ones and is inverted at the end, as the CRC-32 standard
        // requires.
        int c2 = 0xFFFFFFFF;
        while (true) {
            int len2 = len - 1;
            if (len2 >= 0) {
                c2 = crcTable[(data[offset] ^ c2) & 255] ^ (c2 >>> 8);
                len = len2;
                offset++;
            } else {
                // Masking keeps the unsigned 32-bit value, so a CRC with the top bit set is not
                // negative.
                return ((long) (~c2)) & 4294967295L;
            }
        }
    }

    // Overwrites entries of the PNG PLTE chunk and recomputes the chunk CRC
    private static boolean applyPalettePatch(byte[] patched, short[][] newPalette) {
        // Skips the 8-byte PNG signature. Each chunk after it is a 4-byte big-endian length, a
        // 4-byte type, the data, and a 4-byte CRC.
        int off = 8;
        while (true) {
            if (off >= patched.length) {
                return false;
            }
            int chunklen = (patched[off] << 24) + ((patched[off + 1] & 255) << 16) + ((patched[off + 2] & 255) << 8) + (patched[off + 3] & 255);
            // The bytes 80, 76, 84, 69 are the ASCII type "PLTE".
            if (patched[off + 4] == 80 && patched[off + 5] == 76 && patched[off + 6] == 84 && patched[off + 7] == 69) {
                int start = off + 8;
                for (int i = 0; i < newPalette.length; i++) {
                    // Each palette entry takes 3 bytes (R, G, B), so entry 5 starts 15 bytes into
                    // the chunk data.
                    int index = start + (newPalette[i][0] * 3);
                    patched[index] = (byte) (newPalette[i][1] & 255);
                    patched[index + 1] = (byte) (newPalette[i][2] & 255);
                    patched[index + 2] = (byte) (newPalette[i][3] & 255);
                }
                // The chunk CRC covers the type and the data but not the length field. It must be
                // recomputed after the entries change, or decoders reject the image.
                long crc = crc32(patched, off + 4, chunklen + 4);
                int crcOff = off + 8 + chunklen;
                // The CRC is stored big-endian right after the chunk data. Each byte cast keeps
                // only the low 8 bits of its shifted value.
                patched[crcOff] = (byte) ((crc & ~0xffffffL) >> 24);
                patched[crcOff + 1] = (byte) ((crc & 16711680) >> 16);
                patched[crcOff + 2] = (byte) ((0xfff00L & crc) >> 8);
                patched[crcOff + 3] = (byte) (crc & 255);
                return true;
            }
            // Moves past the length, type and CRC fields (12 bytes) plus the data.
            off += 12 + chunklen;
        }
    }

    /**
     * Each int packs the palette index in its top byte, then R, G and B. For example, 0x05FF0000
     * makes entry 5 pure red. Returns false if no PLTE chunk is found. The array is changed in
     * place.
     */
    public static boolean patchPng(byte[] patched, int[] newPalette) {
        short[][] pr = new short[newPalette.length][4];
        for (int i = 0; i < newPalette.length; i++) {
            int rgb = newPalette[i];
            pr[i][0] = (short) ((rgb >> 24) & 255);
            pr[i][1] = (short) ((rgb >> 16) & 255);
            pr[i][2] = (short) ((rgb >> 8) & 255);
            pr[i][3] = (short) (rgb & 255);
        }
        return applyPalettePatch(patched, pr);
    }

    /**
     * Reads the whole resource in 64-byte steps. Any exception, such as a missing resource, yields
     * null.
     */
    public static byte[] readResourceBytes(String resName) {
        byte[] data = new byte[64];
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            DataInputStream inputStream = new DataInputStream(os.getClass().getResourceAsStream(resName));
            while (true) {
                int i = inputStream.read(data);
                if (i == -1) {
                    break;
                }
                os.write(data, 0, i);
            }
            byte[] bd = os.toByteArray();
            inputStream.close();
            os.close();
            return bd;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Any exception yields null.
     */
    public static DataInputStream openResourceStream(String resName) {
        DataInputStream dataInputStream = null;
        try {
            InputStream stream = resName.getClass().getResourceAsStream(resName);
            return stream == null ? null : new DataInputStream(stream);
        } catch (Exception e) {
            return dataInputStream;
        }
    }

    /**
     * Each '?' in a stored string becomes a line break. If an IOException occurs, the remaining
     * slots stay null. The stream is closed on success.
     */
    public static final String[] readStrings(DataInputStream is, int count) {
        String[] strings = new String[count];
        try {
            for (int i = 0; i < count; i++) {
                strings[i] = replaceAll(is.readUTF(), "?", "\n");
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strings;
    }

    /**
     * Creates the store if it does not exist and deletes every existing record, so the store holds
     * exactly one record. Also closes os.
     */
    public static void saveRecord(String recordName, ByteArrayOutputStream os) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(recordName, true);
            RecordEnumeration records = recordStore.enumerateRecords(null, null, false);
            while (records.hasNextElement()) {
                recordStore.deleteRecord(records.nextRecordId());
            }
            byte[] data = os.toByteArray();
            recordStore.addRecord(data, 0, data.length);
            recordStore.closeRecordStore();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed delete or add still closes the store; a store that never opened is null.
            try {
                recordStore.closeRecordStore();
            } catch (Exception closeFailure) {
            }
        }
    }

    /**
     * Reads the first enumerated record. A store that does not exist is not created; null is
     * returned instead.
     */
    public static DataInputStream loadRecord(String recordName) {
        try {
            RecordStore recordStore = RecordStore.openRecordStore(recordName, false);
            RecordEnumeration records = recordStore.enumerateRecords(null, null, false);
            DataInputStream record = new DataInputStream(new ByteArrayInputStream(records.nextRecord()));
            recordStore.closeRecordStore();
            return record;
        } catch (Exception e) {
            return null;
        }
    }

    public static String replaceAll(String str, String pattern, String replace) {
        StringBuffer result = new StringBuffer();
        // An empty pattern is returned unchanged, since indexOf("") would always match at 0 and
        // never end the loop.
        if (str.length() == 0 || pattern.length() == 0) {
            return str;
        }
        int pLen = pattern.length();
        while (true) {
            int s2 = str.indexOf(pattern);
            if (s2 == -1) {
                result.append(str);
                return result.toString();
            } else if (s2 != 0) {
                // (s2 - pLen) + pattern.length() is just s2, so this copies the text before the
                // match.
                result.append(new StringBuffer().append(str.substring(0, (s2 - pLen) + pattern.length())).append(replace).toString());
                str = str.substring(pLen + s2);
            } else {
                result.append(replace);
                str = str.substring(pLen + s2);
            }
        }
    }
}
