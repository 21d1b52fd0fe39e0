package jaldaNor;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;

/**
 * Receives audio samples on its own thread, demodulates them by the current type and queues the
 * recovered bits. write turns bytes into audio for the output. Both modulators always get the same
 * TX settings.
 */
public class Layer1 {
  //NET    - PhysicalLayer  - Physical Layer!
  
    private AudioFormat AF;             //current audio format
    private AudioInput AI;              //microphone
    private AudioOutput AO;             //loudspeaker
    
    
    private Modulator modulatorAFSK;    //sinusoidal pulse form modulator
    private Modulator modulatorFM;

    private AFSKDemodulator afskDemodulator;
    private FMDemodulator fmDemodulator;

    private DigitalPLL DPLL_AFSK;
    private DigitalPLL DPLL_FM;

    private int type;

    /**
     * Read and written only through the synchronized isRunning and setRunning, so the input thread
     * sees a stop request.
     */
    private boolean 
        running = true;       //running parameter for main input thread
    private Thread  
        inputThread = null;   //main input thread
    private ArrayList<Integer> inputFifo;   //incoming bit fifo
 
    
    //constants
    private static final int 
        SAMPLE_SIZE_IN_BITS = 8,
        CHANNELS = 1;
    private static final boolean
        SIGNED = true,
        BIG_ENDIAN = false;
    
    private static final float   
        SAMPLE_RATE = 44100;
    
    /**
     * Read only when a demodulator or PLL is built, so changing these fields alone does not retune
     * a running receiver.
     */
    private int
        //AFSK / FSK demodulator parameters
        RX_BAUDRATE = 1200,
        RX_Channel = 0;

    private double
        RX_f0 = 1250,
        RX_f1 = 2500;
  
    /**
     * Physical Layer for Data Transmission
     */
    public Layer1() 
    {   
        //main incoming fifo
        inputFifo = new ArrayList<>();
        
        //Create Audio Format Object
        AF = new AudioFormat
        (
            SAMPLE_RATE,           //sample rate
            SAMPLE_SIZE_IN_BITS,   //8 bits per sample 
            CHANNELS,                //1 channel (mono)
            SIGNED,               //signed samples
            BIG_ENDIAN              //big endian?
        );
            
        //Microphone
        AI = new AudioInput();
        
        //Loudspeaker
        AO = new AudioOutput();
        
        
        //Create Audio Modulator
        modulatorAFSK = new Modulator(AF, Modulator.TYPE_AFSK);
        modulatorFM = new Modulator(AF, Modulator.TYPE_FM);
        
        //current type of modulation 
        setType(Modulator.TYPE_AFSK);

        //initialize outgoing modulation parameters
        setTXAmplitude(90);
        // Runs after both modulators exist, so each setter reaches both of them.
        setTXBaudrate(1200);
        setTXtFrequency(1250, 2500);
        
        
        //Create Digital Demodulator
        afskDemodulator = new AFSKDemodulator(AF, true, RX_BAUDRATE, RX_f0, RX_f1);
        // The FM demodulator gets -1 and 1 as its two levels, the signs the FM modulator sends.
        fmDemodulator = new FMDemodulator(AF, true, RX_BAUDRATE, -1, 1);
        
        //Create DigitalPLLs
        DPLL_AFSK = new DigitalPLL(AF, RX_BAUDRATE);
        DPLL_FM = new DigitalPLL(AF, RX_BAUDRATE);
        
        //Activate Receiving
        Receiving();
    }

    
   /**
    * Dualtone Switched Incoming Frequencies to Incoming Data Stream!
    */
    private void Receiving()
    {
    // Each sample goes through the demodulator and then its PLL. A bit is queued only on samples
    // where the PLL returns true.
    Runnable runner = new Runnable()
    { 
        @Override
        public void run() 
        {
        int[] values;   //incoming buffer

            //incoming data demodulation & machine
            while (isRunning())
            {
                //get data buffer from microphone
                values = AI.getBuffer();

                if (values != null)
                {
                    for (int i = 0; i < values.length; i++)
                    {
                        // The type is read per sample, so setType takes effect inside the current
                        // buffer.
                        switch(getType())
                        {
                            case Modulator.TYPE_AFSK:
                                {
                                    double o = afskDemodulator.demodulate(values[i]);

                                    if (DPLL_AFSK.pll(o))
                                    {
                                        // Maps the sign of the demodulator output to a bit:
                                        // negative gives 0 and positive gives 1. Exactly 0 gives
                                        // (0+1)/2 = 0.5, which the cast turns into 0.
                                        addBit((int)((Math.signum(o)+1)/2));
                                    }
                                }
                                break;

                            case Modulator.TYPE_FM:
                                {
                                    double o = fmDemodulator.demodulate(values[i]);

                                    if (DPLL_FM.pll(o))
                                    {
                                        addBit((int)((Math.signum(o)+1)/2));
                                    }
                                }
                                break;

                                default:
                                    System.out.println("Receiving mode error!");
                                    break;
                            }
                        }

                        values = null;
                    }
                    
                    try 
                    {
                        // Polls every 10 ms, also when no buffer arrived. An interrupt is only
                        // logged, so only the running flag ends the loop.
                        Thread.sleep(10);
                    } 
                    catch (InterruptedException ex) 
                    {
                        Logger.getLogger(Layer1.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } 
            }
        };
        
        // Every call starts a new thread, so the previous one must have left its loop first.
        inputThread = new Thread(runner);
        inputThread.setName("Layer-1 Input");
        inputThread.start();
    }
    
    
    /**
     * Dualtone Outgoing Digital Frequencies through Loudspeaker
     * @param input 
     */
    public synchronized void write(byte[] input)
    {
        // Null input sends nothing. An unknown type only prints a message.
        if (input != null)
        switch(getType())
        {
            case Modulator.TYPE_AFSK:
                {
                    //Begin building dualtong soundbuffer for loudspeaker
                    byte[] modulate = modulatorAFSK.modulateSIN(input);

                    //Add modulated datastream to outgoing loudspeaker fifo
                    AO.Add(modulate);
                }
                break;

            case Modulator.TYPE_FM:
                {
                    //Add modulated datastream to outgoing loudspeaker fifo
                    AO.Add(modulatorFM.modulateRECT(input));
                }
                break;

                default: System.out.println("No such modulator type!");
                break;
                
        }
    }
    
    
    /**
     * Open Microphone & Loudspeaker with given incoming parameters
     * @param ai input channel
     * @param ao output channel
     * @param rxBaud AFSK baudrate
     * @param rxF0 AFSK f0 frequency (low sound for filter)
     * @param rxF1  AFSK f1 frequency (heigh sound for filter)
     */
    public synchronized void open(int ai, int ao, int rxBaud, double rxF0, double rxF1)
    { 
        //current input channel
        RX_Channel = ai;
        
        AI.Initialize(AF, ai);      //microphone
        AO.Initialize(AF, ao);      //loudspeaker
        
        //AFSK Filter
        RX_BAUDRATE = rxBaud;
        RX_f0 = rxF0;
        RX_f1 = rxF1;
        afskDemodulator = new AFSKDemodulator(AF, true, RX_BAUDRATE, RX_f0, RX_f1);
        fmDemodulator = new FMDemodulator(AF, true, RX_BAUDRATE, -1, 1);
        
        //DPLLs
        DPLL_AFSK = new DigitalPLL(AF, RX_BAUDRATE);
        DPLL_FM = new DigitalPLL(AF, RX_BAUDRATE);
    }
    
    
    /**
     * Close Microphone and Loudspeaker
     */
    public synchronized void close()
    {
        AI.Close();             //microphone
        AO.Close();             //loudspeaker
        // The flag stays false, so the input thread ends and is not restarted. join waits at most
        // 1 s.
        setRunning(false);      //join receiving thread
        
        try 
        {
            inputThread.join(1000);
        } 
        catch (InterruptedException ex) 
        {
            Logger.getLogger(Layer1.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    
    /**
     * Add Incoming bit to incoming bitstream
     * @param b 
     */
    public synchronized void addBit(int b)
    {
        inputFifo.add(b);
    }

    
    /**
     * Get current incoming bit
     * @return 
     */
    public synchronized int getBit()
    {
        // Throws IndexOutOfBoundsException when the FIFO is empty, so check getFIFOSize first.
        // Bits come out in arrival order.
        return inputFifo.remove(0);
    }

    
    /**
     * Input Bit FIFO Size (Byte/Packet = 8 bits of data)
     * @return 
     */
    public synchronized int getFIFOSize()
    {
        return inputFifo.size();
    }
    

    /**
     * New Incoming Frequencies for Demodulator Input Filter
     * @param f0 f0 frequency (space for FSK)
     * @param f1 f1 frequency (mark for FSK)
     */
    public void setRXtFrequency(double f0, double f1)
    {
        // Order matters: stop the input and its thread, rebuild the AFSK demodulator and PLL with
        // the new values, then reopen the channel chosen in open and restart receiving. The FM
        // demodulator and its PLL are kept.
        // No lock is held, so the input thread can take it to see the stop request and end.
        RX_f0 = f0;
        RX_f1 = f1;

        AI.Close();
        
        setRunning(false);
        
        try 
        {
            // Waits at most 1 s. Rebuilding goes on even if the thread has not ended by then.
            inputThread.join(1000);
        } 
        catch (InterruptedException ex) 
        {
            Logger.getLogger(Layer1.class.getName()).log(Level.SEVERE, null, ex);
        }

        afskDemodulator = new AFSKDemodulator(AF, true, RX_BAUDRATE, RX_f0, RX_f1);
        DPLL_AFSK = new DigitalPLL(AF, RX_BAUDRATE);
        
        AI.Initialize(AF, RX_Channel);
        setRunning(true);
        Receiving();
    }

    
    /**
     * New Baudrate Frequency for Demodulator Input Filter
     * @param baud
     */
    public void setRXBaudrate(int baud)
    {
        // Same restart sequence as setRXtFrequency. Both demodulators and both PLLs get the new
        // baud rate.
        RX_BAUDRATE = baud;
        
        AI.Close();
        
        setRunning(false);
        
        try 
        {
            inputThread.join(1000);
        } 
        catch (InterruptedException ex) 
        {
            Logger.getLogger(Layer1.class.getName()).log(Level.SEVERE, null, ex);
        }

        afskDemodulator = new AFSKDemodulator(AF, true, RX_BAUDRATE, RX_f0, RX_f1);
        DPLL_AFSK = new DigitalPLL(AF, RX_BAUDRATE);
        fmDemodulator = new FMDemodulator(AF, true, RX_BAUDRATE, -1, 1);
        DPLL_FM = new DigitalPLL(AF, RX_BAUDRATE);
        
        AI.Initialize(AF, RX_Channel);
        setRunning(true);
        Receiving();
    }
    
 
    /**
     * New Outgoing Frequencies for Modulator
     * @param f0 
     * @param f1 
     */
    public void setTXtFrequency(double f0, double f1)
    {
        // The FM modulator keeps only the sign of each frequency.
        modulatorAFSK.setFrequency(f0, f1);
        modulatorFM.setFrequency(f0, f1);
    }
    
    
    /**
     * New Outgoing Baudrate for Modulator
     * @param baud 
     */
    public void setTXBaudrate(int baud)
    {
        modulatorAFSK.setBaudrate(baud);
        modulatorFM.setBaudrate(baud);
    }

    
    /**
     * Set New Outgoing Amplitude Scale for Modulator 0-100
     * @param ampl 
     */
    public void setTXAmplitude(int ampl)
    {
        // Takes 0-100, and both modulators scale it so that 100 reaches full sample range.
        modulatorAFSK.setAmplitude(ampl);
        modulatorFM.setAmplitude(ampl);
    }

    
    /**
     * Audio format of the sound lines: 44100 Hz, 8 bit, mono, signed, little-endian
     * @return 
     */
    public AudioFormat getAudioFormat()
    {
        return AF;
    }

    
    public int getType() 
    {
        return type;
    }

    
    public synchronized void setType(int type) 
    {
        this.type = type;
    }
    
    
    private synchronized boolean isRunning()
    {
        return running;
    }
    
    
    private synchronized void setRunning(boolean running)
    {
        this.running = running;
    }
}
