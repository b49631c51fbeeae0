/*
 * Loads bundled resources and record-store data, and recolours PNG images by rewriting their PLTE
 * chunk in memory. `patchPng` unpacks packed palette ints for `applyPalettePatch`, which finds the
 * chunk, writes the colours and stores a fresh CRC from `crc32`. `readStrings` decodes UTF strings
 * and turns `?` into newlines through `replaceAll`. `saveRecord` and `loadRecord` keep a single
 * record per store name.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class ResourceUtil {
    /**
     * Built lazily on the first `crc32` call and then shared by all later calls.
     */
    private static int[] crcTable;

    /**
     * Standard table-driven CRC-32, as used for PNG chunks, over `len` bytes from `offset`. The
     * result is masked to an unsigned 32-bit value held in a long.
     */
    private static long crc32(byte[] data, int offset, int len) {
        if (crcTable == null) {
            crcTable = new int[256];
            for (int i = 0; i < 256; i++) {
                int c = i;
                for (int k = 8; --k >= 0; ) {
                    if ((c & 1) != 0) {
                        c = -306674912 ^ (c >>> 1);
                    } else {
                        c >>>= 1;
                    }
                }
                crcTable[i] = c;
            }
        }
        int crc = 0xFFFFFFFF;
        while (true) {
            // Counts `len` down one byte per pass. The CRC is returned once it would drop below
            // zero, so a zero length gives the CRC of no bytes.
            int remaining = len - 1;
            if (remaining >= 0) {
                crc = crcTable[(data[offset] ^ crc) & 255] ^ (crc >>> 8);
                len = remaining;
                offset++;
            } else {
                return ((long) (~crc)) & 4294967295L;
            }
        }
    }

    // Overwrites entries of the PNG PLTE chunk and recomputes the chunk CRC
    private static boolean applyPalettePatch(byte[] patched, short[][] newPalette) {
        // Starts at 8, skipping the PNG signature, and walks the chunks from there.
        int off = 8;
        while (true) {
            if (off >= patched.length) {
                return false;
            }
            // Chunk length is big-endian. The first byte is not masked, which is fine for any
            // length below 2^31.
            int chunklen = (patched[off] << 24) + ((patched[off + 1] & 255) << 16) + ((patched[off + 2] & 255) << 8) + (patched[off + 3] & 255);
            // The four type bytes spell PLTE in ASCII.
            if (patched[off + 4] == 80 && patched[off + 5] == 76 && patched[off + 6] == 84 && patched[off + 7] == 69) {
                int start = off + 8;
                for (int i = 0; i < newPalette.length; i++) {
                    // Each palette entry is 3 bytes (R, G, B), so index n starts 3n bytes into the
                    // chunk data. Indices are not checked against `chunklen`.
                    int index = start + (newPalette[i][0] * 3);
                    patched[index] = (byte) (newPalette[i][1] & 255);
                    patched[index + 1] = (byte) (newPalette[i][2] & 255);
                    patched[index + 2] = (byte) (newPalette[i][3] & 255);
                }
                // The PNG CRC covers the type and data, so it is computed over `chunklen + 4`
                // bytes starting at the type field. It is stored big-endian right after the data.
                long crc = crc32(patched, off + 4, chunklen + 4);
                int crcOff = off + 8 + chunklen;
                // Each byte cast keeps only the low 8 bits of the shifted value.
                patched[crcOff] = (byte) ((crc & ~0xffffffL) >> 24);
                patched[crcOff + 1] = (byte) ((crc & 16711680) >> 16);
                patched[crcOff + 2] = (byte) ((0xfff00L & crc) >> 8);
                patched[crcOff + 3] = (byte) (crc & 255);
                return true;
            }
            // Skips the length, type and CRC fields (12 bytes) plus the data. The method returns
            // false if the array ends before a PLTE chunk is found.
            off += 12 + chunklen;
        }
    }

    /**
     * Patches `patched` in place. Each int packs the palette index in its top byte, then R, G, B.
     * For example, 0x02FF8000 sets entry 2 to (255, 128, 0) at byte offset 6 of the palette data.
     */
    public static boolean patchPng(byte[] patched, int[] newPalette) {
        short[][] entries = new short[newPalette.length][4];
        for (int i = 0; i < newPalette.length; i++) {
            int rgb = newPalette[i];
            entries[i][0] = (short) ((rgb >> 24) & 255);
            entries[i][1] = (short) ((rgb >> 16) & 255);
            entries[i][2] = (short) ((rgb >> 8) & 255);
            entries[i][3] = (short) (rgb & 255);
        }
        return applyPalettePatch(patched, entries);
    }

    /**
     * Copies the whole resource through a 64-byte buffer. A missing resource makes the first read
     * fail, and that failure, like any other, returns null.
     */
    public static byte[] readResourceBytes(String resName) {
        byte[] buffer = new byte[64];
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            DataInputStream inputStream = new DataInputStream(os.getClass().getResourceAsStream(resName));
            while (true) {
                int bytesRead = inputStream.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                os.write(buffer, 0, bytesRead);
            }
            byte[] bytes = os.toByteArray();
            inputStream.close();
            os.close();
            return bytes;
        } catch (Exception e) {
            return null;
        }
    }

    public static DataInputStream openResourceStream(String resName) {
        try {
            InputStream stream = resName.getClass().getResourceAsStream(resName);
            return stream == null ? null : new DataInputStream(stream);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The result always has `count` slots. If a read fails, the later slots stay null and the
     * stream is left open.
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
     * Deletes every existing record and then adds one, so on success the store holds exactly this
     * data.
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
     * Opens the store without creating it, so a missing store throws and the method returns null.
     * Only the first enumerated record is read. Its bytes are wrapped before the store closes, so
     * the stream remains usable afterwards.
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
        // An empty pattern is returned unchanged, since `indexOf` would match it at 0 forever.
        if (str.length() == 0 || pattern.length() == 0) {
            return str;
        }
        int pLen = pattern.length();
        while (true) {
            // Each match moves the text before it plus `replace` into `result` and keeps scanning
            // the remainder. For example, "a?b?" becomes "a\nb\n".
            int matchIndex = str.indexOf(pattern);
            if (matchIndex == -1) {
                result.append(str);
                return result.toString();
            } else if (matchIndex != 0) {
                result.append(str.substring(0, matchIndex)).append(replace);
                str = str.substring(pLen + matchIndex);
            } else {
                result.append(replace);
                str = str.substring(pLen + matchIndex);
            }
        }
    }
}
