/*
 * Holds one decoded packet, its header fields and data field, in final fields;
 * PacketCueItem.generateItem fills it. The data array is cloned, so later writes to the caller's
 * buffer don't reach it.
 */
package talsaZo;

public class GeneralPacket {
	public final int tctmFlag;
	public final int apid;
	public final int sequenceFlag;
	public final int sequenceCounter;
	public final int ack;
	public final int serviceType;
	public final int serviceSubType;
	public final byte[] datafield;
	
	public GeneralPacket (
							 int f_tctmFlag, int f_apid, int f_sequenceFlag, int f_sequenceCounter, int f_ack,
							 int f_serviceType, int f_serviceSubType, byte[] f_datafield
						 ) {
		tctmFlag = f_tctmFlag;
		apid = f_apid;
		sequenceFlag = f_sequenceFlag;
		sequenceCounter = f_sequenceCounter;
		ack = f_ack;
		serviceType = f_serviceType;
		serviceSubType = f_serviceSubType;
		datafield = f_datafield.clone();
	}
}
