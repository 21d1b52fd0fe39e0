/*
 * Runs Layer1 over the loopback mixer, so that the bits it sends come back as received bits. A
 * helper writes framed packets and then polls getBit into a Layer2 receiver until all the packets
 * arrive or ten seconds pass. The tests also check the device list, retuning, thread counts after
 * reopening, 16-bit capture and the PLL's bit rate.
 */
package jaldaNor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.sound.sampled.AudioSystem;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.SourceDataLine;

import org.junit.Test;

import ixdeNor.Layer2;
import talsaZo.Generator;

/**
 * Layer1 on the sound-card stand-in (stubs/), whose output is wired to its input.
 */
public class Layer1Test
{
    private static final byte[] SYNC = { (byte) 0x2D, (byte) 0xD4 };

    /** Writes framed TM packets and checks that Layer2 finds them, whole and in order, in getBit's bits. */
    private static void loop(Layer1 l1, int frames) throws InterruptedException
    {
        Layer2 rx = new Layer2();
        // The receiver's settings match the Generate call below: no header, a length byte, CCITT
        // over the whole packet, and no Manchester coding.
        rx.InitReceiver(4, SYNC, 0, true, true, Layer2.CRCPOLYNOMIAL_CRC16_CCITT, Layer2.CRCTYPE_PACKET, false, (short) 0, (byte) 0);
        List<byte[]> sent = new ArrayList<>();
        for (int i = 0; i < frames; i++)
        {
            // Each packet carries its index as both sequence counter and first payload byte, so
            // the order check can tell the packets apart.
            sent.add(Generator.generateTM(1, 1, i, 3, 25, new byte[] { (byte) i, 0x27, 0x55, (byte) 0xAA }));
            // All the frames are written before any reading, so Layer1 must keep several frames'
            // worth of bits.
            l1.write(new Layer2().Generate(8, SYNC, null, true, sent.get(i), true, Layer2.CRCPOLYNOMIAL_CRC16_CCITT,
                                           Layer2.CRCTYPE_PACKET, false, (short) 0, (byte) 0));
        }
        List<byte[]> received = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 10000; received.size() < frames && System.currentTimeMillis() < end; )
        {
            while (l1.getFIFOSize() > 0)
                rx.Assemble(l1.getBit());
            while (rx.getPacketsSize() > 0)
                received.add(rx.getPacket().data);
            Thread.sleep(20);
        }
        // Closing comes before the asserts, so the line is released even when they fail.
        l1.close();
        assertEquals(frames, received.size());
        for (int i = 0; i < frames; i++)
            assertArrayEquals(sent.get(i), received.get(i));
    }

    /** Checks that one input, capture and playback thread has started since before, and runs. */
    private static void oneThreadEach(Set<Thread> before)
    {
        // Only threads started since the snapshot count, and exactly one of each name must exist,
        // so threads left over from an earlier open would fail the check.
        for (String name : List.of("Layer-1 Input", "AudioInput", "AudioOutput"))
            assertEquals(name, 1, Thread.getAllStackTraces().keySet().stream()
                                        .filter(t -> !before.contains(t) && t.getName().equals(name)).count());
    }

    @Test
    public void listsTheStandInForLayer1sFormat()
    {
        AudioFormat af = new AudioFormat(44100, 8, 1, true, false);
        for (List<AudioChoise> choices : List.of(AudioInput.GetAvailableInputs(af), AudioOutput.GetAvailableOutputs(af)))
        {
            assertEquals(1, choices.size());
            assertEquals(0, choices.get(0).id);
            assertEquals("Loopback", choices.get(0).Description);
        }
    }

    @Test
    public void framesSentAtTheDefaultsComeBackInOrder() throws InterruptedException
    {
        Layer1 l1 = new Layer1();
        l1.open(0, 0, 1200, 1250, 2500);
        loop(l1, 3);
    }

    @Test
    public void framesSentAsFMComeBack() throws InterruptedException
    {
        Layer1 l1 = new Layer1();
        l1.open(0, 0, 1200, 1250, 2500);
        l1.setType(Modulator.TYPE_FM);
        l1.setTXtFrequency(-1, 1);
        loop(l1, 1);
    }

    @Test
    public void retunedFramesComeBack() throws InterruptedException
    {
        Layer1 l1 = new Layer1();
        l1.open(0, 0, 2400, 1250, 2500);
        l1.setTXBaudrate(2400);
        loop(l1, 1);

        Set<Thread> before = Thread.getAllStackTraces().keySet();
        l1 = new Layer1();
        l1.open(0, 0, 1200, 1250, 2500);
        // Opening a second time must leave one thread of each kind.
        l1.open(0, 0, 2400, 1250, 2500);
        oneThreadEach(before);
        // Retuning the receiver must not start more threads either.
        l1.setRXBaudrate(1200);
        l1.setRXtFrequency(1200, 2200);
        oneThreadEach(before);
        l1.setTXtFrequency(1200, 2200);
        loop(l1, 1);
    }

    @Test
    public void captureKeepsSixteenBitSamplesWholeWhenMoreThanAReadIsWaiting() throws Exception
    {
        AudioFormat af = new AudioFormat(44100, 16, 1, true, false);
        AudioInput ai = new AudioInput();
        ai.Initialize(af, 0);
        byte[] sound = new byte[70000];
        // 70000 bytes make 35000 little-endian 16-bit samples; the low byte of sample n is n &
        // 0xFF and its high byte is 0, so each sample should read back as n & 0xFF.
        for (int i = 0; i < sound.length; i += 2)
            sound[i] = (byte) (i / 2);
        // Mixer 0 is the loopback, so these bytes are queued on AudioInput's open target line.
        SourceDataLine speaker = AudioSystem.getSourceDataLine(af, AudioSystem.getMixerInfo()[0]);
        speaker.open(af);
        speaker.write(sound, 0, sound.length);
        List<Integer> heard = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 3000; heard.size() < 35000 && System.currentTimeMillis() < end; )
        {
            int[] samples = ai.getBuffer();
            if (samples != null)
                for (int v : samples)
                    heard.add(v);
            Thread.sleep(20);
        }
        speaker.close();
        ai.Close();
        // A sample split across two reads would shift the values that follow and fail the loop
        // below.
        assertEquals(35000, heard.size());
        for (int i = 0; i < heard.size(); i++)
            assertEquals(i & 0xFF, (int) heard.get(i));
    }

    @Test
    public void eachPLLKeepsItsOwnBitRate()
    {
        AudioFormat af = new AudioFormat(44100, 8, 1, true, false);
        DigitalPLL pll = new DigitalPLL(af, 1200);
        // This second PLL, at 2400, checks that it leaves the first one's rate at 1200.
        new DigitalPLL(af, 2400);
        int bits = 0;
        for (int i = 0; i < 44100; i++)
            if (pll.pll(1.0))
                bits++;
        // 44100 calls with a steady input should yield 1200 bits, within 2.
        assertEquals(1200, bits, 2);
    }
}
