/*
 * Runs a ground station over a sound card. Without exactly two arguments, main lists the capture
 * and playback devices and stops. With two, it opens Layer1 on those device ids and starts a
 * thread that turns received bits into packets and prints them decoded. The main thread meanwhile
 * turns each typed line into a framed telecommand and writes it out. Both threads use the same
 * Layer1 and Layer2: the receiver calls getBit and Assemble, and main calls write and Generate. At
 * the end of input, main stops the thread before it closes Layer1.
 */
package talsaZo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

import ixdeNor.Layer2;
import ixdeNor.ManchesterEncoder;
import jaldaNor.AudioChoise;
import jaldaNor.AudioInput;
import jaldaNor.AudioOutput;
import jaldaNor.Layer1;

/**
 * The ground station's start. Without arguments it lists the sound devices. With IN OUT it
 * receives frames from the sound input and prints each packet decoded, and sends each typed line
 * "APID ST SS [HEX...]" as a telecommand, until the end of input.
 */
public class GroundStation
{
	// The frame settings, the same both ways
	private static final int TX_PREAMBLE_LENGTH = 8;
	/**
	 * The receiver looks for 4 preamble bytes while 8 are sent, the same pairing that Layer2Test
	 * uses and expects back whole.
	 */
	private static final int RX_PREAMBLE_LENGTH = 4;
	private static final byte[] SYNC_WORD = { (byte) 0x9D };
	private static final boolean PACKET_LENGTH = true;
	private static final boolean USE_CRC = true;
	private static final short CRC_POLYNOMIAL = Layer2.CRCPOLYNOMIAL_CRC16_CCITT;
	private static final short CRC_TYPE = Layer2.CRCTYPE_PACKET;
	private static final boolean USE_MANCHESTER = false;
	private static final short MANCHESTER_TYPE = ManchesterEncoder.Thomas;
	private static final byte MANCHESTER_POLARITY = Layer2.MANCHETSER_POLARITY_0x00;

	private static final String LINE_USAGE = "Telecommand: APID ST SS [HEX...]";

	public static void main(String[] args) throws IOException, InterruptedException
	{
		Layer1 layer1 = new Layer1();
		if (args.length != 2)
		{
			System.out.println("Capture devices:");
			for (AudioChoise ac : AudioInput.GetAvailableInputs(layer1.getAudioFormat()))
				System.out.println("  " + ac.id + " " + ac.Description);
			System.out.println("Playback devices:");
			for (AudioChoise ac : AudioOutput.GetAvailableOutputs(layer1.getAudioFormat()))
				System.out.println("  " + ac.id + " " + ac.Description);
			System.out.println("Usage: GroundStation IN OUT");
			layer1.close();
			return;
		}

		layer1.open(Integer.parseInt(args[0]), Integer.parseInt(args[1]), 1200, 1250, 2500);
		Layer2 layer2 = new Layer2();
		// The 0 means the frames carry no TX header, which matches the null header that Generate
		// is given below.
		layer2.InitReceiver(RX_PREAMBLE_LENGTH, SYNC_WORD, 0, PACKET_LENGTH, USE_CRC, CRC_POLYNOMIAL, CRC_TYPE,
							USE_MANCHESTER, MANCHESTER_TYPE, MANCHESTER_POLARITY);
		Thread receiver = new Thread(() -> receive(layer1, layer2, new PacketCue()), "GroundStation RX");
		receiver.start();
		System.out.println(LINE_USAGE);

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		int sequenceCounter = 0;
		for (String line; (line = in.readLine()) != null; )
		{
			// "1 17 1" gives APID 1, ST 17, SS 1 and an empty payload; "1 17" fails on words[2]
			// and an empty line fails in parseInt(""), and both print the usage line again.
			String[] words = line.trim().split("\\s+");
			byte[] tc;
			try
			{
				byte[] payload = new byte[Math.max(0, words.length - 3)];
				for (int i = 0; i < payload.length; i++)
					payload[i] = (byte) Integer.parseInt(words[i + 3], 16);
				tc = Generator.generateTC(Integer.parseInt(words[0]), Const.SF_STANDALONE_PACKET, sequenceCounter, false, false,
										  Integer.parseInt(words[1]), Integer.parseInt(words[2]), payload);
			}
			catch (NumberFormatException | ArrayIndexOutOfBoundsException e)
			{
				System.out.println(LINE_USAGE);
				continue;
			}
			// The counter goes up only after a line parses, so a rejected line uses no sequence
			// number; GroundStationTest sends "x" first and still expects counter 0.
			sequenceCounter++;
			// There is no TX header here, and every setting comes from the constants that the
			// receiver was set up with.
			layer1.write(layer2.Generate(TX_PREAMBLE_LENGTH, SYNC_WORD, null, PACKET_LENGTH, tc, USE_CRC, CRC_POLYNOMIAL, CRC_TYPE,
										 USE_MANCHESTER, MANCHESTER_TYPE, MANCHESTER_POLARITY));
			System.out.println("Sent: " + String.join(" | ", TMDecoder.decodeShort(item(tc))));
		}

		// The interrupt ends receive at its next sleep, and join waits for that, so Layer1 is
		// closed only once nothing reads from it.
		receiver.interrupt();
		receiver.join();
		layer1.close();
	}

	/**
	 * Moves Layer1's bits into Layer2, and each packet found into the cue, printed decoded.
	 */
	private static void receive(Layer1 layer1, Layer2 layer2, PacketCue cue)
	{
		while (true)
		{
			while (layer1.getFIFOSize() > 0)
				layer2.Assemble(layer1.getBit());
			while (layer2.getPacketsSize() > 0)
			{
				PacketCueItem item = item(layer2.getPacket().data);
				cue.addCue(item);
				System.out.println(String.join(" | ", TMDecoder.decodeShort(item)));
				String[] values = TMDecoder.decodeValues(item);
				// decodeValues gives rows of four: name, raw hex, value and unit.
				for (int i = 0; i < values.length; i += 4)
					System.out.println("  " + String.join("\t", Arrays.copyOfRange(values, i, i + 4)));
			}
			try
			{
				// An interrupt that arrives during decoding is still seen here, because sleep
				// throws at once when the thread's interrupt flag is already set.
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	private static PacketCueItem item(byte[] packet)
	{
		return PacketCueItem.generateItem(packet, false, System.currentTimeMillis(), System.getProperty("user.name"));
	}
}
