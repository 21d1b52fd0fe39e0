/*
 * Prints 584 sine samples, one per line: eight symbols of 73 samples each, alternating 2000 Hz on
 * even symbols and 750 Hz on odd ones.
 */
package jaldaNor;

public class testMod 
{
    public static void mod()
    {
        int baud = 600;
        float fs = 44100;
        // 44100 / 600 = 73.5, truncated to 73.
        int N = (int)(fs / baud);
        
        double 
            f0 = 750,
            f1 = 2000,
            p = 0,
            p0 = 2.0 * Math.PI * f0 / fs,
            p1 = 2.0 * Math.PI * f1 / fs;
        
        for (int i = 0; i < 8; i++)
            for (int j = 0; j < N; j++)
            {
                // The phase keeps running across symbols, so the tone changes without a jump.
                if (i % 2 == 0)
                    p += p1;
                else
                    p += p0;
                
                double o = Math.sin(p);
                
                System.out.println(o);
            }
    }

}
