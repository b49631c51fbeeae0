package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads a sprite sheet and its region, frame and timing tables from one stream, then draws timed
 * frames. Stream order: region table, frame table, timing table, then image bytes up to end of
 * stream.
 */
public final class SpriteAnimation {
    private int regionCount;
    private int frameCount;
    private int timingCount;

    private Image sheet;

    private byte[] regions;
    private short[][] frameParts;
    private short[][] frameTimes;

    public SpriteAnimation(final DataInputStream input) {
        try {
            // Read region table
            this.regionCount = input.readUnsignedByte();
            // Four bytes per region, so region r sits at r*4 to r*4+3; three regions give a
            // 12-byte array.
            regions = new byte[regionCount << 2];

            for (int i = 0; i < regionCount; i++) {
                // Read region rectangle as 4 bytes: [origin_x, origin_y][width, height]
                byte originX = (byte) input.readUnsignedByte();
                byte originY = (byte) input.readUnsignedByte();
                byte width = (byte) input.readUnsignedByte();
                byte height = (byte) input.readUnsignedByte();

                regions[(i << 2) + 0] = originX;
                regions[(i << 2) + 1] = originY;
                regions[(i << 2) + 2] = width;
                regions[(i << 2) + 3] = height;
            }

            // Read frame blocks
            this.frameCount = input.readUnsignedByte();
            frameParts = new short[this.frameCount][];

            for (int i = 0; i < this.frameCount; i++) {
                // Read part count
                int count = input.readUnsignedByte();
                // Three shorts per part: region id (0 to 255), then signed x and y offsets from
                // the frame's draw point.
                frameParts[i] = new short[count * 3];

                // Loop through each block
                for (int j = 0; j < count; j++) {
                    // Read block info to be extracted
                    short regionId = (short) input.readUnsignedByte();  // Id
                    short dx = input.readShort();                         // x
                    short dy = input.readShort();                         // y

                    // Put block info into array
                    frameParts[i][(j * 3) + 0] = regionId;
                    frameParts[i][(j * 3) + 1] = dx;
                    frameParts[i][(j * 3) + 2] = dy;
                }
            }

            // Read timing sequences
            this.timingCount = input.readUnsignedByte();
            this.frameTimes = new short[timingCount][];

            for (int i = 0; i < timingCount; i++) {
                // Accumulated time elapsed
                short totalTime = 0;
                // Read sequence length
                int count = input.readUnsignedByte();
                // Slot 0 holds the summed duration; pair j sits at 1+2j (frame number) and 2+2j
                // (duration). Three pairs give a length of 7.
                frameTimes[i] = new short[1 + (count << 1)];

                // Loop through each block
                for (int j = 0; j < count; j++) {
                    // Read frame number and frame duration
                    short frameNumber = (short) input.readUnsignedByte();
                    // Durations are signed 16-bit and the running total is also a short, so a
                    // sequence's durations must add up to at most 32767.
                    short duration = input.readShort();

                    // Put block info into array
                    frameTimes[i][1 + (j << 1) + 0] = frameNumber;
                    frameTimes[i][1 + (j << 1) + 1] = duration;

                    // Add current interval to total duration
                    totalTime += duration;
                }

                // Store total duration at index 0
                frameTimes[i][0] = totalTime;
            }

            // Read image data
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[128];

            {
                int bytesRead;

                // Everything left in the stream after the tables is taken as the image, read in
                // 128-byte chunks until end of stream.
                while ((bytesRead = input.read(buffer)) != -1) {
                    output.write(buffer, 0, bytesRead);
                }
            }

            final byte[] png = output.toByteArray();
            sheet = Image.createImage(png, 0, png.length);
            output.close();
            // Close input stream
            input.close();
        } catch (Exception e) {
            // On any read or decode failure, the fields read so far are kept and sheet stays null.
            e.printStackTrace();
        }
    }

    /**
     * id picks a timing sequence, and a negative time is used as its magnitude. Returns true once
     * the chosen frame number reaches getFrameTotal(id). If findFrame throws, frame stays -1.
     */
    public final boolean draw(Graphics g, int id, long time, int x, int y, boolean loop) {
        int frame = -1;

        try {
            // Get frame number
            frame = findFrame(id, Math.abs(time), loop);
            // Draw frame
            drawFrame(g, frame, x, y);
        } catch (final Exception e) {
            System.out.println("Time = " + time);
        }

        if (frame >= getFrameTotal(id)) {
            return true;
        }
        return false;
    }

    // Frame threshold used for the end-of-animation check: the pair count of timing sequence id
    private int getFrameTotal(int id) {
        return ((frameTimes[id].length) - 1) >> 1;
    }

    // Draw image by frame number
    private void drawFrame(Graphics g, int frame, int x, int y) {
        // Extract image data
        short[] parts = frameParts[frame];

        // Loop through frame blocks
        for (int i = 0; i < (parts.length / 3); i++) {
            // Extract block data
            int regionId = parts[(i * 3) + 0];
            int dx = parts[(i * 3) + 1];
            int dy = parts[(i * 3) + 2];

            // Draw block image
            drawPart(g, regionId, x + dx, y + dy);
        }
    }

    // Draw image block
    private void drawPart(Graphics g, int regionId, int ax, int ay) {
        // Get draw offset
        int originX = regions[(regionId << 2) + 0] & 0xFF;
        // The whole sheet is drawn shifted by the region origin and clipped to the region size, so
        // only that rectangle shows at (ax, ay). The clip is left set after return.
        int originY = regions[(regionId << 2) + 1] & 0xFF;
        // Set clip
        g.setClip(ax, ay, regions[(regionId << 2) + 2] & 0xFF, regions[(regionId << 2) + 3] & 0xFF);
        // Draw image
        g.drawImage(sheet, ax - originX, ay - originY, Graphics.LEFT | Graphics.TOP);
    }

    // Get frame number from total elapsed time
    private int findFrame(int id, long total, boolean loop) {
        long endTime = 0;
        // Check if playback is looped
        if (loop) {
            // A zero total duration makes this throw ArithmeticException, which draw catches.
            total %= frameTimes[id][0];
        }
        // Search sequence for matching frame
        int f = 0;
        // Walk the pairs until the accumulated end time passes total, so f ends one past the
        // matching pair. With durations 100, 100, 100 and total 150, f stops at 2 and pair 1's
        // frame is returned. A time exactly on a boundary (100) goes to the next frame. Without
        // looping, later times give the last pair. A sequence with no pairs leaves f at 0, and the
        // index becomes -1, which throws.
        for (final int max = ((frameTimes[id].length) - 1) >> 1; endTime <= total && f < max; ++f) {
            endTime += frameTimes[id][1 + (f << 1) + 1];
        }
        // Return frame number
        return frameTimes[id][1 + ((f - 1) << 1)];
    }
}
