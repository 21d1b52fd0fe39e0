package talsaZo;

public class Generator {
	/**
	 * Telemetry frame: 4 header bytes, then up to 28 payload bytes. Longer payloads are cut at 28
	 * and shorter ones zero-padded.
	 */
	public static byte[] generateTM(
									int f_apid, int f_sf, int f_sc,
									int f_st, int f_ss, byte[] f_data
									) {
		// 必ずサイズ32byte
		byte[] retval = new byte[32];
		
		retval[0] = (byte) (f_apid & 0x0F);
		// Sequence flag in bit 7, counter in the low 7 bits, so counters wrap mod 128 (e.g. 130
		// becomes 2).
		retval[1] = (byte) (((f_sf & 0x01) << 7) | (f_sc & 0x7F));
		retval[2] = (byte) (f_st & 0x3F);
		retval[3] = (byte) (f_ss & 0x3F);
		for (int i=0; i<28; i++)
			if (i<f_data.length) retval[i+4] = f_data[i];
		
		return retval;
	}
	
	public static byte[] generateTC(
									int f_apid, int f_sf, int f_sc,
									boolean f_AckExec, boolean f_AckAcc,
									int f_st, int f_ss, byte[] f_data
									) {
		// 必ずサイズ64byteにする
		byte[] retval = new byte[64];
		
		// & binds before |, so this is (apid & 0x0F) | 0x80. Bit 7 set marks a telecommand.
		retval[0] = (byte) (f_apid & 0x0F | 0x80);
		retval[1] = (byte) (((f_sf & 0x01) << 7) | (f_sc & 0x7F));
		retval[2] = (byte) (f_st & 0x3F);
		retval[3] = (byte) (f_ss & 0x3F);
		// Must follow the assignment to retval[2] or it would be overwritten. 0x80 sets bit 7
		// (execution ack), while 0x40 sets bit 6 (acceptance ack).
		if (f_AckExec) retval[2] |= 0x80;
		if (f_AckAcc) retval[2] |= 0x40;
		for (int i=0; i<28; i++)
			if (i<f_data.length) retval[i+4] = f_data[i];
		// Bytes 32 to 63 carry their own index value. The payload never reaches them.
		for (int i=32; i<64; i++) retval[i] = (byte) i;
		
		return retval;
	}
}
