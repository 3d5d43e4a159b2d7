/*
 * Shows a level-select screen: once the layout has a size, a delayed handler message builds 120
 * numbered buttons in a zigzag up a scroll view. Buttons are unlocked up to the highest level
 * saved in default shared preferences under max_reader_index. Tapping an unlocked button opens
 * MainActivity with that level in the selected extra, and pressing back opens it with 0. The
 * current level sits in a larger frame whose background the same handler cycles every 200 ms until
 * finish removes the pending message.
 */
package app.telrilin.fkcaimi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;

import app.telrilin.fkcaimi.common.Logs;

import com.umeng.analytics.MobclickAgent;

public class ControlActivity extends Activity{
	private RelativeLayout mControlLayout = null;
	private ScrollView mControlScroll = null;
	private static final int MSG_INIT = 0;
	private static final int MSG_DH = 1;
	/**
	 * Width that the pixel offsets below were laid out for; ratio scales them to the real layout
	 * width.
	 */
	private static final int DESIGN_WIDTH = 640;
	private static final int DESIGN_HEIGHT = 3655;
	/**
	 * Highest unlocked level, 1-based. Buttons whose index is at most this value are clickable,
	 * and an index equal to it is framed.
	 */
	private int mReadIndex = 1;
	private RelativeLayout mDHLayout = null;
	private int mDHLayoutTop = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		// Must come before setContentView, because Android throws if a window feature is requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);
        
        mControlLayout = (RelativeLayout) findViewById(R.id.control_layout);
        mControlScroll = (ScrollView) findViewById(R.id.control_scroll);
        
        mReadIndex = PreferenceManager.getDefaultSharedPreferences(this).getInt("max_reader_index", 1);

        // Defers building so the first layout pass can run first; getWidth and getHeight, read in
        // MSG_INIT, return 0 before that pass.
        handler.sendEmptyMessageDelayed(MSG_INIT, 100);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Re-reads the highest unlocked level when the activity is brought back with a new intent.
		mReadIndex = PreferenceManager.getDefaultSharedPreferences(this).getInt("max_reader_index", 1);
	}
	
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back reopens MainActivity with selected 0 and still passes the key on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	Intent intent = new Intent();
			intent.putExtra("selected", 0);
			intent.setClass(ControlActivity.this, MainActivity.class);
			ControlActivity.this.startActivity(intent);
			overridePendingTransition(R.anim.out_to_left, R.anim.in_from_right);
        }
        
        return super.onKeyDown(keyCode, event);    
    }  
	
	@Override
	public void finish() {
		// Stops the self-reposting MSG_DH loop, which would otherwise keep posting every 200 ms
		// after the activity closes.
		handler.removeMessages(MSG_DH);
		super.finish();
	}
	
	/**
	 * Animation frame number, 1 to 4. Case 4 sets it to 0 so that the increment that follows
	 * brings it back to 1.
	 */
	private int dhIndex = 1;
	private Handler handler = new Handler(){
		@SuppressWarnings("deprecation")
		@Override
		public void dispatchMessage(Message msg)
		{
			super.dispatchMessage(msg);
		
			switch(msg.what)
			{
				case MSG_INIT:
				{
					
					Logs.i("QITF", "mControlLayout的宽度高度：" + mControlLayout.getWidth() + "x" + mControlLayout.getHeight());
					Logs.i("QITF", "mControlScroll的宽度高度：" + mControlScroll.getWidth() + "x" + mControlScroll.getHeight());
					
					int controlHeight = mControlLayout.getHeight();
					int controlWidth = mControlLayout.getWidth();
					// With a 1080 px wide layout, button_w = 135 and ratio = 1.6875. bottom_margin
					// = (220 + 67) * 1.6875 = 484 after the compound assignment truncates to int,
					// and row i rises by (int)(i * 243) px.
					int button_w = controlWidth / 8;
					int button_h = button_w;
					
					double ratio = mControlLayout.getWidth() / (double)DESIGN_WIDTH; 
					
					int bottom_margin = 220 + button_w / 2;
					
					bottom_margin *= ratio;
					
					// Clears earlier children so that the buttons are not added twice if MSG_INIT
					// runs again.
					mControlLayout.removeAllViews();
					
					// 24 rows of 5 buttons, laid out from the bottom up in a zigzag
					for (int i = 0; i < 24; i++) {
						for(int j = 0; j < 5; j++){ 
						
							// Levels are numbered 1 to 120, five per row: row 0 holds 1-5 and row
							// 1 holds 6-10.
							final int index = j + 1 + 5 * i;
							LayoutInflater inflater = LayoutInflater.from(ControlActivity.this);
							Button button = (Button) inflater.inflate(R.layout.control_button, null);
							button.setText(index + "");
							button.setWidth(button_w);
							button.setHeight(button_h);
							
							// Buttons above the saved level get no listener, so tapping them does
							// nothing.
							if (index <= mReadIndex) {
								button.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View view) {
										Intent intent = new Intent();
										intent.putExtra("selected", index);
										intent.setClass(ControlActivity.this, MainActivity.class);
										ControlActivity.this.startActivity(intent);
										overridePendingTransition(R.anim.out_to_left, R.anim.in_from_right);
									}
								});
							}
							
							LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
							params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							// Row 0 sits bottom_margin above the layout bottom, and each higher
							// row gets a smaller top margin.
							params.topMargin = controlHeight - ((int) (i * (144 * ratio)) + bottom_margin);
							
							// Even rows step leftward as j grows, and odd rows mirror them from
							// the left edge. At width 1080, j = 0 gives right margins of 54 and
							// 865.
							if(i % 2 == 0){
								params.rightMargin = j*(button_w / 2 + button_w) + button_w / 2 - (int) (8 * ratio);
							}else{
								params.rightMargin = controlWidth - button_w - (j*(button_w / 2 + button_w) + button_w / 2) - (int) (8 * ratio);
							}
							
							
							if (index < mReadIndex) {
								button.setBackgroundResource(R.drawable.control_btn_old);
								mControlLayout.addView(button,params);
							}else if (index == mReadIndex) {
								// the current level gets an animated frame three buttons wide
								button.setBackgroundResource(R.drawable.control_btn_now);
								// Moves the frame up and right by one button and makes it three
								// buttons square, so the centred button stays where it would have
								// been.
								params.topMargin -= button_w;
								mDHLayoutTop = params.topMargin;
								params.rightMargin -= button_w;
								params.width = button_w * 3;
								params.height = button_w * 3;
								// When the frame overhangs the left edge, the negative overflow is
								// stored as leftMargin.
								if (controlWidth - (params.width + params.rightMargin) < 0) {
									params.leftMargin = controlWidth - (params.width + params.rightMargin);
								}
								mDHLayout = new RelativeLayout(ControlActivity.this);
								
								mDHLayout.setBackgroundResource(R.drawable.control_btn_now_dh4);
								
								LayoutParams btnParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
								btnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
								
								mDHLayout.addView(button, btnParams);
								
								mControlLayout.addView(mDHLayout, params);
							}else {
								mControlLayout.addView(button, params);
							}
						}
					}
					
					handler.sendEmptyMessageAtTime(MSG_DH, 200);
					if (mDHLayout != null) {
						// Scrolls so that the framed level is visible. With no framed level, for
						// example when the saved index is above 120, it scrolls to the bottom.
						mControlScroll.scrollTo(0, mDHLayoutTop - bottom_margin);
					}else {
						mControlScroll.scrollTo(0, mControlLayout.getHeight());
					}
					
					break;
				}
				case MSG_DH:
				{	
					// cycle the frame backgrounds of the current level
					if (mDHLayout != null) {
						switch(dhIndex){
						case 1:
							mDHLayout.setBackgroundResource(R.drawable.control_btn_now_dh1);
							break;
						case 2:
							mDHLayout.setBackgroundResource(R.drawable.control_btn_now_dh2);
							break;
						case 3:
							mDHLayout.setBackgroundResource(R.drawable.control_btn_now_dh3);
							break;
						case 4:
							mDHLayout.setBackgroundResource(R.drawable.control_btn_now_dh4);
							dhIndex = 0;
							break;
						}
					}
					// Runs even when there is no frame and reposts itself, so the loop continues
					// until finish removes MSG_DH.
					dhIndex ++;
					handler.sendEmptyMessageDelayed(MSG_DH, 200);
					break;
				}
			}
		}
	};

}
