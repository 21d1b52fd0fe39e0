/*
 * Holds the numeric codes for each packet header field (telecommand/telemetry flag, APID, sequence
 * flag, payload length, ack bits, service type and subtype) as static constants, plus per-instance
 * label arrays indexed by those same codes. The constructor fills only the slots that have a named
 * code, so every other slot stays null. A reader must create a Const, then look up a label by
 * indexing the matching array with a decoded value, for example labelST[serviceType], keeping the
 * index below the array length and checking the result for null.
 */
package talsaZo;

public class Const {
	/**
	 * Indexed by the flag PacketCueItem takes from bit 7 of header byte 0, so its only possible
	 * values, 0 and 1, both have labels.
	 */
	public String labelTCTM[] = new String[2];
	/**
	 * Sized 11 so that APID_BEACON (10) fits, which leaves slots 8 and 9 null. The decoder masks
	 * the APID with 0x0F, giving 0–15, so a caller must keep indices 11–15 away from this array.
	 */
	public String labelAPID[] = new String[11];
	public String labelSF[] = new String[2];
	
	/**
	 * Index n labels a length of (n+1)*4 bytes; see the PL_ constants.
	 */
	public String labelPL[] = new String[8];
	/**
	 * Sized 18 so that SERVICE_TYPE_TEST (17) is the last valid index, and only seven slots get a
	 * label. The decoded service type is a six-bit value (0–63), so larger values fall outside
	 * this array.
	 */
	public String labelST[] = new String[18];
	public String labelSST_TCVer[] = new String[9];
	/**
	 * Sized 64 to cover the full six-bit subtype range 0–63, so any decoded subtype indexes it
	 * safely, though most slots are null.
	 */
	public String labelSST_HK[] = new String[64];
	public String labelSST_ParamStat[] = new String[4];
	public String labelSST_Func[] = new String[2];
	public String labelSST_Time[] = new String[3];
	/**
	 * Sized 17 so that SERVICE_SUBTYPE_LDT_RECEPTIONABORTREP (16) is the last valid index.
	 */
	public String labelSST_LDT[] = new String[17];
	public String labelSST_Test[] = new String[3];
	
	/**
	 * Matches bit 7 of header byte 0: generateTC ORs in 0x80, giving 1 (telecommand), while
	 * generateTM leaves that bit clear, giving 0.
	 */
	public static final int TCTM_TELEMTRY_PACKET = 0;
	public static final int TCTM_TELECOMMAND_PACKET = 1;
	
	/**
	 * Carried in the low four bits of header byte 0, masked with 0x0F both when generating and
	 * when decoding.
	 */
	public static final int APID_TIME = 0;
	public static final int APID_OBC = 1;
	public static final int APID_EPS = 2;
	public static final int APID_COM = 3;
	public static final int APID_ADCS = 4;
	public static final int APID_TCS = 5;
	public static final int APID_IMG = 6;
	public static final int APID_FILE = 7;
	public static final int APID_BEACON = 10;
	
	/**
	 * The sequence flag is bit 7 of header byte 1, and the sequence counter uses the remaining
	 * seven bits (0–127).
	 */
	public static final int SF_SEQUENCE_OF_PACKETS = 0;
	public static final int SF_STANDALONE_PACKET = 1;
	
	/**
	 * For example, PL_20_BYTES = 4 gives (4+1)*4 = 20 bytes, matching its label.
	 */
	public static final int PL_04_BYTES = 0;
	public static final int PL_08_BYTES = 1;
	public static final int PL_12_BYTES = 2;
	public static final int PL_16_BYTES = 3;
	public static final int PL_20_BYTES = 4;
	public static final int PL_24_BYTES = 5;
	public static final int PL_28_BYTES = 6;
	public static final int PL_32_BYTES = 7;
	
	/**
	 * These describe single bits, so the NO values share 0. PacketCueItem decodes ack as the
	 * two-bit field (data[2] & 0xC0) >> 6: the execution bit 0x80 becomes 2, the acceptance bit
	 * 0x40 becomes 1, and both set gives 3.
	 */
	public static final int ACK_NO_EXEC = 0;
	public static final int ACK_YES_EXEC = 1;
	public static final int ACK_NO_ACCEPT = 0;
	public static final int ACK_YES_ACCEPT = 1;

	/**
	 * Service types travel in the low six bits of header byte 2 and subtypes in the low six bits
	 * of byte 3. Each type has its own subtype label array.
	 */
	public static final int SERVICE_TYPE_TCVERIFICATION = 1;
	public static final int SERVICE_TYPE_HKREPORTING = 3;
	public static final int SERVICE_TYPE_PARAMETERSTAT = 4;
	public static final int SERVICE_TYPE_FUNCTION = 8;
	public static final int SERVICE_TYPE_TIME = 9;
	public static final int SERVICE_TYPE_LDT = 13;
	public static final int SERVICE_TYPE_TEST = 17;
	
	public static final int SERVICE_SUBTYPE_TC_ACCREP_SUCC = 1;
	public static final int SERVICE_SUBTYPE_TC_ACCREP_FAIL = 2;
	public static final int SERVICE_SUBTYPE_TC_EXEREP_SUCC = 7;
	public static final int SERVICE_SUBTYPE_TC_EXEREP_FAIL = 8;
	
	public static final int SERVICE_SUBTYPE_HK_EN_PARAMREPORT_1 = 5;
	public static final int SERVICE_SUBTYPE_HK_DIS_PARAMREPORT_1 = 6;
	public static final int SERVICE_SUBTYPE_HK_EN_PARAMREPORT_2 = 7;
	public static final int SERVICE_SUBTYPE_HK_DIS_PARAMREPORT_2 = 8;
	public static final int SERVICE_SUBTYPE_HK_REPORT_1 = 25;
	public static final int SERVICE_SUBTYPE_HK_REPORT_2 = 26;
	public static final int SERVICE_SUBTYPE_HK_GET_REPORT_1 = 32;
	public static final int SERVICE_SUBTYPE_HK_GET_REPORT_2 = 33;
	public static final int SERVICE_SUBTYPE_HK_END_OF_TX = 63;
	
	public static final int SERVICE_SUBTYPE_PARAMSTAT_GET = 1;
	public static final int SERVICE_SUBTYPE_PARAMSTAT_STAT = 2;
	public static final int SERVICE_SUBTYPE_PARAMSTAT_RESET = 3;
	
	public static final int SERVICE_SUBTYPE_FUNCTION_PERFORM = 1;
	
	public static final int SERVICE_SUBTYPE_TIME_CHANGE_RATE = 1;
	public static final int  SERVICE_SUBTYPE_TIME_REPORT = 2;
	
	public static final int SERVICE_SUBTYPE_CONN_PERFORM_TEST = 1;
	public static final int SERVICE_SUBTYPE_CONN_TEST_REPORT = 2;
	
	public static final int SERVICE_SUBTYPE_LDT_FIRSTDOWNLINK = 1;
	public static final int SERVICE_SUBTYPE_LDT_INTERDOWNLINK = 2;
	public static final int SERVICE_SUBTYPE_LDT_LASTDOWNLINK = 3;
	public static final int SERVICE_SUBTYPE_LDT_DLABORTREPORT = 4;
	public static final int SERVICE_SUBTYPE_LDT_REPEATEDPARTREP = 7;
	public static final int SERVICE_SUBTYPE_LDT_UPLINKRECACK = 14;
	public static final int SERVICE_SUBTYPE_LDT_UNSUCRECVPARTSREP = 15;
	public static final int SERVICE_SUBTYPE_LDT_RECEPTIONABORTREP = 16;
	
	
	/**
	 * Assigns only the named slots; every unassigned index in each array keeps Java's default of
	 * null.
	 */
	public Const(){
		labelTCTM[TCTM_TELEMTRY_PACKET] = "Telemetry packet";
		labelTCTM[TCTM_TELECOMMAND_PACKET] = "Telecommand packet";
		
		labelAPID[APID_TIME] = "TIME";
		labelAPID[APID_OBC] = "OBC";
		labelAPID[APID_EPS] = "EPS";
		labelAPID[APID_COM] = "COM";
		labelAPID[APID_ADCS] = "ADCS";
		labelAPID[APID_TCS] = "TCS";
		labelAPID[APID_IMG] = "IMG";
		labelAPID[APID_FILE] = "FILE";
		labelAPID[APID_BEACON] = "BEACON";
		
		labelSF[SF_SEQUENCE_OF_PACKETS] = "Sequence of packets";
		labelSF[SF_STANDALONE_PACKET] = "Standalone packet";
		
		labelPL[PL_04_BYTES] = " 4 bytes";
		labelPL[PL_08_BYTES] = " 8 bytes";
		labelPL[PL_12_BYTES] = "12 bytes";
		labelPL[PL_16_BYTES] = "16 bytes";
		labelPL[PL_20_BYTES] = "20 bytes";
		labelPL[PL_24_BYTES] = "24 bytes";
		labelPL[PL_28_BYTES] = "28 bytes";
		labelPL[PL_32_BYTES] = "32 bytes";
		
		labelST[SERVICE_TYPE_TCVERIFICATION] = "Telecommand verification service";
		labelSST_TCVer[SERVICE_SUBTYPE_TC_ACCREP_SUCC] = "TC Acceptance Report - Success";
		labelSST_TCVer[SERVICE_SUBTYPE_TC_ACCREP_FAIL] = "TC Acceptance Report - Failure";
		labelSST_TCVer[SERVICE_SUBTYPE_TC_EXEREP_SUCC] = "TC Execution Completed Report - Success";
		labelSST_TCVer[SERVICE_SUBTYPE_TC_EXEREP_FAIL] = "TC Execution Completed Report - Failure";
		
		labelST[SERVICE_TYPE_HKREPORTING] = "Housekeeping and diagnostic data reporting service";
		labelSST_HK[SERVICE_SUBTYPE_HK_EN_PARAMREPORT_1] = "Enable Housekeeping Parameter #1 Report Generation";
		labelSST_HK[SERVICE_SUBTYPE_HK_DIS_PARAMREPORT_1] = "Disable Housekeeping Parameter #1 Report Generation";
		labelSST_HK[SERVICE_SUBTYPE_HK_EN_PARAMREPORT_2] = "Enable Housekeeping Parameter #2 Report Generation";
		labelSST_HK[SERVICE_SUBTYPE_HK_DIS_PARAMREPORT_2] = "Disable Housekeeping Parameter #2 Report Generation";
		labelSST_HK[SERVICE_SUBTYPE_HK_REPORT_1] = "Housekeeping Parameter #1 Report";
		labelSST_HK[SERVICE_SUBTYPE_HK_REPORT_2] = "Housekeeping Parameter #2 Report";
		labelSST_HK[SERVICE_SUBTYPE_HK_GET_REPORT_1] = "Report Housekeeping Parameter #1";
		labelSST_HK[SERVICE_SUBTYPE_HK_GET_REPORT_2] = "Report Housekeeping Parameter #2";
		labelSST_HK[SERVICE_SUBTYPE_HK_END_OF_TX] = "Switching to RECEIVE mode.";
		
		labelST[SERVICE_TYPE_PARAMETERSTAT] = "Parameter statistics reporting service";
		labelSST_ParamStat[SERVICE_SUBTYPE_PARAMSTAT_GET] = "Report Parameter Statistics";
		labelSST_ParamStat[SERVICE_SUBTYPE_PARAMSTAT_STAT] = "Parameter Statistics Report";
		labelSST_ParamStat[SERVICE_SUBTYPE_PARAMSTAT_RESET] = "Reset Parameter Statistics Reporting";
		
		labelST[SERVICE_TYPE_FUNCTION] = "Function management service";
		labelSST_Func[SERVICE_SUBTYPE_FUNCTION_PERFORM] = "Perform Function";
		
		labelST[SERVICE_TYPE_TIME] = "Time management service";
		labelSST_Time[SERVICE_SUBTYPE_TIME_CHANGE_RATE] = "Change Time Report Generation Rate";
		labelSST_Time[SERVICE_SUBTYPE_TIME_REPORT] = "Time Report";
		
		labelST[SERVICE_TYPE_LDT] = "Large data transfer service";
		labelSST_LDT[SERVICE_SUBTYPE_LDT_FIRSTDOWNLINK] = "First Downlink Part Report";
		// The offsets fill slots 2 through 6. Slots 2, 3 and 4 coincide with INTERDOWNLINK,
		// LASTDOWNLINK and DLABORTREPORT, while 5 and 6 have no named constant.
		labelSST_LDT[SERVICE_SUBTYPE_LDT_FIRSTDOWNLINK+1] = "Intermediate Downlink Part Report";
		labelSST_LDT[SERVICE_SUBTYPE_LDT_FIRSTDOWNLINK+2] = "Last Downlink Part Report";
		labelSST_LDT[SERVICE_SUBTYPE_LDT_FIRSTDOWNLINK+3] = "Downlink Abort Report";
		labelSST_LDT[SERVICE_SUBTYPE_LDT_FIRSTDOWNLINK+4] = "Downlink Reception Acknowledgement";
		labelSST_LDT[SERVICE_SUBTYPE_LDT_FIRSTDOWNLINK+5] = "Repeat Parts";
		labelSST_LDT[SERVICE_SUBTYPE_LDT_REPEATEDPARTREP] = "Repeated Part Report";
		// The offsets fill slots 8 through 13, which ends just before
		// SERVICE_SUBTYPE_LDT_UPLINKRECACK (14), so no label is overwritten.
		labelSST_LDT[SERVICE_SUBTYPE_LDT_REPEATEDPARTREP+1] = "Abort Downlink";
		labelSST_LDT[SERVICE_SUBTYPE_LDT_REPEATEDPARTREP+2] = "Accept First Uplink Part";
		labelSST_LDT[SERVICE_SUBTYPE_LDT_REPEATEDPARTREP+3] = "Accept Intermediate Uplink Part";
		labelSST_LDT[SERVICE_SUBTYPE_LDT_REPEATEDPARTREP+4] = "Accept Last Uplink Part";
		labelSST_LDT[SERVICE_SUBTYPE_LDT_REPEATEDPARTREP+5] = "Accept Repeated Part";
		labelSST_LDT[SERVICE_SUBTYPE_LDT_REPEATEDPARTREP+6] = "Abort Reception of Uplinked Data";
		labelSST_LDT[SERVICE_SUBTYPE_LDT_UPLINKRECACK] = "Uplink Reception Acknowledgement Report";
		labelSST_LDT[SERVICE_SUBTYPE_LDT_UNSUCRECVPARTSREP] = "Unsuccessfully Received Parts Report";
		labelSST_LDT[SERVICE_SUBTYPE_LDT_RECEPTIONABORTREP] = "Reception Abort Report";
		
		labelST[SERVICE_TYPE_TEST] = "Test service";
		labelSST_Test[SERVICE_SUBTYPE_CONN_PERFORM_TEST] = "Perform Connection Test";
		labelSST_Test[SERVICE_SUBTYPE_CONN_TEST_REPORT] = "Connection Test Report";
	}
}
