/*
 * Loads, caches and draws game images and multi-part sprites, recolouring PNG palettes on request.
 * drawSpriteTinted reads a pak/<id>.chr file into a LevelData cached per id, with one untinted
 * entry and up to three tinted rows. It draws each part of a frame either from that sprite's atlas
 * by rect or, for part ids from 128, through getTintedImage. getImage and getTintedImage slice
 * entries out of lazily loaded pak and image archives, falling back to a per-id PNG, and hand
 * bytes to decodePalettedImage for recolouring. The tint triple and tintFlags are shared static
 * state: callers set the triple, the loaders write tintFlags, and decodePalettedImage reads both.
 */
package app.game;

import config.GameConfig;
import engine.Bitmap;
import engine.Canvas2D;
import engine.InputState;

public final class SpriteCache {

    /**
     * Reused builder for the pak/<id>.chr path in drawSpriteTinted; its first 16 characters are
     * deleted before each use.
     */
    public static StringBuffer nameBuffer;
    /**
     * The tint triple (this and the next two fields). With flag 1 each value is an offset added to
     * a channel and clamped to 0..255; with flag 4 it is a percentage, so 100 keeps the channel.
     * The triple is also the key for matching cached tinted variants.
     */
    public static int tintRed;
    public static int tintGreen;
    public static int tintBlue;
    /**
     * CRC-32 lookup table, built on the first decodePalettedImage call from the reflected
     * polynomial 0xedb88320.
     */
    public static long[] crcTable;
    public static InputState input;
    public static GameConfig config;
    /**
     * Target of every draw call; it must be assigned before these methods draw anything.
     */
    public static Canvas2D renderer;
    /**
     * Untinted parsed sprites indexed directly by id, so only ids 1..127 fit.
     */
    public static LevelData[] spriteSets;
    /**
     * Tinted sprites as [variant row][id]; each id uses rows 0..tintedSetCounts[id]-1.
     */
    public static LevelData[][] tintedSpriteSets;
    /**
     * Number of tinted variants stored for each sprite id in tintedSpriteSets.
     */
    public static byte[] tintedSetCounts;
    /**
     * Untinted bitmaps indexed by image id. getImage fills it, as does getTintedImage when it
     * loads from an archive with flags 0.
     */
    public static Bitmap[] imageCache;
    /**
     * Per image id, up to three recoloured bitmaps, each with the tint triple it was loaded for.
     */
    public static AnimBuffer[] tintedImages;
    /**
     * Image archive bytes loaded lazily, indexed by (id >> 7) + 1, so slot 0 is never filled.
     */
    public static byte[][] imageArchives;
    /**
     * Pak archive bytes loaded lazily, indexed by ((id - 384) >> 7) + 1.
     */
    public static byte[][] pakArchives;
    /**
     * Three lookup rows used by flag 1: row 0 is indexed by blue, row 1 by green and row 2 by red,
     * and the three results are summed into one grey value.
     */
    public static int[][] tintTable;
    /**
     * Bit flags read by decodePalettedImage and by variant matching. Bit 1 greys then shifts
     * channels, bit 4 scales them by percent, and bit 16 keeps bytes unrecoloured in
     * getTintedImage.
     */
    public static int tintFlags;

    static {
        nameBuffer = new StringBuffer(16);
        crcTable = null;
        spriteSets = new LevelData[128];
        tintedSpriteSets = new LevelData[3][128];
        tintedSetCounts = new byte[128];
        imageCache = new Bitmap[2048];
        tintedImages = new AnimBuffer[2048];
        imageArchives = new byte[6][];
        pakArchives = new byte[8][];
    }

    /**
     * Empties both sprite caches so the next drawSpriteTinted re-reads each .chr file. Each
     * LevelData is stripped of its arrays and image before being dropped, so any other holder of
     * the same object also sees it emptied.
     */
    public static void clearSpriteCache() {
        for (var i = 0; i < spriteSets.length; ++i) {
            if (spriteSets[i] != null) {
                var frame = spriteSets[i];
                frame.rectCount = 0;
                frame.rects = null;

                // Per-frame arrays are nulled first, so numFrames must still hold the count here;
                // it is zeroed only afterward.
                for (var j = 0; j < spriteSets[i].numFrames; ++j) {
                    spriteSets[i].partIds[j] = null;
                    spriteSets[i].partDx[j] = null;
                    spriteSets[i].partDy[j] = null;
                }

                frame.numFrames = 0;
                frame.partIds = null;
                frame.partDx = null;
                frame.partDy = null;
                frame.image = null;
                spriteSets[i] = null;
            }

            // Only tintedSetCounts[i] rows were filled for this id. Resetting the count lets the next
            // load overwrite those rows.
            for (var j = 0; j < tintedSetCounts[i]; ++j) {
                if (tintedSpriteSets[j][i] != null) {
                    var frame = tintedSpriteSets[j][i];
                    frame.rectCount = 0;
                    frame.rects = null;

                    for (var k = 0; k < frame.numFrames; ++k) {
                        frame.partIds[k] = null;
                        frame.partDx[k] = null;
                        frame.partDy[k] = null;
                    }

                    frame.numFrames = 0;
                    frame.partIds = null;
                    frame.partDx = null;
                    frame.partDy = null;
                    frame.image = null;
                }
            }

            // Runs for every id, including ones with no untinted sprite, because tinted rows are
            // tracked separately.
            tintedSetCounts[i] = 0;
        }
    }

    /**
     * Drops every cached bitmap, plain and tinted, from the highest id down. The archive bytes in
     * imageArchives and pakArchives stay, so later loads only re-slice them.
     */
    public static void release() {
        var i = 2047;

        while (i >= 0) {
            imageCache[i] = null;

            if (tintedImages[i] != null) {
                // count is the number of recorded variant slots for this id.
                for (var j = 0; j < tintedImages[i].count; ++j) {
                    tintedImages[i].images[j] = null;
                }

                tintedImages[i] = null;
            }

            --i;
        }
    }

    // Recolours the PLTE chunk of a PNG in place and rewrites its CRC.
    public static Bitmap decodePalettedImage(byte[] data, int length) {
        // Inputs of one byte or less return null. Otherwise data is changed in place and also
        // handed to the returned Bitmap, so the caller's buffer no longer holds the original
        // colours.
        if (data.length <= 1) {
            return null;
        } else {
            // The table is built once and shared; entry n is n run through eight shift-and-xor
            // steps of the reflected CRC-32.
            if (crcTable == null) {
                crcTable = new long[256];

                for (var n = 0; n < 256; ++n) {
                    long value = n;

                    for (var bit = 0; bit < 8; ++bit) {
                        if ((value & 1L) == 1L) {
                            value = 0xedb88320L ^ value >> 1;
                        } else {
                            value >>= 1;
                        }
                    }

                    crcTable[n] = value;
                }
            }

            try {
                // The chunk type marker is compared as the hex text of each byte.
                // Integer.toHexString of a negative byte gives eight digits, so only bytes 0..127
                // can match.
                var chunkType = (new String[]{
                        "50", "4c", "54", "45"
                });

                var pos = 0;
                while (true) {
                    // Scans byte by byte. With no marker before length, pos becomes 0 and the
                    // check below returns null; a marker at offset 0 also gives null.
                    if (pos >= length) {
                        pos = 0;
                        break;
                    }

                    if (Integer.toHexString(data[pos]).equals(chunkType[0]) && Integer.toHexString(data[pos + 1]).equals(chunkType[1]) && Integer.toHexString(data[pos + 2]).equals(chunkType[2]) && Integer.toHexString(data[pos + 3]).equals(chunkType[3])) {
                        break;
                    }

                    ++pos;
                }

                if (pos == 0) {
                    return null;
                }

                // Steps back to the 4-byte big-endian chunk length. Each colour takes 3 bytes, so
                // a length of 48 gives 16 colours.
                pos -= 4;
                var colorCount = (data[pos] << 24 & -16777216 | data[pos + 1] << 16 & 16711680 | data[pos + 2] << 8 & 0xff00 | data[pos + 3] & 255) / 3;
                var colors = new int[colorCount];
                // Palette entries start 8 bytes past pos, after the length and the type.
                var paletteStart = pos + 8;
                var read = paletteStart;

                for (var k = 0; k < colorCount; ++k) {
                    var rgb = (data[read + 0] & 255) << 16 | (data[read + 1] & 255) << 8 | data[read + 2] & 255;
                    colors[k] = rgb;
                    read += 3;
                    // Flag 1 replaces each colour by its grey sum, then adds the tint offsets and
                    // clamps each channel. For example, grey 100 with tint (30, -20, 0) gives red
                    // 130, green 80 and blue 100.
                    if ((tintFlags & 1) != 0) {
                        var gray = tintTable[0][rgb & 255] + tintTable[1][(rgb & 0xff00) >> 8] + tintTable[2][(rgb & 16711680) >> 16];
                        var mixed = gray << 16 | gray << 8 | gray;
                        var green = (mixed & 0xff00) >> 8;
                        var blue = mixed & 255;
                        var red = ((mixed & 16711680) >> 16) + tintRed;
                        if (red >= 255) {
                            red = 255;
                        }

                        if (red <= 0) {
                            red = 0;
                        }

                        green += tintGreen;
                        if (green >= 255) {
                            green = 255;
                        }

                        if (green <= 0) {
                            green = 0;
                        }

                        blue += tintBlue;
                        if (blue >= 255) {
                            blue = 255;
                        }

                        if (blue <= 0) {
                            blue = 0;
                        }

                        colors[k] = red << 16 | green << 8 | blue;
                    }
                }

                // Flag 4 runs after flag 1 on the stored colours, so both can apply. Each channel
                // is scaled by its tint as a percentage and capped at 250: red 200 with tintRed 50
                // gives 100, and with tintRed 150 gives 300, capped to 250.
                if ((tintFlags & 4) != 0) {
                    for (var k = 0; k < colorCount; ++k) {
                        var rgb = colors[k];
                        var red = ((rgb & 16711680) >> 16) * tintRed / 100;
                        var green = ((rgb & 0xff00) >> 8) * tintGreen / 100;
                        var blue = (rgb & 255) * tintBlue / 100;
                        if (red > 250) {
                            red = 250;
                        }

                        if (green > 250) {
                            green = 250;
                        }

                        if (blue > 250) {
                            blue = 250;
                        }

                        colors[k] = red << 16 | green << 8 | blue;
                    }
                }

                // Overwrites the original palette bytes. After the loop, write points just past
                // the palette, where the chunk's CRC sits.
                var write = paletteStart;
                for (var k = 0; k < colorCount; ++k) {
                    var rgb = colors[k];
                    data[write + 0] = (byte) (rgb >> 16);
                    data[write + 1] = (byte) (rgb >> 8);
                    data[write + 2] = (byte) rgb;
                    write += 3;
                }

                // CRC covers the chunk type and the palette data
                var crcStart = pos + 4;
                // The end is exclusive and covers 4 type bytes plus the palette; for example, 16
                // colours cover 52 bytes from crcStart.
                var crcEnd = colorCount * 3 + (crcStart + 4);
                var crc = 0xFFFFFFFFL;

                // Table-driven CRC-32: start with all ones, fold in each byte, then invert at the
                // end.
                for (var k = crcStart; k < crcEnd; ++k) {
                    crc = crc >> 8 ^ crcTable[(int) ((data[k] ^ crc) & 255L)];
                }

                var checksum = (int) (crc ^ 0xFFFFFFFFL);
                // The CRC is written big-endian over the old one.
                data[write + 0] = (byte) (checksum >> 24 & 255);
                data[write + 1] = (byte) (checksum >> 16 & 255);
                data[write + 2] = (byte) (checksum >> 8 & 255);
                data[write + 3] = (byte) (checksum & 255);
                return new Bitmap(data, length);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Returns the untinted bitmap for id, loading it on first use and memoising it in imageCache;
     * ids of 0 or below give null.
     */
    public static Bitmap getImage(int id) {
        if (id <= 0) {
            return null;
        } else {
            if (imageCache[id] != null) {
                return imageCache[id];
            } else {
                try {
                    // Ids from 384 upward try a pak archive first. For example, id 500 gives pak
                    // id 116 (archive 1, entry 116), and id 700 gives pak id 316 (archive 3, entry
                    // 60).
                    if (id >= 384) {
                        var pakId = id - 384;
                        var archiveIndex = (pakId >> 7) + 1;
                        if (pakArchives[archiveIndex] == null) {
                            pakArchives[archiveIndex] = InputState.readResource("pak/img" + archiveIndex + ".bin");
                        }

                        byte[] pak = pakArchives[archiveIndex];
                        var entry = pakId & 127;
                        // Byte 0, read unsigned, is the entry count. The int at offset 0 sizes a
                        // table of 4-byte offsets, and data starts after that table. Entry n's
                        // offset is at 4 + 4n, and its size is the next offset minus its own.
                        var entryCount = pak[0] + 256 & 255;
                        var dataStart = InputState.readInt(0, pak) * 4 + 4;
                        var offset = InputState.readInt(entry * 4 + 4, pak);
                        var size = InputState.readInt((entry + 1) * 4 + 4, pak) - offset;
                        // An empty or out-of-range pak entry falls through to the image archives
                        // below, using the full id rather than the pak id.
                        if (size > 0 && entry < entryCount) {
                            byte[] bytes = new byte[size];
                            System.arraycopy(pakArchives[archiveIndex], dataStart + offset, bytes, 0, size);
                            return imageCache[id] = new Bitmap(bytes, size);
                        }
                    }

                    // For example, id 200 gives archive 2 and entry 72.
                    var archiveIndex = (id >> 7) + 1;
                    if (imageArchives[archiveIndex] == null) {
                        // variant 0 loads the second archive from image12.bin, as getTintedImage does
                        var fileIndex = GameConfig.variant == 0 && archiveIndex == 2 ? archiveIndex + 10 : archiveIndex;
                        imageArchives[archiveIndex] = InputState.readResource("image" + fileIndex + ".bin");
                    }

                    byte[] archiveData = imageArchives[archiveIndex];
                    var entry = id & 127;
                    var entryCount = archiveData[0] + 256 & 255;
                    var dataStart = InputState.readInt(0, archiveData) * 4 + 4;
                    var offset = InputState.readInt(entry * 4 + 4, archiveData);
                    var size = InputState.readInt((entry + 1) * 4 + 4, archiveData) - offset;
                    if (size > 0 && entry < entryCount) {
                        byte[] bytes = new byte[size];
                        System.arraycopy(archiveData, dataStart + offset, bytes, 0, size);
                        imageCache[id] = new Bitmap(bytes, size);
                    } else {
                        // When the archive has no data for this entry, a per-id PNG resource is
                        // loaded instead.
                        byte[] bytes = InputState.readResource("image/" + id + ".png");
                        imageCache[id] = new Bitmap(bytes, bytes.length);
                    }

                    return imageCache[id];
                } catch (Exception e) {
                    // Failures are not cached, so a later call retries the load.
                    imageCache[id] = null;
                    return null;
                }
            }
        }
    }

    /**
     * Returns the bitmap for id recoloured per flags and the current tint triple, reusing a cached
     * variant when one matches. It writes the shared tintFlags that decodePalettedImage reads.
     */
    public static Bitmap getTintedImage(int id, int flags) {
        if (id <= 0) {
            return null;
        } else {
            tintFlags = flags;
            if (flags > 0) {
                if (tintedImages[id] != null) {
                    // Slots are searched newest first. Flags 1 or 4 match on an equal tint triple;
                    // otherwise flags 2, 8 or 16 match any slot whose frameHeight is 0. Flags
                    // outside these bits never match a cached slot.
                    for (var slot = tintedImages[id].count - 1; slot >= 0; --slot) {
                        if (tintedImages[id].images[slot] != null) {
                            var cached = tintedImages[id].images[slot];
                            if ((tintFlags & (1 | 4)) != 0) {
                                if (tintedImages[id].tintRed[slot] == tintRed && tintedImages[id].tintGreen[slot] == tintGreen && tintedImages[id].tintBlue[slot] == tintBlue) {
                                    return cached;
                                }
                            } else if ((tintFlags & (8 | 2 | 16)) != 0 && tintedImages[id].frameHeight[slot] == 0) {
                                return cached;
                            }
                        }
                    }
                }
            } else if (imageCache[id] != null) {
                return imageCache[id];
            }

            tintFlags = flags;
            if (tintedImages[id] == null) {
                tintedImages[id] = new AnimBuffer();
                tintedImages[id].count = 0;
            }

            // The tint triple is recorded before loading so later calls can match this variant.
            // The variant count is held at 3: once full, the newest slot is replaced.
            var slot = Math.min(tintedImages[id].count, 2);
            tintedImages[id].tintRed[slot] = tintRed;
            tintedImages[id].tintGreen[slot] = tintGreen;
            tintedImages[id].tintBlue[slot] = tintBlue;
            tintedImages[id].count = (byte) (slot + 1);
            if (tintedImages[id].count >= 3) {
                tintedImages[id].count = 3;
            }

            try {
                Bitmap result;
                // Uses the same archive lookup as getImage. The bytes go to the variant slot, raw
                // when flag 16 is set and recoloured otherwise, or to imageCache when flags are 0.
                if (id >= 384) {
                    var pakId = id - 384;
                    var archiveIndex = (pakId >> 7) + 1;
                    if (pakArchives[archiveIndex] == null) {
                        pakArchives[archiveIndex] = InputState.readResource("pak/img" + archiveIndex + ".bin");
                    }

                    byte[] pak = pakArchives[archiveIndex];
                    var entry = pakId & 127;
                    var entryCount = pak[0] + 256 & 255;
                    var dataStart = InputState.readInt(0, pak) * 4 + 4;
                    var offset = InputState.readInt(entry * 4 + 4, pak);
                    var size = InputState.readInt((entry + 1) * 4 + 4, pak) - offset;
                    if (size > 0 && entry < entryCount) {
                        byte[] bytes = new byte[size];
                        System.arraycopy(pakArchives[archiveIndex], dataStart + offset, bytes, 0, size);
                        // These returns leave tintFlags set to flags.
                        if (tintFlags > 0) {
                            if ((tintFlags & 16) != 0) {
                                return tintedImages[id].images[slot] = new Bitmap(bytes, size);
                            }

                            return tintedImages[id].images[slot] = decodePalettedImage(bytes, size);
                        }

                        return imageCache[id] = new Bitmap(bytes, size);
                    }
                }

                var archiveIndex = (id >> 7) + 1;
                if (imageArchives[archiveIndex] == null) {
                    // variant 0 loads the second archive from image12.bin
                    var fileIndex = GameConfig.variant == 0 && archiveIndex == 2 ? archiveIndex + 10 : archiveIndex;
                    imageArchives[archiveIndex] = InputState.readResource("image" + fileIndex + ".bin");
                }

                byte[] archiveData = imageArchives[archiveIndex];
                var entry = id & 127;
                var entryCount = archiveData[0] + 256 & 255;
                var dataStart = InputState.readInt(0, archiveData) * 4 + 4;
                var offset = InputState.readInt(entry * 4 + 4, archiveData);
                var size = InputState.readInt((entry + 1) * 4 + 4, archiveData) - offset;
                if (size > 0 && entry < entryCount) {
                    byte[] bytes = new byte[size];
                    System.arraycopy(archiveData, dataStart + offset, bytes, 0, size);
                    if (tintFlags > 0) {
                        if ((tintFlags & 16) != 0) {
                            result = tintedImages[id].images[slot] = new Bitmap(bytes, size);
                        } else {
                            result = tintedImages[id].images[slot] = decodePalettedImage(bytes, size);
                        }
                    } else {
                        result = imageCache[id] = new Bitmap(bytes, size);
                    }
                } else {
                    // The PNG fallback always stores into the variant slot, even with flags 0. In
                    // that case decodePalettedImage rewrites the palette unchanged and recomputes
                    // its CRC.
                    byte[] bytes = InputState.readResource("image/" + id + ".png");
                    var length = bytes.length;
                    if ((tintFlags & 16) != 0) {
                        result = tintedImages[id].images[slot] = new Bitmap(bytes, length);
                    } else {
                        result = tintedImages[id].images[slot] = decodePalettedImage(bytes, length);
                    }
                }

                // Reset after a load so that a later decodePalettedImage call applies no flags
                // unless they are set again.
                tintFlags = 0;
                return result;
            } catch (Exception e) {
                // A failure clears only the plain cache entry; the variant slot and the tint
                // triple recorded above remain.
                imageCache[id] = null;
                return null;
            }
        }
    }

    /**
     * Draws a frame of sprite id with no tint.
     */
    public static void drawSprite(int id, int frame, int x, int y, int transform) {
        drawSpriteTinted(id, frame, x, y, transform, 0);
    }

    /**
     * Draws frame of sprite id at (x, y), parsing and caching pak/<id>.chr on first use; non-zero
     * flags select a variant recoloured with the current tint triple.
     */
    public static void drawSpriteTinted(int id, int frame, int x, int y, int transform, int flags) {
        // -11 clears the 2 and 8 bits. Bits 1, 4, 16 and higher remain, so only bit 16 can select
        // the non-tint match below.
        var mode = flags & -11;
        LevelData sprite = null;
        if (id > 0) {
            tintFlags = mode;
            if (mode > 0) {
                // Variants match on an equal tint triple for bits 1 or 4, otherwise on scrollY 0;
                // new variants are stored with scrollY 0.
                for (var k = 0; k < tintedSetCounts[id]; ++k) {
                    var candidate = tintedSpriteSets[k][id];
                    if (candidate != null) {
                        if ((tintFlags & 5) != 0
                                ? candidate.tintRed == tintRed && candidate.tintGreen == tintGreen && candidate.tintBlue == tintBlue
                                : (tintFlags & (2 | 8 | 16)) != 0 && candidate.scrollY == 0) {
                            sprite = candidate;
                            break;
                        }
                    }
                }
            } else {
                sprite = spriteSets[id];
            }

            // If the file yields no data, sprite stays null and nothing is drawn.
            if (sprite == null) {
                byte[] data = InputState.readResource(nameBuffer.delete(0, 16).append("pak/").append(id).append(".chr").toString());
                if (data != null) {
                    if (tintFlags > 0) {
                        sprite = new LevelData();
                        // The grid has three rows, so at most three tinted variants per id fit:
                        // once full, the newest row is replaced.
                        if (tintedSetCounts[id] == 3) tintedSetCounts[id] = 2;
                        tintedSpriteSets[tintedSetCounts[id]][id] = sprite;
                        sprite.tintRed = tintRed;
                        sprite.tintGreen = tintGreen;
                        sprite.tintBlue = tintBlue;
                        sprite.scrollY = 0;
                        tintedSetCounts[id]++;
                    } else {
                        sprite = new LevelData();
                        spriteSets[id] = sprite;
                    }

                    // Byte 10 holds the unsigned rect count, and rects follow from byte 11 as four
                    // shorts each. So 2 rects span bytes 11..26, and the frame count sits at byte
                    // 27.
                    sprite.rectCount = data[10] + 256 & 255;
                    sprite.rects = new short[sprite.rectCount * 4];

                    for (var k = 0; k < sprite.rectCount; ++k) {
                        var base = k * 4;
                        var pos = k * 8 + 11;
                        sprite.rects[base] = InputState.readShort(pos, data);
                        sprite.rects[base + 1] = InputState.readShort(pos + 2, data);
                        sprite.rects[base + 2] = InputState.readShort(pos + 4, data);
                        sprite.rects[base + 3] = InputState.readShort(pos + 6, data);
                    }

                    var pos = sprite.rectCount * 8 + 11;
                    var partCount = data[pos] + 256 & 255;
                    // numFrames counts frames, and the frame argument of drawSpriteFrame indexes
                    // partIds, partDx and partDy by it.
                    sprite.numFrames = partCount;
                    ++pos;
                    sprite.partIds = new short[partCount][];
                    sprite.partDx = new short[partCount][];
                    sprite.partDy = new short[partCount][];
                    short[] spareA = new short[partCount];
                    short[] spareB = new short[partCount];

                    // Each frame is a count byte followed by that many (id, dx, dy) short triples
                    // of 6 bytes each; pos ends just past the last frame.
                    for (var part = 0; part < sprite.numFrames; ++part) {
                        var read = pos + 1;
                        var count = data[pos] + 256 & 255;
                        short[] ids = sprite.partIds[part] = new short[count];
                        short[] offsetsX = sprite.partDx[part] = new short[count];
                        short[] offsetsY = sprite.partDy[part] = new short[count];

                        for (var k = 0; k < count; ++k) {
                            ids[k] = InputState.readShort(read, data);
                            read += 2;
                            offsetsX[k] = InputState.readShort(read, data);
                            read += 2;
                            offsetsY[k] = InputState.readShort(read, data);
                            read += 2;
                        }

                        pos = read;
                    }

                    // An unsigned 16-bit size precedes the atlas image bytes, which are recoloured
                    // when a tint mode is active.
                    var imageSize = InputState.readShort(pos, data) + 65536 & 0xffff;
                    pos += 2;
                    byte[] imageBytes = new byte[imageSize];
                    System.arraycopy(data, pos, imageBytes, 0, imageSize);
                    if (tintFlags > 0) {
                        sprite.image = decodePalettedImage(imageBytes, imageSize);
                    } else {
                        sprite.image = new Bitmap(imageBytes, imageSize);
                    }

                    if (sprite.image != null) {
                        sprite.image.getWidth();
                        sprite.image.getHeight();
                    }
                }
            }
        }

        // Reached with null when id is 0 or below, or when no .chr data was found.
        if (sprite == null) {
            return;
        }

        short[] rects = sprite.rects;
        // frame must be in 0..numFrames-1; part k of that frame takes its id, dx and dy from index
        // k of these arrays.
        short[] ids = sprite.partIds[frame];
        short[] offsetsX = sprite.partDx[frame];
        short[] offsetsY = sprite.partDy[frame];

        for (var k = 0; k < ids.length; ++k) {
            short rawId = ids[k];
            // Part ids are read unsigned, and id 0 marks an empty part.
            var partId = rawId + 65536 & 0xffff;
            if (partId > 0) {
                if (partId >= 128) {
                    // ids from 128 upwards refer to standalone pak images
                    Bitmap image = getTintedImage((rawId + 65536 & 0xffff) - 128 + 384, mode);
                    if (image != null) {
                        int dx = offsetsX[k];
                        short dy = offsetsY[k];
                        var width = image.getWidth();
                        // Transform 1 mirrors the part about x. dx 5 with width 20 becomes -25, so
                        // the part spans x-25..x-5 instead of x+5..x+25.
                        if (transform == 1) {
                            dx = -(dx + width);
                        }

                        renderer.drawRegion(image, 0, 0, width, image.getHeight(), x + dx, y + dy, transform);
                    }
                } else {
                    // Rects are 4 shorts each, so part id n reads rects[4n..4n+3]. Part id 0
                    // is skipped, so rect 0 is never drawn.
                    var rect = partId << 2;
                    if (rect > 0) {
                        short sourceX = rects[rect];
                        short sourceY = rects[rect + 1];
                        // Width and height are read unsigned, so values above 32767 stay positive.
                        var width = rects[rect + 2] + 65536 & 0xffff;
                        var height = rects[rect + 3] + 65536 & 0xffff;
                        int dx = offsetsX[k];
                        short dy = offsetsY[k];
                        if (transform == 1) {
                            dx = -(dx + width);
                        }

                        // Parts are skipped when the atlas image failed to decode.
                        if (sprite.image != null) {
                            renderer.drawRegion(sprite.image, sourceX, sourceY, width, height, x + dx, y + dy, transform);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws a sub-rectangle of image id, recoloured per flags as in getTintedImage; with flags 0
     * the plain cached image is used.
     */
    public static void drawImageRegion(int id, int srcX, int srcY, int srcWidth, int srcHeight, int destX, int destY, int flags) {
        Bitmap image = getTintedImage(id, flags);
        renderer.drawRegion(image, srcX, srcY, srcWidth, srcHeight, destX, destY);
    }
}
