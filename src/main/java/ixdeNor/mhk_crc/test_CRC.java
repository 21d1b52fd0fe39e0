/*
 * Builds a packet from a 28-byte zeroed data field and fixed header constants, runs CRC16IBM over
 * the whole packet and prints both checksum bytes in hex.
 */
package ixdeNor.mhk_crc;

import talsaZo.Const;
import talsaZo.Generator;

public class test_CRC {

    /**
     * @param args the command line arguments
     */
	public static void main(String[] args) {
		CRC16IBM CRC = new CRC16IBM();
		byte[] dataField = new byte[28];
		for (int i = 0; i < 28; i++)
		    dataField[i] = 0;
		byte[] val = Generator.generateTC(Const.APID_OBC, Const.SF_STANDALONE_PACKET, 0, false, false,
				Const.SERVICE_TYPE_TEST, Const.SERVICE_SUBTYPE_CONN_TEST_REPORT, dataField);
		byte[] retval = CRC.Generate(val);
		// Masking with 0xff stops a negative byte from printing as a sign-extended ffffffxx value.
		System.out.print("Output: " + Integer.toHexString(retval[0] & 0xff) + " ");
        System.out.println(Integer.toHexString(retval[1] & 0xff));	
    }
    
}
