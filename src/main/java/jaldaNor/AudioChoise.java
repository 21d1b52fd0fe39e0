package jaldaNor;

/**
 ***********************************************************************
 * NAME: AudioChoise<br>
 * <br>
 * DESCRIPTION: Container for display audio options in lists<br>
 * <br><br>
 ***********************************************************************
 */
public class AudioChoise {
    /**
     * Index into AudioSystem.getMixerInfo() at listing time. It is passed back as mixnum to
     * Initialize, and it is only meaningful while the mixer list is unchanged.
     */
    public int id;
    public String Description;
}
