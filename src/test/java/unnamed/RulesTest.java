/*
 * Checks the game's question arithmetic, its key-value record store and its GIF decoder inside a
 * running headless phone. Phone.start runs once for the whole class, because only one MIDlet can
 * start per JVM. Each test then calls the game's classes directly. The storage test also opens the
 * record store underneath to count what was written.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that the game's jobs rest on, run in the phone: the questions, the record store and
 * the GIF decoder.
 */
public class RulesTest {

    private static MyMidlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        // With no overrides the built JAD is used as is, and because no ad server was started,
        // Phone.start points the proxy at a closed port.
        midlet = Phone.start(new String[0]);
    }

    @Test
    public void divisionIsExactAndSubtractionNeverNegative() throws Exception {
        MathQuestion question = new MathQuestion(midlet.Gcanvas, 0);
        // The array is fetched by reflection only once, so these checks hold only if generate()
        // refills this same array instead of replacing it.
        int[] operands = (int[]) Phone.field(question, "operands");
        for (int i = 0; i < 200; i++) {
            // The operator is set before every generate() call; the 200 rounds sample random
            // operands for both the remainder check and the non-negative check.
            question.operator = 3;
            question.generate();
            assertEquals(0, operands[0] % operands[1]);
            assertEquals(operands[0] / operands[1], question.options[question.answerIndex]);
            question.operator = 1;
            question.generate();
            assertTrue(operands[0] >= operands[1]);
            assertEquals(operands[0] - operands[1], question.options[question.answerIndex]);
        }
    }

    @Test
    public void storageReplacesAKeptKeyAndAppendsANewOne() throws Exception {
        assertEquals("", Storage.getValue("level"));
        // Both a new key and a replaced key are expected to return an empty string from setValue.
        assertEquals("", Storage.setValue("level", "2"));
        assertEquals("", Storage.setValue("sound", "off"));
        assertEquals("", Storage.setValue("level", "3"));
        assertEquals("3", Storage.getValue("level"));
        assertEquals("off", Storage.getValue("sound"));
        // Three writes leaving two records shows that the second "level" write replaced the first
        // instead of appending.
        RecordStore store = RecordStore.openRecordStore("loveSMS_11", false);
        assertEquals(2, store.getNumRecords());
        store.closeRecordStore();
    }

    @Test
    public void gifDecoderReadsEachFrameOfAnAnimatedGif() throws Exception {
        byte[] gif = Files.readAllBytes(Paths.get("stubs/ads/ad1.gif"));
        GifDecoder decoder = new GifDecoder();
        assertEquals(0, decoder.read(new DataInputStream(new ByteArrayInputStream(gif))));
        assertEquals(3, decoder.getFrameCount());
        assertEquals(500, decoder.getDelay(2));
        assertEquals(-1, decoder.getDelay(3));
        int[] colours = { 0xc62828, 0x2e7d32, 0x1565c0 };
        for (int i = 0; i < 3; i++) {
            Image frame = decoder.getFrame(i);
            int[] pixel = new int[1];
            // Each frame is sampled at pixel (100, 20) and compared with that frame's expected
            // colour, ignoring alpha.
            frame.getRGB(pixel, 0, 1, 100, 20, 1, 1);
            assertEquals(240, frame.getWidth());
            assertEquals(colours[i], pixel[0] & 0xffffff);
        }
        // A second file on the same decoder starts on a blank canvas, not on the last frame above:
        // 2x1, one black pixel at (0, 0).
        byte[] second = { 'G', 'I', 'F', '8', '9', 'a', 2, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0, 0, 0, 0,
                ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, ';' };
        assertEquals(0, decoder.read(new DataInputStream(new ByteArrayInputStream(second))));
        int[] row = new int[2];
        decoder.getFrame(0).getRGB(row, 0, 2, 0, 0, 2, 1);
        assertEquals(0x000000, row[0] & 0xffffff);
        assertEquals(0xffffff, row[1] & 0xffffff);
    }

    @Test
    public void gifDecoderRefusesBrokenData() throws Exception {
        byte[] gif = Files.readAllBytes(Paths.get("stubs/ads/ad1.gif"));
        GifDecoder decoder = new GifDecoder();
        // Truncated data (the first 40 bytes only) and non-GIF data both return 1, a null stream
        // returns 2, and no frames are left afterwards.
        assertEquals(1, decoder.read(new DataInputStream(new ByteArrayInputStream(gif, 0, 40))));
        assertEquals(1, decoder.read(new DataInputStream(new ByteArrayInputStream("PNG data".getBytes()))));
        assertEquals(2, decoder.read(null));
        assertEquals(0, decoder.getFrameCount());
    }
}
