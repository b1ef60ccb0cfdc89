// Stand-in for Minecraft 1.21.1 PacketByteBuf (class_2540): var-ints and UTF-8 strings written to and read from bytes.
package net.minecraft;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class class_2540 {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private int readIndex;

    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            written.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        written.write(value);
        return this;
    }

    /**
     * Has no five-byte limit, so an over-long var-int is not rejected as PacketByteBuf rejects it.
     */
    public int method_10816() {
        byte[] bytes = written.toByteArray();
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = bytes[readIndex++];
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public class_2540 method_10814(String string) {
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        written.writeBytes(bytes);
        return this;
    }

    /**
     * Has no maximum string length check here, unlike PacketByteBuf.
     */
    public String method_19772() {
        int length = method_10816();
        String string = new String(written.toByteArray(), readIndex, length, StandardCharsets.UTF_8);
        readIndex += length;
        return string;
    }
}
