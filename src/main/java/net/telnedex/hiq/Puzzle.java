package net.telnedex.hiq;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Puzzle extends Activity implements View.OnTouchListener {
	
	FastRenderView renderView;
	View view;
	/**
	 * The start pattern of the chosen puzzle. It is only read; restart and show_solution copy it
	 * into plnpat.
	 */
	int[] puzpat;
	/**
	 * plnpat is the live board: 0 empty, 1 peg, 2 peg picked up for a move. It always has 33
	 * cells, and the triangle uses only the first 15.
	 */
	int[] plnpat = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	int[] regpat = {1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,0,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1};
	int[] latpat = {0,0,0,0,1,0,0,0,1,1,1,0,0,0,0,0,1,0,0,0,0,0,0,1,0,0,0,0,0,0,0,0,0};
	int[] grkpat = {0,0,0,0,1,0,0,0,0,1,0,0,0,0,1,1,1,1,1,0,0,0,0,1,0,0,0,0,1,0,0,0,0};
	int[] frppat = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,1,0,1,0,0,0,0,1,1,1,0,0,1,1,1,1,1,1};
	int[] pyrpat = {0,0,0,0,1,0,0,0,1,1,1,0,0,0,1,1,1,1,1,0,1,1,1,1,1,1,1,0,0,0,0,0,0};
	int[] sqrpat = {0,1,0,1,1,1,0,1,1,1,1,1,0,1,1,1,0,1,1,1,0,1,1,1,1,1,0,1,1,1,0,1,0};
	int[] lmppat = {0,1,0,1,1,1,0,1,1,1,1,1,0,0,0,0,1,0,0,0,0,0,0,1,0,0,0,1,1,1,1,1,1};
	int[] tripat = {0,1,1,1,1,1,1,1,1,1,1,1,1,1,1};
	
	/**
	 * (from, to) cell pairs of the sequence being replayed.
	 */
	public byte[] solpat;
	public byte[] solreg = { 28,16, 25,23,  32,24,  30,32,  17,29,  32,24,
							  5,17, 12,10,  26,12,   9,11,   12,10,   7, 9,
							  0, 8,  2, 0,  15, 3};
	public byte[] solreg2 = {0, 8,  27,15,  20,22, 6,20,   23,21,  20,22,
							 9, 23,  23,25,  25,11, 11,9,    4,16,  15, 3,
                            17,15,  22, 8,   3,15, 14,16};
	public byte[] solinc ={10, 2, 2, 0, 24,26, 26,12, 12,10, 22,30,
			30,32, 32,24, 8,6, 6,20, 20,22, 0,8,
			18,16, 15,17, 17,5, 5,3, 3,15, 14,16,
			23,25, 9,23, 22,24, 25,23, 28,16};
	public byte[] sollat = {9,11,23,9, 8,10,11,9, 4,16};
	public byte[] solgrk = {17,19,15,17, 4,16,16,18, 28,16,19,17,17,15,14,16};
	public byte[] solfpl = {23,21,30,22, 32,30,15,27, 30,22,21,23,28,16,16,18,29,17,18,16};
	public byte[] sollmp = {32,24,30,22, 23,25,31,23, 22,24,25,23,8,0,10,8,
			0,2,2,10,11,9,8,10,23,9,10,8,7,9,4,16};
	public byte[] solpmd = {17,29,15,27, 20,22,26,24, 29,17,27,15,17,5,5,3,
			15,17,3,15,14,16,16,4,18,16,23,9,4,16};
	public byte[] soltri={3,0, 5,3, 0,5, 6,1, 9,2, 11,4, 13,11,
			10,12, 12,5, 2,9, 14,5, 5,3, 3,0};
	
	/**
	 * The cell of the held peg between the first and second tap.
	 */
	int prev_peg=0;
	int[] undo = new int[100];
	int undo_top=0;
	String puz;
	Puzzle thispuzz=this;
	View.OnTouchListener myListener;
	int selected_puzzle;
	int toggle=0;

	
	int x_corners[] = new int[8];
	int y_corners[] = new int[8];
	int boxpuz_x[] = new int[33];
	int boxpuz_y[] = new int[33];
	
	int x_tricorners[] = new int[3];
	int y_tricorners[] = new int[3];
	
	int tripuz_x[] = new int[15];
	int tripuz_y[] = new int[15];
	
	/**
	 * Parallel tables give the start, landing and jumped cell of each jump. The first 38 entries
	 * hold the smaller index first, and the next 38 hold the same lines reversed.
	 */
	public int[] box_from = {0,0,1,2,3,3,4,5,6,6,7,7,8,8,9,9,10,10,11,
			12,13,14,15,15,16,16,17,17,20,21,22,22,23,23,24,24,27,30,
    		2,8,9,10,5,15,16,17,20,8,21,9,10,22,11,23,12,24,25,26,15, 16, 17, 
    		27, 18, 28, 19, 29, 22, 23, 24, 30, 25, 31, 26, 32, 29, 32};
    public int[] box_to = {2,8,9,10,5,15,16,17,20,8,21,9,10,22,11,23,12,24,25,26,15,
    	16,17,27,18,28,19,29,22,23,24,30,25,31,26,32,29,32,
    	0,0,1,2,3,3,4,5,6,6,7,7,8,8,9,9,10,10,11,
			12,13,14,15,15,16,16,17,17,20,21,22,22,23,23,24,24,27,30};
    public int[] box_over = {1,3,4,5,4,8,9,10,13,7,14,8,9,15,10,
    		16,11,17,18,19,14,15,16,22,17,23,18,24,21,22,23,27,
    		24,28,25,29,28,31, 1,3,4,5,4,8,9,10,13,7,14,8,9,15,10,
			16,11,17,18,19,14,15,16,22,17,23,18,24,21,22,23,27,
			24,28,25,29,28,31 };
	
	/**
	 * Triangle jumps as parallel arrays, each line listed in both directions.
	 */
	int[] tri_frm_jmp ={ 0,0, 1,1, 2,2, 3,3, 3,3, 4,4, 5,5, 5,5,
			6,6, 7,7, 8,8, 9,9, 10,10, 11,11, 12,12, 12,12, 13,13, 14,14};
	int[] tri_to_jmp ={ 3,5, 6,8, 7,9, 0,5, 10,12, 11,13, 0,3, 12,14,
			1,8, 2,9, 1,6, 2,7, 3,12, 4,13, 3,5, 10,14, 4,11, 5,12};
	int[] tri_ovr_jmp ={ 1,2, 3,4, 4,5, 1,4, 6,7, 7,8, 2,4, 8,9,
			3,7, 4,8, 4,7, 5,8, 6,11, 7,12, 7,8, 11,13, 8,12, 9,13};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// requestWindowFeature must come before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		renderView = new FastRenderView(this);
		setContentView(renderView);

		// An unknown name leaves puzpat null, and the copy below then throws.
		puz = getIntent().getExtras().getString("theMsg");
		
		if(puz.equals("regular")) {
			puzpat = regpat;
			selected_puzzle = 1;
		} else if(puz.equals("latin")) {
			puzpat=latpat;
			selected_puzzle = 2;
		} else if(puz.equals("greek")) {
			puzpat=grkpat;
			selected_puzzle = 3;
		} else if(puz.equals("fireplace")) {
			puzpat=frppat;
			selected_puzzle = 4;
		} else if(puz.equals("pyramid")) {
			puzpat=pyrpat;
			selected_puzzle = 5;
		} else if(puz.equals("square")) {
			puzpat=sqrpat;
			selected_puzzle = 6;
		} else if(puz.equals("lamp")) {
			puzpat=lmppat;
			selected_puzzle = 7;
		} else if(puz.equals("triangle")) {
			puzpat=tripat;
			selected_puzzle = 8;
		}
		
		// Copies rather than aliases, so moves never change the start pattern.
		for(int i=0; i<puzpat.length; i++)
			plnpat[i]=puzpat[i];
		
		view= findViewById(android.R.id.content);
		view.setOnTouchListener(this);

	}
 
	public boolean onTouch(View v, MotionEvent evt) {
		
		// Every press goes to doMove with mark 0. A release goes with mark 1 only for the regular
		// puzzle, where releasing on the solution button plays the second sequence.
		if (evt.getActionMasked() == MotionEvent.ACTION_DOWN) {
			renderView.doMove(evt, 0);
		} if (evt.getActionMasked() == MotionEvent.ACTION_UP) {
			if (selected_puzzle == 1)
				renderView.doMove(evt, 1);
		}
		return true;
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        renderView.resume();
    }
 
    @Override
    protected void onPause() {
        super.onPause();
        renderView.pause();
    }

	class FastRenderView extends SurfaceView implements Runnable {
		
		Thread renderThread = null;
		Context theContext;
		
		/**
		 * 1 waits for a peg to pick up, 2 waits for its destination.
		 */
		int state=1;
		
		int scrn_width;
		int scrn_height;
		
		double left_margin;
		double top_margin;
		
		double top = 0.0;
		double left = 0.0;
		double bottom = 450.;
		double right = 450.;
		double ratio;
		double rev_ratio;
		int pitch;
		int puzzle_bottom;
		int inter_margin;
		Rect src = new Rect(); Rect dst = new Rect(); RectF ovl = new RectF();
		
		Bitmap bckgrd;
		Bitmap restartBtn;
		Bitmap restart_b_Btn;
		Bitmap undoBtn;
		Bitmap undo_b_Btn;
		Bitmap solBtn;
		Bitmap sol_b_Btn;
		Bitmap quitBtn;
		Bitmap quit_b_Btn;
		
		int rs_top, rs_left, rs_bottom, rs_right;
		int rs_btn_set=0;
		int un_top, un_left, un_bottom, un_right;
		int un_btn_set=0;
		int sol_top, sol_left, sol_bottom, sol_right;
		int sol_btn_set=0;
		int quit_top, quit_left, quit_bottom, quit_right;
		int quit_btn_set=0;
		
		/**
		 * Plays the solution off the UI thread, one sequence after another. Its thread ends when idle.
		 */
		ThreadPoolExecutor player = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		Future<?> playback;
	
	    /**
	     * Written by the UI thread and read by the render thread.
	     */
	    volatile boolean running = false;
	    SurfaceHolder holder = getHolder();

		public FastRenderView(Context context) {
			super(context);
			theContext = context;

			scrn_width = thispuzz.getWindowManager().getDefaultDisplay().getWidth();
			scrn_height = thispuzz.getWindowManager().getDefaultDisplay().getHeight();
			
			// Integer division, so the margins are whole pixels. A width of 720 gives left_margin
			// 36 and top_margin 72.
			left_margin= scrn_width / 20;
			top_margin= left_margin * 2.0;
			
			// Seven cells plus half a cell on each side fill eight pitches.
			// At width 720, pitch is 90 and x_corners runs 46, 136, … 676.
			pitch = scrn_width / 8; 
			x_corners[0] = (pitch/2)+1;
			y_corners[0] = x_corners[0] + (int) top_margin;
			for(int i=0; i<7; i++) {
				x_corners[i+1] = x_corners[i] + pitch;
				// This equals x_corners[i+1] + top_margin, so rows sit top_margin below the
				// matching columns. At width 720, y_corners runs 118 to 748.
				y_corners[i+1] = x_corners[i] + pitch + (int) top_margin;
			}
			
			puzzle_bottom = y_corners[7];
			
			// The space below the board is split into five bands, and the buttons fill bands 1–2
			// and 3–4. A height of 1280 with puzzle_bottom 748 gives inter_margin 106.
			inter_margin = (scrn_height - puzzle_bottom) / 5;

			// boxpuz_x[] and boxpuz_y[] give the x and y coordinates of the
			//    upper left corner of the board cell at a given index
			
			boxpuz_x[0] = x_corners[2];
			boxpuz_x[1] = x_corners[3];
			boxpuz_x[2] = x_corners[4];
			boxpuz_x[3] = x_corners[2];
			boxpuz_x[4] = x_corners[3];
			boxpuz_x[5] = x_corners[4];
			boxpuz_x[6] = x_corners[0];
			boxpuz_x[7] = x_corners[1];
			boxpuz_x[8] = x_corners[2];
			boxpuz_x[9] = x_corners[3];
			boxpuz_x[10]= x_corners[4];
			boxpuz_x[11]= x_corners[5];
			boxpuz_x[12]= x_corners[6];
			boxpuz_x[13]= x_corners[0];
			boxpuz_x[14]= x_corners[1];
			boxpuz_x[15]= x_corners[2];
			boxpuz_x[16]= x_corners[3];
			boxpuz_x[17]= x_corners[4];
			boxpuz_x[18]= x_corners[5];
			boxpuz_x[19]= x_corners[6];
			boxpuz_x[20]= x_corners[0];
			boxpuz_x[21]= x_corners[1];
			boxpuz_x[22]= x_corners[2];
			boxpuz_x[23]= x_corners[3];
			boxpuz_x[24]= x_corners[4];
			boxpuz_x[25]= x_corners[5];
			boxpuz_x[26]= x_corners[6];
			boxpuz_x[27]= x_corners[2];
			boxpuz_x[28]= x_corners[3];
			boxpuz_x[29]= x_corners[4];
			boxpuz_x[30]= x_corners[2];
			boxpuz_x[31]= x_corners[3];
			boxpuz_x[32]= x_corners[4];
			
			// Rows hold 3, 3, 7, 7, 7, 3 and 3 cells, so index 16 is the centre of the middle row.
			boxpuz_y[0] = y_corners[0];
			boxpuz_y[1] = y_corners[0];
			boxpuz_y[2] = y_corners[0];		
			boxpuz_y[3] = y_corners[1];
			boxpuz_y[4] = y_corners[1];
			boxpuz_y[5] = y_corners[1];		
			boxpuz_y[6] = y_corners[2];
			boxpuz_y[7] = y_corners[2];
			boxpuz_y[8] = y_corners[2];		
			boxpuz_y[9] = y_corners[2];
			boxpuz_y[10]= y_corners[2];
			boxpuz_y[11]= y_corners[2];		
			boxpuz_y[12]= y_corners[2];
			boxpuz_y[13]= y_corners[3];
			boxpuz_y[14]= y_corners[3];		
			boxpuz_y[15]= y_corners[3];
			boxpuz_y[16]= y_corners[3];
			boxpuz_y[17]= y_corners[3];		
			boxpuz_y[18]= y_corners[3];
			boxpuz_y[19]= y_corners[3];
			boxpuz_y[20]= y_corners[4];		
			boxpuz_y[21]= y_corners[4];
			boxpuz_y[22]= y_corners[4];
			boxpuz_y[23]= y_corners[4];		
			boxpuz_y[24]= y_corners[4];
			boxpuz_y[25]= y_corners[4];
			boxpuz_y[26]= y_corners[4];		
			boxpuz_y[27]= y_corners[5];
			boxpuz_y[28]= y_corners[5];
			boxpuz_y[29]= y_corners[5];		
			boxpuz_y[30]= y_corners[6];
			boxpuz_y[31]= y_corners[6];
			boxpuz_y[32]= y_corners[6];
			
			pitch = scrn_width / 8; 
			x_tricorners[0] = scrn_width / 2; y_tricorners[0] = (int) top_margin + 10;
			x_tricorners[1] = (scrn_width / 2)-(pitch*3)-10; y_tricorners[1] = y_tricorners[0] + (pitch*6) + 10;
			x_tricorners[2] = (scrn_width / 2)+(pitch*3); y_tricorners[2] = y_tricorners[0] + (pitch*6) + 10;
			
			// Triangle rows hold 1 to 5 cells, and each row starts half a pitch left of the one
			// above.
			tripuz_x[0] = (scrn_width / 2) - (pitch/2);
			tripuz_x[1] = (scrn_width / 2) - pitch;
			tripuz_x[2] = (scrn_width / 2);
			tripuz_x[3] = (scrn_width / 2) - pitch - (pitch/2);
			tripuz_x[4] = (scrn_width / 2) - (pitch/2);
			tripuz_x[5] = (scrn_width / 2) + (pitch/2);
			tripuz_x[6] = (scrn_width / 2) - pitch - pitch;
			tripuz_x[7] = (scrn_width / 2) - pitch;
			tripuz_x[8] = (scrn_width / 2);
			tripuz_x[9] = (scrn_width / 2) + pitch;
			tripuz_x[10]= (scrn_width / 2) - pitch - pitch - (pitch/2);
			tripuz_x[11]= (scrn_width / 2) - pitch - (pitch/2);
			tripuz_x[12]= (scrn_width / 2) - (pitch/2);
			tripuz_x[13]= (scrn_width / 2) + (pitch/2);
			tripuz_x[14]= (scrn_width / 2) + pitch + (pitch/2);		
			
			tripuz_y[0] = (int) top_margin + pitch;
			tripuz_y[1] = (int) top_margin + pitch*2;
			tripuz_y[2] = (int) top_margin + pitch*2;		
			tripuz_y[3] = (int) top_margin + pitch*3;
			tripuz_y[4] = (int) top_margin + pitch*3;
			tripuz_y[5] = (int) top_margin + pitch*3;		
			tripuz_y[6] = (int) top_margin + pitch*4;
			tripuz_y[7] = (int) top_margin + pitch*4;
			tripuz_y[8] = (int) top_margin + pitch*4;		
			tripuz_y[9] = (int) top_margin + pitch*4;
			tripuz_y[10]= (int) top_margin + pitch*5;
			tripuz_y[11]= (int) top_margin + pitch*5;		
			tripuz_y[12]= (int) top_margin + pitch*5;
			tripuz_y[13]= (int) top_margin + pitch*5;
			tripuz_y[14]= (int) top_margin + pitch*5;
			
			bckgrd = BitmapFactory.decodeResource(getResources(), R.drawable.bgnd1);
			
			// If an asset fails to open, the catch leaves that bitmap and every later one null.
			try {
				
		        AssetManager assetManager = getAssets();
		        InputStream istr;
		        istr = assetManager.open("restart.png");
		        restartBtn = BitmapFactory.decodeStream(istr);
		        istr.close();
		        istr = assetManager.open("restart_b.png");
		        restart_b_Btn = BitmapFactory.decodeStream(istr);
		        istr.close();
		        istr = assetManager.open("undo.png");
		        undoBtn = BitmapFactory.decodeStream(istr);
		        istr.close();
		        istr = assetManager.open("undo_b.png");
		        undo_b_Btn = BitmapFactory.decodeStream(istr);
		        istr.close();
		        istr = assetManager.open("solution.png");
		        solBtn = BitmapFactory.decodeStream(istr);
		        istr.close();
		        istr = assetManager.open("solution_b.png");
		        sol_b_Btn = BitmapFactory.decodeStream(istr);
		        istr.close();
		        istr = assetManager.open("quit.png");
		        quitBtn = BitmapFactory.decodeStream(istr);
		        istr.close();
		        istr = assetManager.open("quit_b.png");
		        quit_b_Btn = BitmapFactory.decodeStream(istr);
		        istr.close();
		        
		      } catch (IOException ie) {
		      }
			
		}

        /**
         * A new thread is made on each resume, since a finished Thread cannot be restarted.
         */
        public void resume() { 
            running = true;
            renderThread = new Thread(this);
            renderThread.start();         
        }      
        public void pause() {                        
            running = false;
            // Waits for the render thread to end before the surface goes away. An interrupt just
            // retries the join.
            while(true) {
                try {
                	renderThread.join();
                    break;
                } catch (InterruptedException e) {
                    // retry
                }
            }

            renderThread = null;
        }
		
		/** RUN */
        public void run() { 
    		while(running) {
    		
    			// Skips frames until the surface exists, since lockCanvas cannot draw before then.
    			if(holder.getSurface().isValid()) {
            
    				Canvas canvas = holder.lockCanvas();
    			
    				drawSurface(canvas);

    				holder.unlockCanvasAndPost(canvas);
    			}
    		}
        }
        
        /** DRAW SURFACE */
        public void drawSurface(Canvas canvas) {
				
    		Paint paint = new Paint();

	        // Takes the 533×800 area of the background bitmap and stretches it over the whole
	        // screen.
	        src.set(0,0,533,800);
	        dst.set(0, 0, scrn_width, scrn_height);
    		canvas.drawBitmap(bckgrd, src, dst, paint);

			/** Draw the square puzzles */
			    		
	    	if(selected_puzzle < 8) {
		    	// Draw background grid

		    	paint.setStrokeWidth(2.0f);
		    	canvas.drawLine(x_corners[2], y_corners[0], x_corners[5], y_corners[0], paint);
		    	canvas.drawLine(x_corners[2], y_corners[1], x_corners[5], y_corners[1], paint);
		    	canvas.drawLine(x_corners[0], y_corners[2], x_corners[7], y_corners[2], paint);
		    	canvas.drawLine(x_corners[0], y_corners[3], x_corners[7], y_corners[3], paint);
		    	canvas.drawLine(x_corners[0], y_corners[4], x_corners[7], y_corners[4], paint);
		    	canvas.drawLine(x_corners[0], y_corners[5], x_corners[7], y_corners[5], paint);
		    	canvas.drawLine(x_corners[2], y_corners[6], x_corners[5], y_corners[6], paint);
		    	canvas.drawLine(x_corners[2], y_corners[7], x_corners[5], y_corners[7], paint);
		    	
		    	canvas.drawLine(x_corners[0], y_corners[2], x_corners[0], y_corners[5], paint);
		    	canvas.drawLine(x_corners[1], y_corners[2], x_corners[1], y_corners[5], paint);	
		    	canvas.drawLine(x_corners[2], y_corners[0], x_corners[2], y_corners[7], paint);
		    	canvas.drawLine(x_corners[3], y_corners[0], x_corners[3], y_corners[7], paint);
		    	canvas.drawLine(x_corners[4], y_corners[0], x_corners[4], y_corners[7], paint);
		    	canvas.drawLine(x_corners[5], y_corners[0], x_corners[5], y_corners[7], paint);
		    	canvas.drawLine(x_corners[6], y_corners[2], x_corners[6], y_corners[5], paint);
		    	canvas.drawLine(x_corners[7], y_corners[2], x_corners[7], y_corners[5], paint);
		    	
		    	// Draw circles on grid if pegs are in place
		    	
		    	for(int x=0; x<33; x++) {
		    		if ( plnpat[x] == 1) {
				    	paint.setColor(0xFF0000FF);
		    			// Pegs are drawn as an 86 px circle inset 2 px in the cell, whatever the
		    			// pitch. Blue marks a peg (1), red the held peg (2).
		    			ovl.left=boxpuz_x[x] + 2; ovl.top=boxpuz_y[x] + 2; ovl.right=boxpuz_x[x] + 88; ovl.bottom=boxpuz_y[x] + 88;
		    			canvas.drawArc(ovl, 0.0f, 360.0f, false, paint);
		    		}
		    		if ( plnpat[x] == 2) {
				    	paint.setColor(0xFFFF0000);
		    			ovl.left=boxpuz_x[x] + 2; ovl.top=boxpuz_y[x] + 2; ovl.right=boxpuz_x[x] + 88; ovl.bottom=boxpuz_y[x] + 88;
		    			canvas.drawArc(ovl, 0.0f, 360.0f, false, paint);
		    		}
		    	}
	    	}

	    	/** Draw the triangle puzzle */
	    	
	    	if(selected_puzzle == 8) {
		    	// Draw background grid

		    	paint.setStrokeWidth(2.0f);
		    	canvas.drawLine(x_tricorners[0], y_tricorners[0], x_tricorners[1], y_tricorners[1], paint);
		    	canvas.drawLine(x_tricorners[1], y_tricorners[1], x_tricorners[2], y_tricorners[2], paint);
		    	canvas.drawLine(x_tricorners[2], y_tricorners[2], x_tricorners[0], y_tricorners[0], paint);
		    	
		    	// Draw circles on grid if pegs are on grid
		    	
		    	for(int x=0; x<15; x++) {
		    		if ( plnpat[x] == 1) {
				    	paint.setColor(0xFF0000FF);
		    			ovl.left=tripuz_x[x] + 2; ovl.top=tripuz_y[x] + 2; ovl.right=tripuz_x[x] + 88; ovl.bottom=tripuz_y[x] + 88;
		    			canvas.drawArc(ovl, 0.0f, 360.0f, false, paint);
		    		} else if ( plnpat[x] == 2) {
				    	paint.setColor(0xFFFF0000);
		    			ovl.left=tripuz_x[x] + 2; ovl.top=tripuz_y[x] + 2; ovl.right=tripuz_x[x] + 88; ovl.bottom=tripuz_y[x] + 88;
		    			canvas.drawArc(ovl, 0.0f, 360.0f, false, paint);
		    		}
		    	}
	    	}

	    	// Draw the buttons
	    	
	    	rs_top = puzzle_bottom+inter_margin; rs_left = (int) (left_margin * 3.0); rs_bottom = puzzle_bottom+(inter_margin*2); rs_right = (int) (left_margin * 9.0);
    		dst.set(rs_left,rs_top, rs_right,rs_bottom);
            // A set flag draws the pressed image for one frame and then clears itself.
            if (rs_btn_set==0) canvas.drawBitmap(restartBtn, null, dst, null);
            else { canvas.drawBitmap(restart_b_Btn, null, dst, null); rs_btn_set=0; }

            un_top = puzzle_bottom+inter_margin; un_left = (int) (scrn_width-left_margin * 9.0); un_bottom = puzzle_bottom+(inter_margin*2); un_right = (int) (scrn_width-left_margin * 3.0);
    		dst.set(un_left,un_top, un_right,un_bottom);
			if (un_btn_set==0) canvas.drawBitmap(undoBtn, null, dst, null);
            else { canvas.drawBitmap(undo_b_Btn, null, dst, null); un_btn_set=0; }
    		
            sol_top = puzzle_bottom+(inter_margin*3); sol_left = (int) (left + left_margin * 3.0); sol_bottom = puzzle_bottom+(inter_margin*4); sol_right = (int) (left + left_margin * 9.0);
    		dst.set(sol_left,sol_top, sol_right,sol_bottom);
			if (sol_btn_set==0) canvas.drawBitmap(solBtn, null, dst, null);
            else { canvas.drawBitmap(sol_b_Btn, null, dst, null); sol_btn_set=0; }
			
            quit_top = puzzle_bottom+(inter_margin*3); quit_left = (int) (scrn_width-left_margin * 9.0); quit_bottom = puzzle_bottom+(inter_margin*4); quit_right = (int) (scrn_width-left_margin * 3.0);
    		dst.set(quit_left,quit_top, quit_right,quit_bottom);
			if (quit_btn_set==0) canvas.drawBitmap(quitBtn, null, dst, null);
            else { canvas.drawBitmap(quit_b_Btn, null, dst, null); quit_btn_set=0; }
        }
        
        /* DO MOVE
    	 *
    	 * This is the main routine.  It will pick up the ontouch event and determine
    	 * what this means in the context of the puzzle.  It will also determine if
    	 * the player has made a valid move and direct the program to make it.
    	 */
    	
    	private boolean doMove(MotionEvent evt, int mark) {
    		
    		// Rounds the touch position to the nearest pixel.
    		int x_pos= (int) (evt.getX()+0.5);
    		int y_pos= (int) (evt.getY()+0.5);

    		
			if(y_pos > sol_top && y_pos < sol_bottom &&
					x_pos > sol_left && x_pos < sol_right ) {
				if (mark == 0) playback = player.submit(new Runnable() {
					public void run() { show_solution(0); } }); // the entire thing
				else if (selected_puzzle == 1) playback = player.submit(new Runnable() {
					public void run() { show_solution(1); } }); // second sequence
				sol_btn_set=1;
				return true;
			} else
			
    		if(evt.getActionMasked() == MotionEvent.ACTION_UP) return true; // Prevents second move

			// While a solution plays, only Quit is taken, so no tap changes its board.
			boolean playing = playback != null && !playback.isDone();
			if(!playing && y_pos > rs_top && y_pos < rs_bottom &&
					x_pos > rs_left && x_pos < rs_right ) {
				// Restart button hit
				for(int i=0; i<puzpat.length; i++)
					plnpat[i]=puzpat[i];
				undo_top=0;
				state=1;
				rs_btn_set=1;
				return true;
        	} else
        		
    		if(!playing && y_pos > un_top && y_pos < un_bottom &&
    				x_pos > un_left && x_pos < un_right ) {
    			// Undo button hit
    			undoMove();
    			un_btn_set=1;
    			return true;
        	} else

    		if(y_pos > quit_top && y_pos < quit_bottom &&
    				x_pos > quit_left && x_pos < quit_right ) {
    			// Quit button hit
    			quit_btn_set=1;
    			thispuzz.finish();
        	}
    		if(playing) return true;
    		
    		// If the puzzle is the square or linear puzzle
    		
    		if(selected_puzzle < 8) {
    		
	    		// Each hit box is a square of the cell pitch from the cell's top-left corner.
	    		for(int x=0; x<33; x++) {
	    	
	        		// Which peg are we talking about?
	    			
	        		if ( (x_pos > boxpuz_x[x]) && (x_pos < (boxpuz_x[x]+pitch)) &&
	        			 (y_pos > boxpuz_y[x]) && (y_pos < (boxpuz_y[x]+pitch)) ) {
	  		        				
	
	        			// Is it the first move or the second move?
	        			
	        			if (state==1) {
	        				// If first move, ask "Is it a valid peg to move"
	        		        				
	        				if ( plnpat[x] == 1 ) {
	        					// The first tap picks up a peg by marking it 2. Taps on empty or
	        					// unused cells are ignored.
	        					prev_peg=x;
	        					plnpat[x]=2;
	        					state=2;
	        				}
	        			} else if ( state == 2 ) {
	        				// If second move, ask "Is it a valid move from the last peg"
	        				movePeg(x, prev_peg, 0);
	        			}
	        		}
	    		}
    		} else {
    		
    		// If the puzzle is the triangle puzzle
    			
	    		for(int x=0; x<15; x++) {
	    			
	        		if ( (x_pos > tripuz_x[x]) && (x_pos < (tripuz_x[x]+pitch)) &&
			       		 (y_pos > tripuz_y[x]) && (y_pos< (tripuz_y[x]+pitch)) ) {
	
	                    // Which peg are we talking about?
	
	                    // Is it the first move or the second move?
	
	        			if (state==1) {
	        				// If first move, ask "Is it a valid peg to move"
	
	        				if ( plnpat[x] == 1 ) {
	        					prev_peg=x;
	        					plnpat[x]=2;
	        					state=2;
	        				}
	        			} else if ( state == 2 ) {
	        				// If second move, ask "Is it a valid move from the last peg"
	        		        moveTriPeg(x, prev_peg, 0);
	        			}
	        		}
	    		}
    		}
	        return true;
    	}

    	/* Show solution 
    	 * 
    	 * Call it with 0 to play the solution from a fresh board. With 1 the
    	 * regular puzzle plays its second move sequence instead.
    	 */
    	
    	private void show_solution(int brk) {
    		int i=0;
    		// With 0 the board and undo stack start fresh. With 1 the board left by the first
    		// sequence is kept.
    		if (brk == 0){ 
				for(i=0; i<puzpat.length; i++){
					plnpat[i]=puzpat[i];
				}
				undo_top=0;
			}
    		if (selected_puzzle >= 1 && selected_puzzle <= 7) {
    			if (selected_puzzle == 1){
    				if (brk == 0) solpat=solreg;
    				else solpat=solreg2;
    			}
    			else if (selected_puzzle == 2) solpat=sollat;
    			else if (selected_puzzle == 3) solpat=solgrk;
    			else if (selected_puzzle == 4) solpat=solfpl;
    			else if (selected_puzzle == 5) solpat=solpmd;
    			else if (selected_puzzle == 6) solpat=solinc;
    			else if (selected_puzzle == 7) solpat=sollmp;
    		    			
    			// solpat holds (from, to) cell pairs, looked up in the jump table in either order.
    			// A pair with no entry is skipped. Each step draws the held peg, makes the move,
    			// draws again, then waits 300 ms.
    			for(int x=0; x<solpat.length; x+=2) {
    				try {
    	    			for(int y=0; y<box_from.length; y++) {
    	    				if (box_from[y]==solpat[x] && box_to[y]==solpat[x+1]) {	
    	    					prev_peg=box_from[y];
    	    		        	// validMove requires the origin to be held, so it is marked 2
    	    		        	// before the move.
    	    		        	plnpat[prev_peg]=2;
    							Canvas canvas = holder.lockCanvas();	    			
    							drawSurface(canvas);	    			
    							holder.unlockCanvasAndPost(canvas);
	    	    				movePeg(box_to[y], box_from[y], 1);
    							canvas = holder.lockCanvas();	    			
    							drawSurface(canvas);	    			
    							holder.unlockCanvasAndPost(canvas);
    	    				}
    	    			}
    					// An exception in a step, including an interrupted sleep, is swallowed and
    					// the next pair is tried.
    					Thread.sleep(300);
    				} catch (Exception e) {}
    			}
    		} else if (selected_puzzle == 8){
    			solpat=soltri;    			

    			for(int x=0; x<solpat.length; x+=2) {
    				try {
    	    			for(int y=0; y<tri_frm_jmp.length; y++) {
    	    				if (tri_frm_jmp[y]==solpat[x] && tri_to_jmp[y]==solpat[x+1]) {
    	    					prev_peg=tri_frm_jmp[y];
    		    	        	plnpat[prev_peg]=2;
    							Canvas canvas = holder.lockCanvas();	    			
    							drawSurface(canvas);	    			
    							holder.unlockCanvasAndPost(canvas);
        	    				moveTriPeg(tri_to_jmp[y], tri_frm_jmp[y], 1);
    							canvas = holder.lockCanvas();	    			
    							drawSurface(canvas);	    			
    							holder.unlockCanvasAndPost(canvas);
    	    				}
    	    			}
    					Thread.sleep(300);
    				} catch (Exception e) {} 
    			}
    		}
    		// After the regular puzzle's first sequence the final board is kept, so the second
    		// sequence, started on release, continues from it. Every other run restores the start
    		// pattern.
    		if (selected_puzzle != 1 || brk != 0) {
		    	for(i=0; i<puzpat.length; i++) {
		    		plnpat[i]=puzpat[i];
		    	}
    			undo_top=0;
    		}
    	}
	    		
    	/* Move peg
    	 * The destination and origin indexes are passed in and the move is made, or not, 
    	 * based on validMove returning the jumped peg or -1. 
    	 * This does not apply to the triangular puzzle.
    	 */
    	
    	private void movePeg(int dest, int from, int isSol) {
    		// from is the origin. Callers pass prev_peg, which is what validMove actually checks.
    		// An invalid move puts the held peg back to 1, and both outcomes return to state 1.
    		int m_peg;
    		
            m_peg = validMove(dest, prev_peg);
            if( m_peg != -1) {

                // Then perform the move, putting 0 in place of the peg being jumped 
                // and of the moved peg, and 1 at the destination
               
                plnpat[m_peg] = 0;
                plnpat[from] = 0;
                plnpat[dest] = 1;
               
                // Store move into undo queue
               
    			undo[undo_top++] = prev_peg;
    			undo[undo_top++] = m_peg;
    			undo[undo_top++] = dest;
               
                state=1;
            
            } else {
            	// Invalid move: put the held peg back
            	
            	plnpat[prev_peg]=1;
            	state=1;
            }
            // Solution playback passes 1, so the result dialog does not open partway through a
            // sequence.
            if (isSol == 0) checkForDone();
    	}
    	
    	/* Move triangular puzzle peg
    	 * The destination and origin indexes are passed in and the move is made, or not, 
    	 * based on validTriMove returning the jumped peg or -1. 
    	 */
    	
    	private void moveTriPeg(int dest, int from, int isSol) {
    		
    		int m_peg = validTriMove(dest, prev_peg);

			if( m_peg != -1) {
				
                // Then perform the move, putting 0 in place of the peg being jumped 
                // and of the moved peg, and 1 at the destination
               
                plnpat[m_peg] = 0;
                plnpat[from] = 0;
                plnpat[dest] = 1;
               
                // Store move into undo queue
               
    			undo[undo_top++] = prev_peg;
    			undo[undo_top++] = m_peg;
    			undo[undo_top++] = dest;
               
                state=1;
            
            } else {
            	// Invalid move: put the held peg back
            	
            	plnpat[prev_peg]=1;
            	state=1;
            }
            if (isSol == 0) checkForDone();
    	}

    	/* Valid Move
    	 * 
    	 * Returns the peg that is jumped (over) if a move is valid;
    	 * otherwise returns -1.
    	 */
    	
    	private int validMove(int dest, int from) {
    		int peg=-1;
    
    		// Jump lines are listed smaller index first in the first 38 entries, so both ends are
    		// sorted to match whichever way the move goes. For example, 8 to 0 becomes from 0, to
    		// 8, over 3.
    		int low = Math.min(dest,from); int high = Math.max(dest,from);
    		
            for(int i=0; i<box_from.length; i++) {
    			if ( box_from[i] == low && box_to[i] == high ) {
    				// A move needs the origin held (2), the target empty and a peg in between.
    				// Callers mark the origin 2 first, and show_solution does the same before each
    				// replayed move.
    				if( plnpat[from]==2 && plnpat[dest]==0 && plnpat[box_over[i]] == 1 ) {  
    					// Move is valid
    					peg = box_over[i]; i=200;
    				}
    			}
            }
    		return peg;
    	}
    	
    	private int validTriMove(int dest, int from) {
    		int peg=-1;
    		
    		int low = Math.min(dest,from); int high = Math.max(dest,from);
    		
            for(int i=0; i<tri_frm_jmp.length; i++) {
    			if ( tri_frm_jmp[i] == low && tri_to_jmp[i] == high ) {
    				if( plnpat[from]==2 && plnpat[dest]==0 && plnpat[tri_ovr_jmp[i]] == 1 ) {  
    					// Move is valid
    					peg = tri_ovr_jmp[i]; i=200;
    				}
    			}
            }
    		return peg;
    	}
    	
    	/* Undo Move
    	 * 
    	 * Check if undo top > 0; if so, then last move is undone;
    	 * otherwise, do nothing.
    	 */
    	
    	private void undoMove() {
    		int dest; int over; int from;
    		
    		// First check for a "move in process" that must be erased
    		
            for(int i=0; i<plnpat.length; i++) {  
            	if (plnpat[i] == 2)
            		plnpat[i]=1;
            }
            state=1;
    		
    		if (undo_top > 0) {
    			// Pops in the reverse of the push order used in movePeg.
    			dest=undo[--undo_top];
    			over=undo[--undo_top];
    			from=undo[--undo_top];
    			
    			if(selected_puzzle < 8) {
	    			plnpat[dest]=0;
	    			plnpat[from]=1;
	    			plnpat[over]=1;
    			} else {
	    			plnpat[dest]=0;
	    			plnpat[from]=1;
	    			plnpat[over]=1;
    			}
    		}
    	}
    	
    	/* checkForDone
    	 * 
    	 * Cycles through the game board to see that there are no more valid
    	 * moves.  If there are none, then count the number of pegs left.
    	 * Based on that number, translate to a phrase that acknowledges the
    	 * fact of the completion of the puzzle. Which will the player get?
    	 */
    	
    	private void checkForDone() {
    		int cnt=0; int x; String msg="";
    		
    		if (selected_puzzle < 8) {
				// Play counts as over only when no jump has a peg at its start, a peg in the middle
				// and an empty landing hole. Each line is listed both ways, so this covers both.
				for(x=0; x<box_from.length; x++) {
					if(plnpat[box_over[x]]==1 &&
						plnpat[box_from[x]]==1 && plnpat[box_to[x]]==0 ) return;
				}
	    		
				for(x=0; x<33; x++) if (plnpat[x]==1) cnt++;
    		} else {
				// Every triangle jump is listed in both directions, so checking the origin, the
				// jumped cell and the landing hole covers each line.
				for(x=0; x<tri_frm_jmp.length; x++) {
					if(plnpat[tri_frm_jmp[x]]==1 && plnpat[tri_ovr_jmp[x]]==1 &&
						plnpat[tri_to_jmp[x]]==0) return;
				}
	    		for(x=0; x<15; x++) if (plnpat[x]==1) cnt++;
	    	}
    		
    		// Index 16 is the centre hole of the cross board. The triangle uses only cells 0–14,
    		// so plnpat[16] stays 0 there and a lone triangle peg gets the second message.
    		if (cnt == 1 && plnpat[16]==1) msg="A PERFECT game.\nYou are a Hi-Q GENIUS!";
    		else if (cnt == 1) msg="A VERY good game.\nYou are a bright one!";
    		else if (cnt == 2) msg="A pretty good game.\nYou are learning the game!";
    		else if (cnt == 3) msg="An okay game.\nYou have a way to go!";
    		else if (cnt == 4) msg="A passable game.\nYou need a bit of practice!";
    		else if (cnt >= 5) msg="Not a good showing.\nHit the restart button!";
    		
    		// Build and show a Dialog.
    		winDialog(msg);
    	}
    	
    	
    	private void winDialog(String blurb) {
			// OK closes both the dialog and the activity.
			final Dialog dialog = new Dialog(theContext);
			dialog.setContentView(R.layout.win);
			dialog.setTitle("Done!");

			TextView text = dialog.findViewById(R.id.text);
			text.setText(blurb);
			ImageView image = dialog.findViewById(R.id.image);
			image.setImageResource(R.drawable.icon_trans );

			Button dialogButton = dialog.findViewById(R.id.dialogButtonOK);
			// if button is clicked, close the custom dialog
			dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					dialog.dismiss();
					thispuzz.finish();
					}
			});

			dialog.show();
    	}
    	
	} // END OF SURFACE VIEW

}
