package jaldaNor;

import java.util.ArrayList;

/**
 * Matched filter: an FIR whose coefficients are one symbol of the chosen waveform. It is built
 * once, in the constructor.
 */
public class MFIRFilter 
{
    //Supported WaveFormTypes
    public static final int
        WAVEFORM_RECT_HIGH  =  0,
        WAVEFORM_RECT_LOW   =  1,
        WAVEFORM_SIN        =  2,
        WAVEFORM_COS        =  3;
            
    private int
        N,          //Number of Samples
        waveForm;   //Type of Waveform to create
    private float   
        fs;         //Sample Rate
    private ArrayList<Double>
        Samples = new ArrayList<>();        //Filter Coefficients

	private FIRFilter FIR;

    /**
     * Matched to WaveForm (Set to zero outside of FIR Object!)
     * @param Baudrate
     * @param fs 
     * @param waveForm 
     */
    public MFIRFilter(int Baudrate, float fs, double f, int waveForm)
    {
        this.fs = fs;
        this.waveForm = waveForm;
        // Taps per symbol, truncated: 44100 / 1200 = 36.75 gives 36.
        this.N = (int)(this.fs / Baudrate);

        generateSamples(f);
        
        FIR = new FIRFilter(genCoeff());
    }

    
    /**
     * Filter Input 
     * @param in Input Value
     * @return Filtered Value
     */
    public double Filter(double in)
    {
        return FIR.Filter(in);
    }
    

    /**
     * FIR Coefficients
     * @return FIR Filter Coefficients
     */
    private double[] genCoeff()
    {
    double[] retval = new double[Samples.size()];
    
	for (int i = 0; i < retval.length; i++)
                retval[i] = Samples.get(i);
        
        return retval;
    }
    
           
    /**
     * 1 Baudrate durationd WaveForm
     * @param f
     */
    private void generateSamples(double f)
    {
        // Each sample is inserted at index 0, so the coefficients are the waveform reversed in
        // time, as a matched filter needs.
        Samples.clear();

        switch (waveForm)
        {
            case WAVEFORM_RECT_HIGH:
                for (int j = 0; j < N; j++)
                    Samples.add(0,1.0);
                
                break;
                
                
            case WAVEFORM_RECT_LOW:
                for (int j = 0; j < N; j++)
                    Samples.add(0,-1.0);
                
                break;
                
                
            case WAVEFORM_SIN:
                for (int j = 0; j < N; j++)
                {
                    // Phase step is 2*pi*f/fs per sample, starting at 0 for j = 0.
                    Samples.add(0,
                            Math.sin(2*Math.PI*f/fs*j));
                }
                break;
                
                
            case WAVEFORM_COS:
                for (int j = 0; j < N; j++)
                {
                    Samples.add(0,
                            Math.cos(2*Math.PI*f/fs*j));
                }
                break;
                
            // An unknown waveform leaves no coefficients, so the FIR gets an empty array.
            default: 
                System.out.println("No such waveform in matched filter!");
                break; 
        }
    }
}
