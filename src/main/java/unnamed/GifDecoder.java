/*
 * Decodes a GIF from a DataInputStream into a list of full-screen frames with their delays. read
 * resets the state, readHeader takes the screen size and global colour table, and readFrames walks
 * the blocks. A graphic control extension sets disposal, transparency and delay for the next
 * image. Each image descriptor is LZW-decoded into colour indices, which are painted over a base
 * built from earlier frames. Every step checks status, which the low-level readers set on failure,
 * so decoding stops at the first error; the getters then read the stored GifFrame objects by
 * index.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

final class GifDecoder {
    private DataInputStream input;
    /**
     * 0 while all is well, 1 after a read or format error, 2 when read was given a null stream.
     */
    private int status;
    private int width;
    private int height;
    private boolean hasGlobalTable;
    private int globalTableSize;
    private int[] globalTable;
    private int[] localTable;
    /**
     * Either localTable or globalTable for the image being decoded; the transparent entry is
     * zeroed in that same array and put back once the frame is built.
     */
    private int[] activeTable;
    private int backgroundIndex;
    private int backgroundColor;
    /**
     * Background colour in effect when the previous frame was finished; disposal 2 fills that
     * frame's rectangle with it.
     */
    private int savedBackground;
    private boolean hasLocalTable;
    private boolean interlaced;
    private int localTableSize;
    private int frameX;
    private int frameY;
    private int frameWidth;
    private int frameHeight;
    /**
     * Position and size of the last finished frame, the area that disposal 2 clears before the
     * next one is drawn.
     */
    private int prevFrameX;
    private int prevFrameY;
    private int prevFrameWidth;
    private int prevFrameHeight;
    /**
     * Static, so these are shared by all decoders; backupImage holds the last composed frame, the
     * base the next frame is painted over.
     */
    private static Image currentImage;
    private static Image backupImage;
    /**
     * One data sub-block; its size byte caps it at 255 bytes.
     */
    private byte[] blockBuffer = new byte[256];
    private int blockSize = 0;
    private int disposalMethod = 0;
    /**
     * Disposal method of the previous frame, which decides the base of the current one;
     * disposalMethod is the value read for the frame now coming.
     */
    private int lastDisposal = 0;
    private boolean transparencyFlag = false;
    /**
     * Milliseconds: the control extension gives hundredths of a second, multiplied by 10, so 5
     * becomes 50.
     */
    private int frameDelay = 0;
    private int transparentIndex;
    /**
     * LZW string table: entry n is the string of entry prefixTable[n] followed by byte
     * suffixTable[n]; 4096 entries cover every 12-bit code.
     */
    private short[] prefixTable;
    private byte[] suffixTable;
    /**
     * Holds one decoded string in reverse order, because the prefix chain yields its last byte
     * first.
     */
    private byte[] pixelStack;
    /**
     * Colour indices of the current frame, row by row in stored order; kept and reused while it is
     * large enough.
     */
    private byte[] indexBuffer;
    /**
     * ARGB pixels of the whole logical screen for the frame being composed.
     */
    private int[] pixels;
    private int[] backPixels;
    private Vector frames;
    private int frameCount;
    
    /**
     * Returns the delay in milliseconds of frame index, or -1 when the index is out of range.
     */
    public final int getDelay(final int index) {
        this.frameDelay = -1;
        if (index >= 0 && index < this.frameCount) {
            this.frameDelay = ((GifFrame)this.frames.elementAt(index)).delay;
        }
        return this.frameDelay;
    }
    
    public final int getFrameCount() {
        return this.frameCount;
    }
    
    public final Image getFirstImage() {
        return this.getFrame(0);
    }
    
    /**
     * Returns null for an index outside 0 to frameCount - 1.
     */
    public final Image getFrame(final int n) {
        Image image = null;
        if (n >= 0 && n < this.frameCount) {
            image = ((GifFrame)this.frames.elementAt(n)).image;
        }
        return image;
    }
    
    /**
     * Decodes a whole file and returns the final status: 0 on success, 1 for a read or format
     * error, 2 for a null stream. Earlier frames are dropped first, so one decoder can read
     * several files in turn.
     */
    public final int read(final DataInputStream input) {
        this.status = 0;
        this.frameCount = 0;
        this.frames = new Vector();
        this.globalTable = null;
        this.localTable = null;
        // Nothing from an earlier file carries over: its control values and its last frame.
        this.disposalMethod = 0;
        this.lastDisposal = 0;
        this.transparencyFlag = false;
        this.transparentIndex = 0;
        this.frameDelay = 0;
        this.backgroundColor = 0;
        backupImage = null;
        if (input != null) {
            this.input = input;
            this.readHeader();
            if (!this.hasError()) {
                this.readFrames();
                if (this.frameCount < 0) {
                    this.status = 1;
                }
            }
        }
        else {
            this.status = 2;
        }
        // The stream is closed after errors too; a failure to close is ignored and does not change
        // the result.
        try {
            if (input != null) {
                input.close();
            }
        }
        catch (IOException ex) {}
        return this.status;
    }
    
    private boolean hasError() {
        if (this.status != 0) {
            return true;
        }
        return false;
    }
    
    /**
     * At end of stream this returns -1, as InputStream.read does, without setting status; only an
     * IOException marks an error. Callers catch the -1 through range checks or the default branch
     * of readFrames.
     */
    private int readByte() {
        int read = 0;
        try {
            read = this.input.read();
        }
        catch (IOException ex) {
            this.status = 1;
        }
        return read;
    }
    
    /**
     * Reads one sub-block: a size byte, then that many bytes into blockBuffer, looping because
     * read may return fewer bytes than asked. Returns the bytes read. A size of 0, the block
     * terminator, or -1 at end of stream returns 0 without an error, while a short block sets
     * status 1.
     */
    private int readBlock() {
        this.blockSize = this.readByte();
        int count = 0;
        if (this.blockSize > 0) {
            try {
                int read = 0;
                while (count < this.blockSize && (read = this.input.read(this.blockBuffer, count, this.blockSize - count)) != -1) {
                    count += read;
                }
            }
            catch (IOException ex2) {}
            if (count < this.blockSize) {
                this.status = 1;
            }
        }
        return count;
    }
    
    /**
     * Reads colorCount RGB triples into an opaque ARGB table; for example bytes FF 80 00 give
     * 0xFFFF8000. The table always has 256 entries, so any byte index is in range. Entries past
     * colorCount stay 0, which compositing treats as transparent. Returns null and sets status 1
     * when the stream ends early.
     */
    private int[] readColorTable(final int colorCount) {
        final int byteCount = colorCount * 3;
        int[] table = null;
        final byte[] rgb = new byte[byteCount];
        int count = 0;
        try {
            for (count = 0; count < byteCount; ++count) {
                rgb[count] = this.input.readByte();
            }
        }
        catch (IOException ex2) {}
        // DataInputStream.readByte throws EOFException at end of stream, which leaves count short
        // of byteCount.
        if (count < byteCount) {
            this.status = 1;
        }
        else {
            table = new int[256];
            int index = 0;
            int offset = 0;
            while (index < colorCount) {
                final int red = rgb[offset++] & 0xFF;
                final int green = rgb[offset++] & 0xFF;
                final int blue = rgb[offset++] & 0xFF;
                table[index++] = (0xFF000000 | red << 16 | green << 8 | blue);
            }
        }
        return table;
    }
    
    /**
     * Reads blocks until the trailer or the first error; an unknown introducer byte, including -1
     * at end of stream, is a format error.
     */
    private void readFrames() {
        int done = 0;
        while (done == 0 && !this.hasError()) {
            switch (this.readByte()) {
                // A stray zero byte between blocks is skipped.
                case 0: {
                	break;
                }
                case 59: { // ';' 这是Gif文件的结束标志
                    done = 1;
                    break;
                }
                case 33: { // 这是扩展块
                    switch (this.readByte()) {
                        case 249: {	// GraphicControl Extension
                            // Block size byte, not checked.
                            this.readByte();
                            final int packed = this.readByte();
                            // Disposal sits in bits 2 to 4; 0, meaning no disposal given, is
                            // handled as 1, which keeps the frame.
                            this.disposalMethod = (packed & 0x1C) >> 2;
                            if (this.disposalMethod == 0) {
                                this.disposalMethod = 1;
                            }
                            // Bit 0 says whether transparentIndex is used.
                            this.transparencyFlag = ((packed & 0x1) != 0x0);
                            this.frameDelay = this.readShort() * 10;
                            this.transparentIndex = this.readByte();
                            // Block terminator.
                            this.readByte();
                            break;
                        }
                        case 255: { // Application Extension，Netscape Loop Extension
                            // The first sub-block holds the application identifier, and its first
                            // 11 bytes are compared; either branch then reads sub-blocks up to the
                            // zero-length terminator.
                            this.readBlock();
                            String string = "";
                            for (int n = 0; n < 11; ++n) {
                                string = new StringBuffer().append(string).append((char)this.blockBuffer[n]).toString();
                            }
                            if (string.equals("NETSCAPE2.0")) {
                                this.skipNetscapeBlocks();
                            }
                            else {
                                this.skipBlocks();
                            }
                            break;
                        }
                        default: {
                            this.skipBlocks(); // 跳过剩余的块
                            break;
                        }
                    }
                    break;
                }
                case 44: { // ','     这是图像描述块（Image Descriptor），包含了尺寸、坐标、局部颜色表等信息
                    // Frame rectangle relative to the logical screen. A negative value, which
                    // includes -1 at end of stream, or a frame larger in area than the screen sets
                    // status 1; the bytes that follow are still read, but the checks below skip
                    // decoding.
                    this.frameX = this.readShort();
                    this.frameY = this.readShort();
                    this.frameWidth = this.readShort();
                    this.frameHeight = this.readShort();
                    if (this.frameX < 0 || this.frameY < 0 || this.frameWidth < 0 || this.frameHeight < 0
                            || (long)this.frameWidth * this.frameHeight > (long)this.width * this.height) {
                        this.status = 1;
                    }
                    final int packed = this.readByte();
                    this.hasLocalTable = ((packed & 0x80) != 0x0);
                    this.interlaced = ((packed & 0x40) != 0x0);
                    // Table size is 2 raised to (field + 1): field 0 gives 2 colours, 7 gives 256.
                    this.localTableSize = 2 << (packed & 0x7);
                    if (this.hasLocalTable) {
                        this.localTable = this.readColorTable(this.localTableSize);
                        this.activeTable = this.localTable;
                    }
                    else {
                        this.activeTable = this.globalTable;
                        // With the global table, a background index equal to the transparent index
                        // makes the background transparent (0) for a later disposal-2 fill.
                        if (this.backgroundIndex == this.transparentIndex) {
                            this.backgroundColor = 0;
                        }
                    }
                    int savedColor = 0;
                    // An image with no colour table, or with a transparent index outside the
                    // 256-entry table, cannot be decoded.
                    if (this.activeTable == null || (this.transparencyFlag
                            && (this.transparentIndex < 0 || this.transparentIndex >= this.activeTable.length))) {
                        this.status = 1;
                    }
                    if (this.transparencyFlag && !this.hasError()) { // 透明处理
                        // Zeroing the transparent entry makes its pixels skip compositing at the
                        // color != 0 test; savedColor lets the shared table be restored
                        // afterwards.
                        savedColor = this.activeTable[this.transparentIndex];
                        this.activeTable[this.transparentIndex] = 0;
                    }
                    if (!this.hasError()) {	// 开始实际的解码工作
                        final int pixelCount = this.frameWidth * this.frameHeight; // 当前帧尺寸
                        // Buffers only grow, so a smaller frame reuses the buffer of a larger
                        // earlier one.
                        if (this.indexBuffer == null || this.indexBuffer.length < pixelCount) {
                            this.indexBuffer = new byte[pixelCount];
                        }
                        if (this.prefixTable == null) {
                            this.prefixTable = new short[4096];
                        }
                        if (this.suffixTable == null) {
                            this.suffixTable = new byte[4096];
                        }
                        if (this.pixelStack == null) {
                            this.pixelStack = new byte[4097];
                        }
                        // LZW 解码
                        final int dataSize = this.readByte();
                        // LZW minimum code size; above 11 the first codes would already pass 12
                        // bits, beyond the 4096-entry table.
                        if (dataSize < 0 || dataSize > 11) {
                            this.status = 1;
                            break;
                        }
                        // Example for dataSize 8: clear code 256, end code 257, first free entry
                        // 258, and codes start 9 bits wide with mask 511.
                        final int clearCode = 1 << dataSize;
                        final int endCode = clearCode + 1;
                        int available = clearCode + 2;
                        int oldCode = -1;
                        int codeSize = dataSize + 1;
                        int codeMask = (1 << codeSize) - 1;
                        // Single-byte root entries: codes below clearCode stand for their own
                        // index.
                        for (int code = 0; code < clearCode; ++code) {
                            this.prefixTable[code] = 0;
                            this.suffixTable[code] = (byte)code;
                        }
                        int blockIndex = 0;
                        int pixelIndex = 0;
                        int top = 0;
                        int first = 0;
                        int remaining = 0;
                        int bits = 0;
                        int datum = 0;
                        int decoded = 0;
                        // Each pass emits one index from pixelStack; when the stack is empty, it
                        // first gathers bits and decodes the next code.
                        while (decoded < pixelCount) {
                            if (top == 0) {
                                // Bits are packed least significant first: each new byte is
                                // shifted above the bits already held. With codeSize 9 and 8 bits
                                // held, one more byte is needed before a code can be taken.
                                if (bits < codeSize) {
                                    if (remaining == 0) {
                                        remaining = this.readBlock();
                                        // Out of data sub-blocks: the frame ends, and its unfilled
                                        // pixels are zeroed below.
                                        if (remaining <= 0) {
                                            break;
                                        }
                                        blockIndex = 0;
                                    }
                                    datum += (this.blockBuffer[blockIndex] & 0xFF) << bits;
                                    bits += 8;
                                    ++blockIndex;
                                    --remaining;
                                    continue;
                                }
                                int code = datum & codeMask;
                                datum >>= codeSize;
                                bits -= codeSize;
                                // A code past the next free entry, or the end code, ends the image
                                // data.
                                if (code > available || code == endCode) {
                                    break;
                                }
                                // Clear code: back to the starting width and an empty table above
                                // the root codes.
                                if (code == clearCode) {
                                    codeSize = dataSize + 1;
                                    codeMask = (1 << codeSize) - 1;
                                    available = clearCode + 2;
                                    oldCode = -1;
                                    continue;
                                }
                                // First code after a clear: output its byte alone, because there
                                // is no previous string to extend.
                                if (oldCode == -1) {
                                    this.pixelStack[top++] = this.suffixTable[code];
                                    oldCode = code;
                                    first = code;
                                    continue;
                                }
                                final int inCode = code;
                                // A code equal to the next free entry is not in the table yet. Its
                                // string is the previous string plus that string's first byte, so
                                // that byte is pushed and the previous code is decoded.
                                if (code == available) {
                                    this.pixelStack[top++] = (byte)first;
                                    code = oldCode;
                                }
                                // Walk the prefix chain down to a root code, pushing suffix bytes
                                // last to first; popping at the bottom of the loop puts them back
                                // in order.
                                while (code > clearCode) {
                                    this.pixelStack[top++] = this.suffixTable[code];
                                    code = this.prefixTable[code];
                                }
                                first = this.suffixTable[code] & 0xFF;
                                this.pixelStack[top++] = (byte)first;
                                // A full table takes no new entries; its codes are still decoded
                                // until a clear code comes.
                                if (available < 4096) {
                                    // New entry: the previous string plus the first byte of this
                                    // one.
                                    this.prefixTable[available] = (short)oldCode;
                                    this.suffixTable[available] = (byte)first;
                                    ++available;
                                }
                                // When the next free entry reaches a power of two, the width grows
                                // by one bit: with available 512 and mask 511, codeSize becomes 10
                                // and the mask 1023. Widths stop at 12 bits.
                                if ((available & codeMask) == 0x0 && available < 4096) {
                                    ++codeSize;
                                    codeMask += available;
                                }
                                // The next entry extends inCode, the code as read, not the code
                                // changed for the not-yet-in-table case.
                                oldCode = inCode;
                            }
                            --top;
                            this.indexBuffer[pixelIndex++] = this.pixelStack[top];
                            ++decoded;
                        }
                        // Pixels the data did not reach get index 0.
                        for (int k = pixelIndex; k < pixelCount; ++k) {
                            this.indexBuffer[k] = 0;
                        }
                        // Skips any sub-blocks left in the image data, up to the terminator.
                        this.skipBlocks();
                        if (!this.hasError()) {	// 这一帧已经解码完毕
                            ++this.frameCount;
                            // Starts from a blank mutable image, which MIDP fills with white, and
                            // copies its pixels as the canvas.
                            currentImage = Image.createImage(this.width, this.height);
                            try {
                                this.pixels = new int[this.width * this.height];
                                currentImage.getRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height); // 新建空白画布的像素
                            }
                            catch (Exception ex) {}
                            // lastDisposal stays 0 until a finished frame had a control extension,
                            // and until then each frame is painted on the blank canvas. Otherwise
                            // the frame starts from backupImage, the previous composed frame.
                            if (this.lastDisposal > 0) {
                                if (this.lastDisposal == 3) {
                                    // Disposal 3 goes back one more frame. frameCount already
                                    // counts the current frame, so with three frames stored it is
                                    // 4, and the base becomes frame 1, the one before the last.
                                    // With fewer than two frames stored, the base is blank.
                                    final int previous = this.frameCount - 2;
                                    if (previous > 0) {
                                        backupImage = this.getFrame(previous - 1);
                                    }
                                    else {
                                        backupImage = null;
                                    }
                                }
                                if (backupImage != null) { // 获取备份
                                    try {
                                        this.backPixels = new int[this.width * this.height];
                                        backupImage.getRGB(this.backPixels, 0, this.width, 0, 0, this.width, this.height);
                                    }
                                    catch (Exception ex2) {}
                                    System.arraycopy(this.backPixels, 0, this.pixels, 0, this.width * this.height);
                                    // Disposal 2 clears the previous frame's rectangle to the
                                    // saved background, clipped at the right and bottom edges, or
                                    // to 0 when this frame uses transparency.
                                    if (this.lastDisposal == 2) {
                                        int fill = 0;
                                        if (!this.transparencyFlag) {
                                            fill = this.savedBackground;
                                        }
                                        for (int row = 0; row < this.prevFrameHeight && this.prevFrameY + row < this.height; ++row) {
                                            final int lineStart = (this.prevFrameY + row) * this.width;
                                            final int start = lineStart + this.prevFrameX;
                                            int end = start + this.prevFrameWidth;
                                            if (lineStart + this.width < end) {
                                                end = lineStart + this.width;
                                            }
                                            for (int j = start; j < end; ++j) {
                                                this.pixels[j] = fill;
                                            }
                                        }
                                    }
                                }
                            }
                            int pass = 1;
                            int step = 8;
                            int nextLine = 0;
                            for (int i = 0; i < this.frameHeight; ++i) {
                                int line = i;
                                if (this.interlaced) {
                                    while (nextLine >= this.frameHeight) {
                                        switch (++pass) {	// 按照一定的顺序绘制
                                            case 2: {
                                                nextLine = 4;
                                                break;
                                            }
                                            case 3: {
                                                nextLine = 2;
                                                step = 4;
                                                break;
                                            }
                                            case 4: {
                                                nextLine = 1;
                                                step = 2;
                                                break;
                                            }
                                            default: {
                                                break;
                                            }
                                        }
                                    }
                                    line = nextLine;
                                    nextLine += step;
                                }
                                final int y = line + this.frameY;
                                // Lines below the screen are dropped and columns past the right
                                // edge are clipped; source still starts at row i of the stored
                                // data.
                                if (y < this.height) {
                                    final int rowStart = y * this.width;
                                    int dest = rowStart + this.frameX;
                                    int destEnd = dest + this.frameWidth;
                                    if (rowStart + this.width < destEnd) {
                                        destEnd = rowStart + this.width;
                                    }
                                    int source = i * this.frameWidth;
                                    for (; dest < destEnd; ++dest) {
                                        final int index = this.indexBuffer[source++] & 0xFF;
                                        final int color = this.activeTable[index];
                                        // Colour 0, from the transparent entry or an unused table
                                        // slot, leaves the base pixel showing.
                                        if (color != 0) {
                                            this.pixels[dest] = color;
                                        }
                                    }
                                }
                            }
                            currentImage = Image.createRGBImage(this.pixels, this.width, this.height, false);
                            this.frames.addElement(new GifFrame(currentImage, this.frameDelay));
                            if (this.transparencyFlag) {
                                // Puts back the colour zeroed before decoding, since the same
                                // table can serve later frames.
                                this.activeTable[this.transparentIndex] = savedColor;
                            }
                            // Carried into the next frame: the disposal method, the frame
                            // rectangle, the composed image as base and the background to fill
                            // with.
                            this.lastDisposal = this.disposalMethod;
                            this.prevFrameX = this.frameX;
                            this.prevFrameY = this.frameY;
                            this.prevFrameWidth = this.frameWidth;
                            this.prevFrameHeight = this.frameHeight;
                            backupImage = currentImage;
                            this.savedBackground = this.backgroundColor;
                            this.localTable = null;
                        }
                    }
                    break;
                }
                default: {
                    this.status = 1;
                    break;
                }
            }
        }
    }
    
    /**
     * Reads the 6-byte signature and version but checks only the GIF prefix, then reads the
     * logical screen descriptor and the global colour table if there is one.
     */
    private void readHeader() {
        String string = "";
        for (int i = 0; i < 6; ++i) {
            string = new StringBuffer().append(string).append((char)this.readByte()).toString();
        }
        if (!string.startsWith("GIF")) {
            this.status = 1;
        }
        else {
            this.width = this.readShort();
            this.height = this.readShort();
            // The long product keeps the pixel count from overflowing; the count must fit an int
            // for the pixel arrays.
            if (this.width <= 0 || this.height <= 0 || (long)this.width * this.height > Integer.MAX_VALUE) {
                this.status = 1;
            }
            final int packed = this.readByte();
            this.hasGlobalTable = ((packed & 0x80) != 0x0);
            // Same size rule as for local tables: 2 << field.
            this.globalTableSize = 2 << (packed & 0x7);
            this.backgroundIndex = this.readByte();
            // Pixel aspect ratio, ignored.
            this.readByte();
            if (this.hasGlobalTable && !this.hasError()) {
                this.globalTable = this.readColorTable(this.globalTableSize);
                // The background colour exists only when its index falls inside the table;
                // otherwise the file is a format error.
                if (this.globalTable != null && this.backgroundIndex >= 0 && this.backgroundIndex < this.globalTable.length) {
                    this.backgroundColor = this.globalTable[this.backgroundIndex];
                }
                else {
                    this.status = 1;
                }
            }
        }
    }
    
    private void skipNetscapeBlocks() {
        do {
            this.readBlock();
        } while (this.blockSize > 0 && !this.hasError());
    }
    
    /**
     * Little-endian: bytes 0x40 then 0x01 give 320. If either byte is -1 from end of stream, the
     * result is negative, which the size checks catch.
     */
    private int readShort() {
        return this.readByte() | this.readByte() << 8;
    }
    
    private void skipBlocks() {
        do {
            this.readBlock();
        } while (this.blockSize > 0 && !this.hasError());
    }
}
