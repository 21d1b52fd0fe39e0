package ixdeNor.mhk_crc;

/**
 * ********************************************************************
 * NAME: CCITT<br>
 * <br>
 * DESCRIPTION: Контрольная сумма с многочленом 0x1021, начальное значение
 * 0xFFFF
 * <br>*********************************************************************
 */
public class CRC16CCITT extends CRCBase {

    /**
     * Polynomial 0x1021, initial value 0xFFFF, no final XOR, and no reflection. Only the low 16
     * bits of the initial value are used.
     */
    public CRC16CCITT() {
        super((short) 0x1021, (short) 0xFFFF, (short) 0x0000, false, false);
    }
}
