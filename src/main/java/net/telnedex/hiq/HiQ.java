package net.telnedex.hiq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;

/**
 * This class provides the main display screen for 
 * the HiQ application.
 *
 */
public class HiQ extends Activity {
	
	/**
	 * Required method to display the Layout
	 */
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);    
        setContentView(R.layout.main);
        
    }
	
	/**
	 * This method puts the Help and About menu items on the GUI.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);

		// Each item carries its own Intent, so choosing it opens Help or About without an
		// item-selection handler.
		menu.add("Help")
		.setIcon(android.R.drawable.ic_menu_help)
    	.setIntent(new Intent(this, Help.class));
	    
		menu.add("About")
	    .setIcon(android.R.drawable.ic_menu_info_details)
    	.setIntent(new Intent(this, About.class));
		// Returning true lets the menu be shown.
		return true;
	}
	
	/**
	 * This method determines which button is pressed 
	 * by using Java's 'switch' statement. 
	 */
	public void puzzleBtn(View button) {	
		// A view whose id matches no case sends an empty board name.
		String theBoardToPlay = "";
		switch (button.getId()) {

			// Board names match the button id names.
			case R.id.regular: 
			{
		      theBoardToPlay = "regular";	
		      break;
			}
			case R.id.square: {
		      theBoardToPlay = "square";	
		      break;
			}
			case R.id.latin: {
		      theBoardToPlay = "latin";	
		      break;
			}
			case R.id.greek: {
		      theBoardToPlay = "greek";	
		      break;
			}
			case R.id.fireplace: {
		      theBoardToPlay = "fireplace";	
		      break;
			}
			
			case R.id.lamp: {
		      theBoardToPlay = "lamp";	
		      break;
			}
			case R.id.pyramid: {
		      theBoardToPlay = "pyramid";	
		      break;
			}
			case R.id.triangle: {
		      theBoardToPlay = "triangle";	
		      break;
			}
		}
			
	      try
			{
			    // If this lookup fails, Puzzle is not started and only the stack trace prints.
			    Class.forName("net.telnedex.hiq.HiQ");
		    	Intent shownewpage =  new Intent(this, Puzzle.class);
		    	//pass the chosen board to the puzzle page
		    	shownewpage.putExtra("theMsg", theBoardToPlay);			    		    	
				startActivity(shownewpage);			
			}
			catch (ClassNotFoundException e)
			{
			    e.printStackTrace();
			}				
		}
	}
