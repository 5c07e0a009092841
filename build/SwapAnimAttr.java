/*
 * Build step after aapt (run as: java build/SwapAnimAttr.java target/resources.ap_). Debian's aapt
 * v1 needs attr as the first resource type, but the committed R.java has anim at 0x7f01 and attr
 * at 0x7f03, so res/values/public.xml declares the two the other way round and this swaps types 1
 * and 3 back inside the resource apk: the ids of resources.arsc's type chunks, the order of its
 * type names, and each 0x7f01..../0x7f03.... reference in resources.arsc and in the compiled XML
 * files.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class SwapAnimAttr {

    public static void main(String[] args) throws IOException {
        Path apk = Paths.get(args[0]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream file = Files.newInputStream(apk);
                ZipInputStream in = new ZipInputStream(file);
                ZipOutputStream zip = new ZipOutputStream(out)) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
                byte[] data = in.readAllBytes();
                ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                // Only resources.arsc and compiled .xml entries are patched; all others are copied
                // unchanged.
                if (entry.getName().equals("resources.arsc"))
                    table(buffer);
                else if (entry.getName().endsWith(".xml"))
                    xml(buffer);
                ZipEntry copy = new ZipEntry(entry.getName());
                CRC32 crc = new CRC32();
                crc.update(data);
                // STORED entries need their size and CRC before putNextEntry, and the CRC here
                // covers the bytes as already patched.
                copy.setMethod(ZipEntry.STORED);
                copy.setSize(data.length);
                copy.setCrc(crc.getValue());
                zip.putNextEntry(copy);
                zip.write(data);
                zip.closeEntry();
            }
        }
        // Runs after the try block has closed the zip stream, so out holds the central directory
        // and the input file is closed.
        Files.write(apk, out.toByteArray());
    }

    static int swap(int id) {
        int type = id >>> 16;
        // For example 0x7f010005 becomes 0x7f030005 and 0x7f030002 becomes 0x7f010002; other ids
        // pass through.
        return type == 0x7f01 ? id + 0x20000 : type == 0x7f03 ? id - 0x20000 : id;
    }

    static void swapAt(ByteBuffer b, int at) {
        b.putInt(at, swap(b.getInt(at)));
    }

    /** A Res_value: only references and attribute references hold ids. */
    static void value(ByteBuffer b, int at) {
        int dataType = b.get(at + 3);
        if (dataType == 1 || dataType == 2)
            swapAt(b, at + 4);
    }

    static void table(ByteBuffer b) {
        int pkg = b.getShort(2);
        // Steps from the table header by each chunk's size at offset 4 until it reaches the
        // package chunk.
        while (b.getShort(pkg) != 0x0200)
            pkg += b.getInt(pkg + 4);
        // 268 skips the package's 8-byte chunk header, 4-byte id and 256-byte name, which reaches
        // the offset of the type-name pool.
        int typeStrings = pkg + b.getInt(pkg + 268);
        int offsets = typeStrings + b.getShort(typeStrings + 2);
        // Type id n is named by string n-1, so swapping strings 0 and 2 swaps the names of types 1
        // and 3.
        int first = b.getInt(offsets);
        b.putInt(offsets, b.getInt(offsets + 8));
        b.putInt(offsets + 8, first);
        int end = pkg + b.getInt(pkg + 4);
        for (int chunk = pkg + b.getShort(pkg + 2); chunk < end; chunk += b.getInt(chunk + 4)) {
            int type = b.getShort(chunk);
            if (type != 0x0201 && type != 0x0202)
                continue;
            int id = b.get(chunk + 8);
            // 4 - id maps 1 to 3 and 3 to 1.
            if (id == 1 || id == 3)
                b.put(chunk + 8, (byte) (4 - id));
            if (type == 0x0202)
                continue;
            int count = b.getInt(chunk + 12);
            int entries = chunk + b.getInt(chunk + 16);
            for (int i = 0; i < count; i++) {
                // Entry offsets follow the chunk header, and -1 marks an entry that is absent
                // here.
                int offset = b.getInt(chunk + b.getShort(chunk + 2) + 4 * i);
                if (offset == -1)
                    continue;
                int entry = entries + offset;
                int size = b.getShort(entry);
                // Bit 0 of the flags marks a map entry; a plain entry has one value right after
                // it.
                if ((b.getShort(entry + 2) & 1) == 0) {
                    value(b, entry + size);
                    continue;
                }
                // The parent reference sits at +8 and the map count at +12; each 12-byte map item
                // is a name id followed by a value.
                swapAt(b, entry + 8);
                for (int m = 0, map = entry + size; m < b.getInt(entry + 12); m++, map += 12) {
                    swapAt(b, map);
                    value(b, map + 4);
                }
            }
        }
    }

    static void xml(ByteBuffer b) {
        // Starts past the file header and visits each chunk up to the buffer's end.
        for (int chunk = b.getShort(2); chunk < b.limit(); chunk += b.getInt(chunk + 4)) {
            int type = b.getShort(chunk);
            if (type == 0x0180) {
                // A resource map is a bare array of ids after its 8-byte header.
                for (int at = chunk + 8; at < chunk + b.getInt(chunk + 4); at += 4)
                    swapAt(b, at);
            } else if (type == 0x0102) {
                int ext = chunk + b.getShort(chunk + 2);
                int size = b.getShort(ext + 10);
                // Attribute start, size and count sit at +8, +10 and +12 of the element extension,
                // and each attribute's value is at +12.
                for (int i = 0, at = ext + b.getShort(ext + 8); i < b.getShort(ext + 12); i++, at += size)
                    value(b, at + 12);
            } else if (type == 0x0104) {
                // A CDATA node's value follows its 16-byte header and 4-byte text index.
                value(b, chunk + 20);
            }
        }
    }
}
