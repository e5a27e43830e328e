/*
 * Shows the about layout full screen and, when its Done button is pressed, starts the main HiQ
 * screen as a new activity.
 */
package net.telnedex.hiq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

public class About extends Activity {
	 
	@Override
	public void onCreate(Bundle icicle) {
		
		super.onCreate(icicle);
		// Hides the status bar so the about page fills the whole screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.about);
		
	}
	
	/** 
	 * This method is called when 'Done' button
	 * is clicked on the About page. 
	 */
	public void aboutDoneBtn(View button) {
		try
		{
		    // If this lookup throws, HiQ is not started and only the stack trace is printed.
		    Class.forName("net.telnedex.hiq.Help");
			startActivity(new Intent(this, HiQ.class));			
		}
		catch (ClassNotFoundException e)
		{
		    e.printStackTrace();
		}		
	}

}
