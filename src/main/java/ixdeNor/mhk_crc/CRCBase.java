package ixdeNor.mhk_crc;

/**
 * ********************************************************************
 *
 * DESCRIPTION : Используется для опеределения контрольной суммы с использованием заданного
 *  многочлена
 *
 *********************************************************************
 */
public class CRCBase {

    /**
     * Always 16. The table build and every shift below depend on it.
     */
    private int WIDTH;
    private int TOPBIT;  // значение старшего бита
    private short initialRemainder;
    private short POLYNOMIAL;
    private short[] crcTable = new short[256];
    private boolean refD;
    private boolean refC;
    private short finalXOR;

    /**
     * ********************************************************************
     *
     * DESCRIPTION: Используется для получения расчетной суммы для данного массива
     * данных с помощью многочлена.
     *
     * @param input - массив байтовых данных (сообщения)
     * @return массив байтовых данных длиной 2
     * <br>*********************************************************************
     */
    public synchronized byte[] Generate(byte[] input) {
        // The result is two bytes, high byte first. An empty input yields the initial value XOR
        // finalXOR.
        byte[] retval = new byte[2];
        // A short such as 0xFFFF sign-extends to -1 here. The & 0xFF and & 0xFFFF masks below keep
        // only the 16 meaningful bits.
        int crc = initialRemainder;
        int data = 0;

        for (byte b : input) {
            if (refD) {
                // Reverses the 8 bits of the byte. For example, 0x01 becomes 0x80. Sign-extension
                // bits end up in the low 24 bits and are shifted out.
                b = (byte) (Integer.reverse(b) >>> 24 & 0xFF);
            }
            // Table index: the byte XOR the top 8 bits of the CRC, always in 0..255.
            data = (b ^ crc >>> (WIDTH - 8)) & 0xFF;
            // Table-driven, MSB-first update that processes one byte per step. The mask drops bits
            // shifted past bit 15.
            crc = (crcTable[data] ^ (crc << (WIDTH - 8))) & 0xFFFF;
        }
        if (refC) {
            // Reverses the 16 result bits. For example, 0x0001 becomes 0x8000. After a 32-bit
            // reverse, they sit in the top half.
            crc = (Integer.reverse(crc) >>> 32 - WIDTH) & 0xffff;
        }
        crc = crc ^ finalXOR;

        retval[0] = (byte) ((crc & 0xFF00) >> 8);
        retval[1] = (byte) (crc & 0xFF);
        return retval;
    }

    /**
     * ********************************************************************
     *
     * DESCRIPTION : Используется для заполнения crcTable таблицу нужными значениями контрольной суммы
     *
     * <br>*********************************************************************
     */
    private void Init() {
        int d;
        for (int i = 0; i < 256; i++) {
            int fcs = 0;
            d = i << (WIDTH - 8);
            for (int k = 0; k < 8; k++) {
                if (((fcs ^ d) & TOPBIT) != 0) {
                    // POLYNOMIAL sign-extends when its top bit is set, as with 0x8005. The mask on
                    // the next lines cuts it back to 16 bits.
                    fcs = (fcs << 1) ^ POLYNOMIAL;
                } else {
                    fcs = fcs << 1;
                }
                d = d << 1;
                fcs = fcs & 0xFFFF;
            }
            crcTable[i] = (short) (fcs & 0xFFFF);
        }
    }

    /**
     * ********************************************************************
     *
     * DESCRIPTION : Это конструктор для экземпляра CRCBase.
     *
     * @param POLYNOMIAL - образующий многочлен
     * @param initialRemainder - начальное значение
     * @param finalXOR - значение для итогового XOR
     * @param refD - отражать ли входные байты
     * @param refC - отражать ли результат
     * <br>*********************************************************************
     */
    public CRCBase(short POLYNOMIAL, short initialRemainder, short finalXOR, boolean refD, boolean refC) {
        this.finalXOR = finalXOR;
        this.refD = refD;
        this.refC = refC;
        this.WIDTH = 16;
        // 0x8000, the bit tested before each shift.
        this.TOPBIT = (1 << (WIDTH - 1)) & 0xFFFF;
        this.initialRemainder = initialRemainder;
        this.POLYNOMIAL = POLYNOMIAL;
        // This must stay last, because the table is built from the fields assigned above.
        this.Init();
    }
}
