package ixdeNor.mhk_crc;

/**
 * ********************************************************************
 * NAME: IBM<br>
 * <br>
 * DESCRIPTION: Контрольная сумма с многочленом 0x8005, с отражением входных
 * данных и результата.<br>
 * <br>*********************************************************************
 */
public class CRC16IBM_REF extends CRCBase {

    /**
     * Polynomial 0x8005, initial value 0, no final XOR. Each input byte and the final 16-bit
     * result are bit-reversed.
     */
    public CRC16IBM_REF() {
        super((short) 0x8005, (short) 0x0000, (short) 0x0000, true, true);
    }
}
