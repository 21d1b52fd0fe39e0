package jaldaNor;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;

/**
 * This class helps to modulate
 * simple sinusoid pulse forms
 * and generate sample array for loudspeaker
 */
public class Modulator 
{
    //Modulation Types
    public static final int
        TYPE_AFSK   = 0,
        TYPE_FM     = 1;
    
    //Constants to Calculate With
    private int   
        N,              //Number of Samples per modulated symbol 
        type,           //Modulators Type
        baud;           //BAUDRATE
    /**
     * amplitude 0-100 is scaled so that 100 reaches full scale: 1.27*100 = 127 for 8-bit samples
     * and 327.67*100 = 32767 for 16-bit samples. At 90 an 8-bit peak is 114.
     */
    private double
        f0,             //Frekvencia 0 bit (bit=0)
        f1,             //Frekvencia 1 bit (bit=1)
        amplitude;       //frekvenciak amplitúdó erejét szabályozza (0 - 100)
    
    //The Sample ByteBuffer Used by Line Controller
    private ByteBuffer
        samples;     //BYTEBUFFER
    private ByteArrayOutputStream output;
    private AudioFormat AF;
    
    /**
     * Create AFSK Modulator
     * @param AF Audio Format to Modulate For
     * @param type AFSK / FM Modulator Type
     */
    protected Modulator(AudioFormat AF, int type)
    {
        //ezek a méretek fixek
        //az adás sebessége külön megáállítás szerint deriválódik
        this.type = type;
        this.AF = AF;
        
        output = new ByteArrayOutputStream();
        
        
        //alapértelmezett modulátálási paraméterek
        setAmplitude(90.0);
        // f0 and f1 stay 0 until setFrequency is called.
        setBaudrate(1200);
    }
    
    
    /**
     * Modulate bits to rectangular sample bytes
     * @param csomag Array of Bytes to Modulate
     * @return Rectangular Modulated Sample Bytes
     */
    protected synchronized byte[] modulateRECT(byte[] csomag)
    {
        //bitmaszk byte első (legszignifikánsabb helyén)
        byte maszk = (byte)0x80;
        
        //biten számlálója 
        int i, j, bit, n;
        
        samples = null;
 
        // Holds the samples of all bits, bit k ending at sample bitEnd(k). At 44100 Hz, 1200 baud
        // and 8-bit samples, one input byte gives 294 bytes. Each call makes a fresh buffer, so
        // arrays returned earlier are not overwritten.
        samples = ByteBuffer.allocate
                (bitEnd(csomag.length*8 - 1)*(AF.getSampleSizeInBits()/8));
        
        // ByteBuffer starts big-endian, and little-endian is set only for formats that ask for it.
        // This matters only for 16-bit putShort.
        if (AF.isBigEndian())
            ;
        else
            samples.order(ByteOrder.LITTLE_ENDIAN);
        
        
        //a csomag összes bájtján végig
        for (j = 0; j < csomag.length; j++)
        {
            //byte-onkénti byte számláló a bájthoz
            byte b = csomag[j];
            
            //sorok és bájt bitszámláló
            for (i = 0; i < 8; i++)
            {
                // maszk is -128, so b & maszk is either 0 or a sign-extended -128. & 0xFF turns
                // that into 0 or 128, and >> 7 into 0 or 1.
                bit = (((b & maszk) & 0xFF) >> 7);
                N = bitEnd(j*8 + i) - bitEnd(j*8 + i - 1);
                
                // One byte per sample gives byte output. Any other sample size writes 16-bit
                // shorts.
                if (AF.getSampleSizeInBits()/8 == 1)
                {
                    // With the FM type, f0 and f1 are -1, 0 or 1, so each bit becomes N equal
                    // samples at that level times the amplitude scale.
                    if (bit == 1)
                        for (n = 0; n < N; n++)
                            samples.put((byte)(f1*(1.27*amplitude)));
                    else
                        for (n = 0; n < N; n++)
                            samples.put((byte)(f0*(1.27*amplitude)));
                }
                else
                {
                    if (bit == 1)
                        for (n = 0; n < N; n++)
                            samples.putShort((short)(f1*(327.67*amplitude)));
                    else
                        for (n = 0; n < N; n++)
                            samples.putShort((short)(f0*(327.67*amplitude)));
                }
                
                // Moves the next bit into the top position.
                b <<= 1;
                
                //eltoljuk balra, hogy az mindíg a legmgasbabb helyérték bitet vizsgáljuk
               
            } //8 bit
        }
        
        return samples.array();
    }
    
    
    /**
     * Modulate bits to sinusoidal sample bytes
     * @param csomag Array of Bytes to Modulate
     * @return Sinusoidal Modulated Sample Bytes
     */
    protected synchronized byte[] modulateSIN(byte[] csomag)
    {
        //bitmaszk byte első (legszignifikánsabb helyén)
        byte maszk = (byte)0x80;
        
        //biten számlálója 
        int i, j, bit, n;
        
        // p is never reset between bits or bytes, so the phase runs on across bit boundaries
        // without jumps. It starts at 0 on each call. For example, 1250 Hz at 44100 Hz advances
        // about 0.178 rad per sample.
        double 
            p = 0,                      //modulated sample
            p0 = 2.0 * Math.PI*f0 / AF.getSampleRate(),  //phase for bit = 0
            p1 = 2.0 * Math.PI*f1 / AF.getSampleRate();  //phase for bit = 1
            
        samples = null;
 
        //allocate memory for samples byffer
        samples = ByteBuffer.allocate
                (bitEnd(csomag.length*8 - 1)*(AF.getSampleSizeInBits()/8));
        
        if (AF.isBigEndian())
            ;
        else
            samples.order(ByteOrder.LITTLE_ENDIAN);
        
        
        //a csomag összes bájtján végig
        for (j = 0; j < csomag.length; j++)
        {
            //byte-onkénti byte számláló a bájthoz
            byte b = csomag[j];
            
            //sorok-bájt bitszámláló
            for (i = 0; i < 8; i++)
            {
                bit = (((b & maszk) & 0xFF) >> 7);
                N = bitEnd(j*8 + i) - bitEnd(j*8 + i - 1);
                
                if (AF.getSampleSizeInBits()/8 == 1)
                {
                    if (bit == 1)
                        for (n = 0; n < N; n++)
                        {
                            // The sample is taken before the phase advances, so the first sample
                            // of a call is sin(0) = 0.
                            samples.put((byte)(Math.sin(p)*(1.27*amplitude)));
                            p += p1;
                        }
                    else
                        for (n = 0; n < N; n++)
                        {
                            samples.put((byte)(Math.sin(p)*(1.27*amplitude)));
                            p += p0;
                        }
                }
                else
                {
                    if (bit == 1)
                        for (n = 0; n < N; n++)
                        {
                            samples.putShort((short)
                                    (Math.sin(p)*(327.67*amplitude)));
                            p += p1;
                        }
                    else
                        for (n = 0; n < N; n++)
                        {
                            samples.putShort((short)
                                    (Math.sin(p)*(327.67*amplitude)));
                            p += p0;
                        }
                }
                
                b <<= 1;
                
                //eltoljuk balra, hogy az mindíg a legmgasbabb helyérték bitet vizsgáljuk
               
            } //8 bit
        }
        
        return samples.array();
    }
    
    
    /**
     * Set New Modulator Baudrate
     * @param baud New Baudrate
     */
    protected synchronized void setBaudrate(int baud)
    {
        // baud must be positive.
        this.baud = baud;
    }
    
    
    /**
     * Sample at which bit k of a call ends, so every bit gets its share of the exact rate: at
     * 44100 Hz and 1200 baud, bits of 36 and 37 samples, 36.75 on average.
     * @param k Bit Index (-1 gives 0)
     */
    private int bitEnd(int k)
    {
        return (int)((k + 1) * (double)AF.getSampleRate() / baud);
    }
    
        
    /**
     * Set New Modulator Amplitude
     * @param ampl New Scale (LOUDNESS=0-100)
     */
    protected synchronized void setAmplitude(double ampl)
    {
        amplitude = ampl;
    }
    
    
    /**
     * Set New Frequencies for Modulation
     * Limited to Modulator Type!
     * @param m0 
     * @param m1 
     */
    protected synchronized void setFrequency(double m0, double m1)
    {
        // FM keeps only the sign: 1250 becomes 1, -3 becomes -1, and 0 stays 0.
        switch (type)
        {
            case TYPE_AFSK: f0 = m0; f1 = m1; break;
            case TYPE_FM: f0 = Math.signum(m0); f1 = Math.signum(m1); break;
            default: f0 = m0; f1 = m1; break;
        }       
    }
}
