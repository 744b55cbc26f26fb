package org.galsalor.caterpillar.core;

import java.applet.Applet;
import java.applet.AudioClip;
import java.net.URL;

import org.galsalor.tools.logging.Logs;

/**
 *	I am responsible for returning a sound that represents the calling of a train so
 * that folks know something big is going on. This doesn't need to be terribly configurable.
 */
public class AlertUser extends Applet {

	private static AlertUser instance;
	
	/**
	 * Get a lil dinkster of a guy who can make a "toot-toot" sound.
	 */
	public static AlertUser getInstance() {
		if (instance == null) instance = new AlertUser();
		return instance;
	}
	AudioClip onceClip;
	
	private AlertUser()  
	{
		URL url = null;
		try 
		{
			// The clip is looked up in this class's package, so the wav file has to sit beside
			// AlertUser on the classpath.
			url = this.getClass().getResource("train.wav");
			onceClip = newAudioClip(url); 
		} 
		catch (Exception e)
		{
			// The URL is logged only when the lookup found the file; after any failure onceClip
			// stays null and audioAlert beeps instead.
			if (url != null) Logs.info(url.toString());
			Logs.warn(e);
		}
	}
	
	/**
	 * Call for a train; falls back to a system beep if the clip couldn't be loaded.
	 */
	public void audioAlert() 
	{
		if ( onceClip != null) {
			onceClip.play();
		} else  {
			getToolkit().beep();
		}
	}
	/**
	 * Plays a plain system beep instead of the train clip.
	 */
	public void simpleAudioAlert() 
	{
		
		getToolkit().beep();
	}
}
