package net.telnedex.hiq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/** 
 * This class displays Help details 
 * @see HiQ  
 */
public class Help extends Activity {
	
	@Override
	public void onCreate(Bundle icicle) {
		
		super.onCreate(icicle);
		// Mask equals flag, so other window flags are left unchanged.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.help);
		
	}
	
	/** 
	 * This method is called when 'Done' button
	 * is clicked on the Help page. 
	 */
	public void helpDoneBtn(View button) {
		try
		{
		    // If this name lookup fails, HiQ is not opened and the error is only printed.
		    Class.forName("net.telnedex.hiq.Help");
			startActivity(new Intent(this, HiQ.class));			
		}
		catch (ClassNotFoundException e)
		{
		    e.printStackTrace();
		}		
	}

}
