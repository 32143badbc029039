import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads one package file from the class path: a little-endian u16 entry count, a u32 size per
 * entry, then the entries back to back. open keeps the whole file until reset.
 */
public class Resources {
    private static byte[] data = null;

    public static void reset() {
        data = null;
    }

    /**
     * Leaves nothing open when the file is missing or cannot be read.
     */
    public static void open(String name) {
        data = null;
        try {
            // A missing file gives a null stream; the read then throws, is logged, and data stays
            // null.
            InputStream stream = "".getClass().getResourceAsStream(name);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            stream.close();
            data = bytes.toByteArray();
        } catch (Exception e) {
            TextRenderer.logError("Resources.open", name, e);
        }
    }

    /**
     * A copy of the given entry of the open package.
     */
    public static byte[] readBytes(int entry) {
        int count = readInt(data, 0, 2);
        // With 3 entries the sizes fill bytes 2 to 13, so entry 0 starts at 14.
        int offset = 2 + 4 * count;
        for (int i = 0; i < entry; i++) {
            offset += readInt(data, 2 + 4 * i, 4);
        }
        byte[] result = new byte[readInt(data, 2 + 4 * entry, 4)];
        System.arraycopy(data, offset, result, 0, result.length);
        return result;
    }

    /**
     * The little-endian unsigned integer of size bytes at offset.
     */
    static int readInt(byte[] data, int offset, int size) {
        int value = 0;
        // Highest byte first, so it ends up on top: bytes 0x34 0x12 read as 0x1234. A u32 of 2^31
        // or more comes out negative.
        for (int i = size - 1; i >= 0; i--) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }
}
