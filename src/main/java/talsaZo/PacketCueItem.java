/*
 * Splits a raw packet into a queue entry: the first four bytes are kept verbatim and decoded by
 * the bit layout Generator writes, the remaining bytes become the data field, and the receive
 * metadata is attached.
 */
package talsaZo;

public class PacketCueItem {
	public byte[] headerBytes;
	public GeneralPacket Packet;
	public long timestamp;
	public String userName;
	public boolean reported;
	
	public PacketCueItem () {
	}
	
	static public PacketCueItem generateItem(byte[] data, boolean rep, long timestamp, String username){
		PacketCueItem retval = new PacketCueItem();
		retval.headerBytes = new byte[4];
		retval.headerBytes[0] = data[0];
		retval.headerBytes[1] = data[1];
		retval.headerBytes[2] = data[2];
		retval.headerBytes[3] = data[3];
		int tctmFlag = (data[0] & 0x80) >> 7;
		int apid = data[0] & 0x0F;
		int sequenceFlag = (data[1] & 0x80) >> 7;
		int sequenceCounter = data[1] & 0x7F;
		// For example, a header byte 2 of 0xC3 gives ack 3 (both bits set) and service type 3.
		int ack = (data[2] & 0xC0) >> 6;
		int serviceType = data[2] & 0x3F;
		int serviceSubType = data[3] & 0x3F;
		// The data must be at least four bytes long. A 32-byte telemetry packet gives a 28-byte
		// data field, and a 64-byte telecommand packet gives 60 bytes.
		byte[] datafield = new byte[data.length - 4];
		for(int i = 4; i < data.length; i++)
			datafield[i - 4] = data[i];
		retval.Packet = new GeneralPacket(tctmFlag, apid, sequenceFlag, sequenceCounter, ack, serviceType, serviceSubType, datafield);
		retval.timestamp = timestamp;
		// Returns the same string, but a null username throws NullPointerException here.
		retval.userName = username.toString();
		retval.reported = rep;
		return retval;
	}
}
