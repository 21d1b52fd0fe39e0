package jaldaNor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;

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
        rx.InitReceiver(4, SYNC, 0, true, true, Layer2.CRCPOLYNOMIAL_CRC16_CCITT, Layer2.CRCTYPE_PACKET, false, (short) 0, (byte) 0);
        List<byte[]> sent = new ArrayList<>();
        for (int i = 0; i < frames; i++)
        {
            sent.add(Generator.generateTM(1, 1, i, 3, 25, new byte[] { (byte) i, 0x27, 0x55, (byte) 0xAA }));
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
        l1.close();
        assertEquals(frames, received.size());
        for (int i = 0; i < frames; i++)
            assertArrayEquals(sent.get(i), received.get(i));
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

        l1 = new Layer1();
        l1.open(0, 0, 1200, 1250, 2500);
        l1.setRXtFrequency(1200, 2200);
        l1.setTXtFrequency(1200, 2200);
        loop(l1, 1);
    }
}
