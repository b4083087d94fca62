/*
 * Turns a pair of compact resources into a decodable image. load has readResources fill the
 * instance fields, then assembles the chunks in memory in order: signature, header, palette, the
 * ready-made trnsChunk bytes, the pixel data and the ready-made end bytes. It computes a CRC with
 * Crc32.checksum for each chunk it builds. An instance serves one load call, and readResources
 * must run before the fields are read.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class PackedImageLoader {
    private static byte[] pngSignature = {-119, 80, 78, 71, 13, 10, 26, 10};
    private static byte[] ihdrType= {0, 0, 0, 13, 73, 72, 68, 82};
    private byte[] width;
    private byte[] height;
    private byte bitDepth;
    private int format;
    private int colorCount;
    private static byte[] paletteHeader= {3, 0, 0, 0};
    private int ihdrCrc;
    private int paletteLength;
    private byte[] plteType = {80, 76, 84, 69};
    private byte[] palette;
    private int plteCrc;
    private byte[] trnsChunk = {0, 0, 0, 1, 116, 82, 78, 83, 0, 64, -26, -40, 102};
    private int idatLength;
    private byte[] idatType = {73, 68, 65, 84};
    private byte[] idatData;
    private int idatCrc;
    private static byte[] iendChunk = {0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
    
    private void readResources(final String palettePath, final int unused, final String dataPath) throws IOException {
        final DataInputStream paletteStream = ResourceLoader.openStream(palettePath);
        try {
            // The first byte acts only as a flag: if reading it fails, format becomes -1, the
            // stream is closed and nothing else is read.
            this.format = paletteStream.readByte();
        }
        catch (Exception ex) {
            this.format = -1;
            try {
                paletteStream.close();
            }
            catch (Exception ex2) {
            }
            return;
        }
        try {
            // Palette layout: an unsigned colour count, a bit depth byte, then three bytes per
            // colour, so 16 colours take 48 bytes.
            this.colorCount = paletteStream.readUnsignedByte();
            this.bitDepth = paletteStream.readByte();
            this.paletteLength = this.colorCount * 3;
            this.palette = new byte[this.paletteLength];
            paletteStream.read(this.palette);
        }
        finally {
            paletteStream.close();
        }
        // The data resource starts with four width bytes and four height bytes, copied later byte
        // for byte into the header.
        final DataInputStream dataStream = ResourceLoader.openStream(dataPath);
        this.width = new byte[4];
        dataStream.read(this.width);
        this.height = new byte[4];
        dataStream.read(this.height);
        // Everything after the 8 header bytes is the IDAT payload.
        this.idatData = ResourceLoader.readAll(dataStream);
        this.idatLength = this.idatData.length;
        dataStream.close();
    }
    
    // rebuilds a paletted PNG from the ".p" palette and ".i" data resources
    protected static Image load(final String name) {
        try {
            final PackedImageLoader packedImageLoader = new PackedImageLoader();
            final String palettePath = new StringBuffer().append(name).append(".p").toString();
            final String dataPath = new StringBuffer().append(name).append(".i").toString();
            Image image = null;
            packedImageLoader.readResources(palettePath, 0, dataPath);
            // Taken when the first palette byte could not be read, and also when it reads as -1;
            // the data path is then decoded as an ordinary image.
            if (packedImageLoader.format == -1) {
                image = Image.createImage(dataPath);
            }
            else {
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.write(PackedImageLoader.pngSignature);
                // The first four bytes of ihdrType serve as the chunk length prefix and the last
                // four as the chunk type; only the last four go into the CRC below.
                dataOutputStream.write(PackedImageLoader.ihdrType);
                dataOutputStream.write(packedImageLoader.width);
                dataOutputStream.write(packedImageLoader.height);
                dataOutputStream.writeByte(packedImageLoader.bitDepth);
                dataOutputStream.write(PackedImageLoader.paletteHeader);
                // The CRC input is the 4 type bytes plus 13 data bytes: width 4, height 4, bit
                // depth 1 and paletteHeader 4.
                final byte[] ihdrData = new byte[17];
                System.arraycopy(PackedImageLoader.ihdrType, 4, ihdrData, 0, 4);
                System.arraycopy(packedImageLoader.width, 0, ihdrData, 4, 4);
                System.arraycopy(packedImageLoader.height, 0, ihdrData, 8, 4);
                ihdrData[12] = packedImageLoader.bitDepth;
                System.arraycopy(PackedImageLoader.paletteHeader, 0, ihdrData, 13, 4);
                packedImageLoader.ihdrCrc = Crc32.checksum(ihdrData, 0, ihdrData.length);
                dataOutputStream.writeInt(packedImageLoader.ihdrCrc);
                // The palette chunk's length is colorCount * 3, matching the palette array read
                // earlier.
                dataOutputStream.writeInt(packedImageLoader.paletteLength);
                dataOutputStream.write(packedImageLoader.plteType);
                dataOutputStream.write(packedImageLoader.palette);
                final byte[] plteData = new byte[packedImageLoader.palette.length + 4];
                System.arraycopy(packedImageLoader.plteType, 0, plteData, 0, 4);
                System.arraycopy(packedImageLoader.palette, 0, plteData, 4, packedImageLoader.palette.length);
                packedImageLoader.plteCrc = Crc32.checksum(plteData, 0, plteData.length);
                dataOutputStream.writeInt(packedImageLoader.plteCrc);
                // Written verbatim; unlike the chunks built here, no checksum is computed for it.
                dataOutputStream.write(packedImageLoader.trnsChunk);
                dataOutputStream.writeInt(packedImageLoader.idatLength);
                dataOutputStream.write(packedImageLoader.idatType);
                dataOutputStream.write(packedImageLoader.idatData);
                // As for the other built chunks, the CRC covers type and data but not the length
                // prefix.
                final byte[] idatChunk = new byte[packedImageLoader.idatData.length + 4];
                System.arraycopy(packedImageLoader.idatType, 0, idatChunk, 0, 4);
                System.arraycopy(packedImageLoader.idatData, 0, idatChunk, 4, packedImageLoader.idatData.length);
                packedImageLoader.idatCrc = Crc32.checksum(idatChunk, 0, idatChunk.length);
                dataOutputStream.writeInt(packedImageLoader.idatCrc);
                dataOutputStream.write(PackedImageLoader.iendChunk);
                dataOutputStream.flush();
                final byte[] byteArray;
                image = Image.createImage(byteArray = byteArrayOutputStream.toByteArray(), 0, byteArray.length);
            }
            return image;
        }
        catch (IOException ex) {
            return null;
        }
    }
}
