/*
 * Turns a received telemetry packet into text for display. decodeShort gives four labels: APID,
 * service type, subtype and timestamp. decodeValues walks APID, then service type, then subtype,
 * and fills a flat list where every four strings form one row: name, raw hex, scaled value, unit.
 * Only OBC housekeeping reports 1 and 2 and OBC test packets are decoded field by field; every
 * other path adds a single row of "--". Multi-byte fields are read little-endian from the packet's
 * datafield.
 */
package talsaZo;

import java.text.DateFormat;
import java.util.ArrayList;

public class TMDecoder
{
	/**
	 * One shared Const instance supplies the label arrays, which are indexed directly by the
	 * packet's numeric codes.
	 */
	private static Const CONST=new Const();

	/**
	 * Returns exactly four strings. Codes beyond a label array are not range-checked; the
	 * resulting ArrayIndexOutOfBoundsException is caught and replaced with a "TEST ..."
	 * placeholder.
	 */
	public static String[] decodeShort(PacketCueItem in)
	{
		String[] retval=new String[4];

		try{retval[0]=CONST.labelAPID[in.Packet.apid];}
		catch(ArrayIndexOutOfBoundsException e){retval[0]="TEST APID";}

		try{retval[1]=CONST.labelST[in.Packet.serviceType];}
		catch(ArrayIndexOutOfBoundsException e){retval[1]="TEST SERVICE TYPE";}

		// The subtype table is picked by service type because subtype numbers only have meaning
		// within their service. A service with no table, or a subtype past the table's end, yields
		// "TEST SUBTYPE".
		try
		{
			switch(in.Packet.serviceType)
			{
				case Const.SERVICE_TYPE_TCVERIFICATION: retval[2]=CONST.labelSST_TCVer[in.Packet.serviceSubType]; break;
				case Const.SERVICE_TYPE_HKREPORTING: retval[2]=CONST.labelSST_HK[in.Packet.serviceSubType]; break;
				case Const.SERVICE_TYPE_PARAMETERSTAT: retval[2]=CONST.labelSST_ParamStat[in.Packet.serviceSubType]; break;
				case Const.SERVICE_TYPE_TEST: retval[2]=CONST.labelSST_Test[in.Packet.serviceSubType]; break;
				case Const.SERVICE_TYPE_FUNCTION: retval[2]=CONST.labelSST_Func[in.Packet.serviceSubType]; break;
				case Const.SERVICE_TYPE_LDT: retval[2]=CONST.labelSST_LDT[in.Packet.serviceSubType]; break;
				case Const.SERVICE_TYPE_TIME: retval[2]=CONST.labelSST_Time[in.Packet.serviceSubType]; break;
				default: retval[2]="TEST SUBTYPE";
			};
		}
		catch(ArrayIndexOutOfBoundsException e){retval[2]="TEST SUBTYPE";}

		// Medium date style with full time style, in the default locale.
		retval[3]= DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL).format(in.timestamp);

		return retval;
	}

	/**
	 * Every branch adds at least one four-string row, so the result length is always a positive
	 * multiple of four and callers can split it into rows.
	 */
	public static String[] decodeValues(PacketCueItem in)
	{
		ArrayList<String> szoveg=new ArrayList<String>();

		switch(in.Packet.apid)
		{
			case Const.APID_OBC:
				decodeType_OBC(in, szoveg);
			break;


			case Const.APID_TIME:
				szoveg.add("--");szoveg.add("--");szoveg.add("--");szoveg.add("--");
			break;
			case Const.APID_EPS:
				szoveg.add("--");szoveg.add("--");szoveg.add("--");szoveg.add("--");
			break;
			case Const.APID_COM:
				szoveg.add("--");szoveg.add("--");szoveg.add("--");szoveg.add("--");
			break;
			case Const.APID_ADCS:
				szoveg.add("--");szoveg.add("--");szoveg.add("--");szoveg.add("--");
			break;
			case Const.APID_TCS:
				szoveg.add("--");szoveg.add("--");szoveg.add("--");szoveg.add("--");
			break;
			case Const.APID_IMG:
				szoveg.add("--");szoveg.add("--");szoveg.add("--");szoveg.add("--");
			break;
			case Const.APID_FILE:
				szoveg.add("--");szoveg.add("--");szoveg.add("--");szoveg.add("--");
			break;
			case Const.APID_BEACON:
				szoveg.add("--");szoveg.add("--");szoveg.add("--");szoveg.add("--");
			break;

			default:
				szoveg.add("--");szoveg.add("--");szoveg.add("--");szoveg.add("--");
		};


		String[] retval=new String[szoveg.size()];
		// The list size is captured in siz before the loop because each remove(0) shrinks the
		// list. Taking index 0 each time keeps the insertion order.
		for(int i=0, siz=szoveg.size(); i<siz; i++)
		{
			retval[i]=szoveg.remove(0);
		}

		return retval;
	}



	/**
	 * Only the housekeeping and test services have decoders for OBC packets; other services get
	 * one placeholder row.
	 */
	private static void decodeType_OBC(PacketCueItem in, ArrayList<String> szoveg)
	{
		switch(in.Packet.serviceType)
		{
			case Const.SERVICE_TYPE_HKREPORTING: decodeSubType_OBC_HKREP(in, szoveg); break;
			case Const.SERVICE_TYPE_TEST: decodeSubType_OBC_TEST(in, szoveg); break;
			default:
				szoveg.add("--"); szoveg.add("--"); szoveg.add("--"); szoveg.add("--");
				break;
		}
	}


	/**
	 * Only report subtypes 1 and 2 are laid out; any other subtype gets one placeholder row.
	 */
	private static void decodeSubType_OBC_HKREP(PacketCueItem in, ArrayList<String> szoveg)
	{
		switch(in.Packet.serviceSubType)
		{
			case Const.SERVICE_SUBTYPE_HK_REPORT_1: decodeSubType_OBC_HKREP_REP1(in, szoveg); break;
			case Const.SERVICE_SUBTYPE_HK_REPORT_2: decodeSubType_OBC_HKREP_REP2(in, szoveg); break;
			default:
				szoveg.add("--"); szoveg.add("--"); szoveg.add("--"); szoveg.add("--");
				break;
		}
	}

	/**
	 * Reads datafield indices 0 to 22 and emits eleven rows. A shorter datafield throws
	 * ArrayIndexOutOfBoundsException, which is not caught here.
	 */
	private static void decodeSubType_OBC_HKREP_REP1(PacketCueItem in, ArrayList<String> szoveg)
	{
		// Masking with &0xFF undoes Java's signed bytes. The 256L term makes the top byte's
		// product a long, so a high byte of 0x80 or more cannot overflow int. Example: bytes 01 00
		// 00 80 give 0x80000001 = 2147483649.
		long timerCounter=1*(in.Packet.datafield[0]&0xFF)+256*(in.Packet.datafield[1]&0xFF)+256*256*(in.Packet.datafield[2]&0xFF)+256L*256*256*(in.Packet.datafield[3]&0xFF);
		szoveg.add("Timer Counter");
		szoveg.add("0x"+String.format("%08X", timerCounter&0xFFFFFFFFFFFFFFFFl));
		szoveg.add(Long.toString(timerCounter&0xFFFFFFFFFFFFFFFFl));
		szoveg.add("[Tick]");



		int temperature=1*(in.Packet.datafield[4]&0xFF)+256*(in.Packet.datafield[5]&0xFF);
		// A 12-bit count mapped to a 250-degree span starting at -50. Example: raw 1024 gives
		// 1024*250/4096 - 50 = 12.5, printed as "+12.5".
		double temperatureR=((temperature*250.0)/4096.0)-50.0;

		szoveg.add("Temperature");
		szoveg.add("0x"+String.format("%04X", temperature&0xFFFF));
		szoveg.add(String.format("%+05.1f", temperatureR));
		szoveg.add("[°C]");



		int inputVoltage=1*(in.Packet.datafield[6]&0xFF)+256*(in.Packet.datafield[7]&0xFF);
		// The count is scaled to 5 V full range over 4096 steps. Example: raw 2048 gives 2.5,
		// printed as "+2.50".
		double inputVoltageR=(inputVoltage*5.0)/4096.0;

		szoveg.add("Converter Input Voltage");
		szoveg.add("0x"+String.format("%04X", inputVoltage&0xFFFF));
		szoveg.add(String.format("%+05.2f", inputVoltageR));
		szoveg.add("[V]");



		int outputVoltage=1*(in.Packet.datafield[8]&0xFF)+256*(in.Packet.datafield[9]&0xFF);
		// Dividing by 12288 and multiplying by 12 is the same as dividing by 1024. Example: raw
		// 3072 gives 3.00 V.
		double outputVoltageR=(outputVoltage*12.0)/12288.0;

		szoveg.add("Converter Output Voltage");
		szoveg.add("0x"+String.format("%04X", outputVoltage&0xFFFF));
		szoveg.add(String.format("%+05.2f", outputVoltageR));
		szoveg.add("[V]");



		int inputCurrent=1*(in.Packet.datafield[10]&0xFF)+256*(in.Packet.datafield[11]&0xFF);
		// A linear conversion with an offset, so raw values below 85 come out negative. Example:
		// raw 200 gives 11.978 - 5.055 = 6.923, printed zero-padded to width 6 as "006.92".
		double inputCurrentR=(inputCurrent*5.989)/100.0 - 5.055;

		szoveg.add("Converter Input Current");
		szoveg.add("0x"+String.format("%04X", inputCurrent&0xFFFF));
		szoveg.add(String.format("%06.2f", inputCurrentR));
		szoveg.add("[mA]");



		int outputCurrent=1*(in.Packet.datafield[12]&0xFF)+256*(in.Packet.datafield[13]&0xFF);
		// Uses the same conversion as the input current.
		double outputCurrentR=(outputCurrent*5.989)/100.0 - 5.055;

		szoveg.add("Converter Output Current");
		szoveg.add("0x"+String.format("%04X", outputCurrent&0xFFFF));
		szoveg.add(String.format("%06.2f", outputCurrentR));
		szoveg.add("[mA]");



		int antennaHeating=1*(in.Packet.datafield[14]&0xFF);

		szoveg.add("Antenna Opener");
		szoveg.add("0x"+String.format("%02X", antennaHeating&0xFF));
		// Any nonzero byte counts as heating, not just 1.
		if((antennaHeating&0xFF)!=0) szoveg.add("Heating");
		else szoveg.add("Stand by");
		szoveg.add("[State]");



		int antennaState=1*(in.Packet.datafield[15]&0xFF);

		szoveg.add("Antenna State");
		szoveg.add("0x"+String.format("%02X", antennaState&0xFF));
		// Any nonzero byte reads as deployed.
		if((antennaState&0xFF)!=0) szoveg.add("Deployed");
		else szoveg.add("Closed");
		szoveg.add("[State]");



		int programFlashChkSum=1*(in.Packet.datafield[16]&0xFF)+256*(in.Packet.datafield[17]&0xFF);

		szoveg.add("Program Flash Checksum");
		szoveg.add("0x"+String.format("%04X", programFlashChkSum&0xFFFF));
		// The value column repeats the hex value because a checksum has no physical scaling.
		szoveg.add("0x"+String.format("%04X", programFlashChkSum&0xFFFF));
		szoveg.add("[HEX]");


		// Same little-endian 32-bit assembly as the timer, taken from indices 18 to 21.
		long imageSize=1*(in.Packet.datafield[18]&0xFF)+256*(in.Packet.datafield[19]&0xFF)+256*256*(in.Packet.datafield[20]&0xFF)+256L*256*256*(in.Packet.datafield[21]&0xFF);
		szoveg.add("File size");
		szoveg.add("0x"+String.format("%08X", imageSize&0xFFFFFFFFFFFFFFFFl));
		szoveg.add(Long.toString(imageSize&0xFFFFFFFFFFFFFFFFl));
		szoveg.add("[byte]");



		int cameraState=1*(in.Packet.datafield[22]&0xFF);

		szoveg.add("File State");
		szoveg.add("0x"+String.format("%02X", cameraState&0xFF));

		// Only 0, 1 and 2 are named; every other byte value is shown as "ERROR".
		switch(cameraState)
		{
			case 0x00: szoveg.add("Reset"); break;
			case 0x01: szoveg.add("In progress"); break;
			case 0x02: szoveg.add("Succesfully finished"); break;
			default: szoveg.add("ERROR");
		};
		szoveg.add("[State]");
	}

	/**
	 * Lays out 20 bytes of datafield (indices 0 to 19) as nine rows of four strings.
	 */
	private static void decodeSubType_OBC_HKREP_REP2(PacketCueItem in, ArrayList<String> szoveg)
	{
		// Same timer decoding as report 1, from indices 0 to 3.
		long timerCounter=1*(in.Packet.datafield[0]&0xFF)+256*(in.Packet.datafield[1]&0xFF)+256*256*(in.Packet.datafield[2]&0xFF)+256L*256*256*(in.Packet.datafield[3]&0xFF);
		szoveg.add("Timer Counter");
		szoveg.add("0x"+String.format("%08X", timerCounter&0xFFFFFFFFFFFFFFFFl));
		szoveg.add(Long.toString(timerCounter&0xFFFFFFFFFFFFFFFFl));
		szoveg.add("[Tick]");



		// This and each counter below is an unsigned 16-bit little-endian pair, shown in hex and
		// in decimal.
		int seqCount=1*(in.Packet.datafield[4]&0xFF)+256*(in.Packet.datafield[5]&0xFF);

		szoveg.add("OBC Sequence Counter");
		szoveg.add("0x"+String.format("%04X", seqCount&0xFFFF));
		szoveg.add(Integer.toString(seqCount&0xFFFF));
		szoveg.add("[Count]");



		int fileSeqCount=1*(in.Packet.datafield[6]&0xFF)+256*(in.Packet.datafield[7]&0xFF);

		szoveg.add("FILE Sequence Counter");
		szoveg.add("0x"+String.format("%04X", fileSeqCount&0xFFFF));
		szoveg.add(Integer.toString(fileSeqCount&0xFFFF));
		szoveg.add("[Count]");



		int tcBuffOvfCount=1*(in.Packet.datafield[8]&0xFF)+256*(in.Packet.datafield[9]&0xFF);

		szoveg.add("TC Buffer Overflow Counter");
		szoveg.add("0x"+String.format("%04X", tcBuffOvfCount&0xFFFF));
		szoveg.add(Integer.toString(tcBuffOvfCount&0xFFFF));
		szoveg.add("[Count]");



		int tmBuffOvfCount=1*(in.Packet.datafield[10]&0xFF)+256*(in.Packet.datafield[11]&0xFF);

		szoveg.add("TM Buffer Overflow Counter");
		szoveg.add("0x"+String.format("%04X", tmBuffOvfCount&0xFFFF));
		szoveg.add(Integer.toString(tmBuffOvfCount&0xFFFF));
		szoveg.add("[Count]");



		int dmaErrCount=1*(in.Packet.datafield[12]&0xFF)+256*(in.Packet.datafield[13]&0xFF);

		szoveg.add("DMA Timeout Error Counter");
		szoveg.add("0x"+String.format("%04X", dmaErrCount&0xFFFF));
		szoveg.add(Integer.toString(dmaErrCount&0xFFFF));
		szoveg.add("[Count]");



		int comTimeOutCount=1*(in.Packet.datafield[14]&0xFF)+256*(in.Packet.datafield[15]&0xFF);

		szoveg.add("COM Timeout Error Counter");
		szoveg.add("0x"+String.format("%04X", comTimeOutCount&0xFFFF));
		szoveg.add(Integer.toString(comTimeOutCount&0xFFFF));
		szoveg.add("[Count]");



		int cameraTimeOutCount=1*(in.Packet.datafield[16]&0xFF)+256*(in.Packet.datafield[17]&0xFF);

		szoveg.add("FILE Timeout Error Counter");
		szoveg.add("0x"+String.format("%04X", cameraTimeOutCount&0xFFFF));
		szoveg.add(Integer.toString(cameraTimeOutCount&0xFFFF));
		szoveg.add("[Count]");



		int cameraDownlinkTimeOutCount=1*(in.Packet.datafield[18]&0xFF)+256*(in.Packet.datafield[19]&0xFF);

		szoveg.add("FILE Downlink Timeout Error Counter");
		szoveg.add("0x"+String.format("%04X", cameraDownlinkTimeOutCount&0xFFFF));
		szoveg.add(Integer.toString(cameraDownlinkTimeOutCount&0xFFFF));
		szoveg.add("[Count]");
	}


	private static void decodeSubType_OBC_TEST(PacketCueItem in, ArrayList<String> szoveg)
	{
		// Both branches emit the same row shape with a fixed "0x01" that is not read from the
		// packet; only the third column, "OK" or "DEFAULT", shows whether the subtype matched.
		switch(in.Packet.serviceSubType)
		{
			case Const.SERVICE_SUBTYPE_CONN_TEST_REPORT:
				szoveg.add("Connection Test");
				szoveg.add("0x01");
				szoveg.add("OK");
				szoveg.add("[Report]");
				break;

			default:
				szoveg.add("Connection Test");
				szoveg.add("0x01");
				szoveg.add("DEFAULT");
				szoveg.add("[Report]");
				break;
		}
	}



}
