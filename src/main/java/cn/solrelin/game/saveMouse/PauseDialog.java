/*
 * Shows the pause menu for either the ladder level (flag 1) or the conveyor level (flag 2). Button
 * taps become message codes sent to the caller's Handler, and the owning activity decides how to
 * restart or continue. Each button carries a tag, and one shared click listener switches on that
 * tag. Only the music toggle acts locally: it flips the SoundPlayer flags and restarts whichever
 * track fits the owning activity's iState.
 */
package cn.solrelin.game.saveMouse;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

/** 游戏暂停对话框 **/
public class PauseDialog extends Dialog {

	/** 当前activity的句柄 */
	private Context context;
	// 将父类Handler的引用传了过来
    private Handler mHandler;

	private GameActivity act;// 梯子关卡Activity
	private Button btnMuButton;// 音乐按钮引用句柄
	
	private GameConveyorActivity gcat;// 传送带关卡Activity
	private int iFage;// 梯子关卡、传送带关卡界面标记 1梯子 2传送带

	public final static int STATE_MOUSE_RUNNING = 3;// 游戏中的状态：奔跑
	public final static int STATE_RUNNING = 5;// 游戏中的状态：进行中
	
	// 按钮反馈码
    final private int TAG_BTN_RESTART = 10003;// 重新开始
    final private int TAG_BTN_MUSIC = 10004;
    final private int TAG_BTN_CONTINUE = 10008;// 继续游戏
    final private int TAG_BTN_HELP = 10001;
    
    /**
     * Casts context to the activity that matches iFage, so the caller must pass a GameActivity for
     * 1 or a GameConveyorActivity for 2, or the cast throws. Any other flag leaves both activity
     * references null.
     */
    public PauseDialog(Context context, int theme, Handler mHandler, int iFage) {
	    super(context, theme);
	    this.context = context;
	    this.mHandler = mHandler;
	    if (iFage == 1) {  
	    	act = (GameActivity) this.context;
	    } else if (iFage == 2) {
	    	gcat = (GameConveyorActivity) this.context;
	    }
	    this.iFage = iFage;
    }

	/**
	 * Leaves mHandler null and iFage at 0, so the back key falls through to the default Dialog
	 * handling.
	 */
	public PauseDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pause);
		
		// Runs after setContentView because findViewById searches the layout set there.
		initView();
	}
	
    private void initView(){
    	Button btn_continue = (Button) findViewById(R.id.btn_continue);// 继续游戏
        btn_continue.setOnClickListener(mClick);
        btn_continue.setTag(TAG_BTN_CONTINUE);
        
        Button btn_restar = (Button) findViewById(R.id.btn_gamerestart);// 重新开始
        btn_restar.setOnClickListener(mClick);
        btn_restar.setTag(TAG_BTN_RESTART);
        
        Button btn_close = (Button) findViewById(R.id.btn_pause_close);// 关闭对话框、继续游戏
        btn_close.setOnClickListener(mClick);
        // The close button reuses the continue tag, so closing and continuing send the same
        // message.
        btn_close.setTag(TAG_BTN_CONTINUE);
        
        btnMuButton = (Button)findViewById(R.id.btn_gamemusic);
        btnMuButton.setOnClickListener(mClick);
        btnMuButton.setTag(TAG_BTN_MUSIC);
        // Starts the button in the icon that matches the current music state.
        if (SoundPlayer.isMusicSt()) {
        	btnMuButton.setBackgroundResource(R.drawable.btn_music_open_bg);
        } else {
        	btnMuButton.setBackgroundResource(R.drawable.btn_music_close_bg);
        }
    }
    
	/** 按键动作事件处理 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		// Only the conveyor level intercepts back: it sends the continue code and returns true to
		// consume the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && iFage == 2) {
			mHandler.sendEmptyMessage(TAG_BTN_CONTINUE);
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
    
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unboxes the Integer tag set in initView.
            int iTag = (Integer) v.getTag();
            switch (iTag) {
                case TAG_BTN_RESTART:
                	mHandler.sendEmptyMessage(TAG_BTN_RESTART);
                    break;
                case TAG_BTN_CONTINUE:
                	mHandler.sendEmptyMessage(TAG_BTN_CONTINUE);
                    break;
                case TAG_BTN_HELP:
                	mHandler.sendEmptyMessage(TAG_BTN_HELP);
                    break;
                case TAG_BTN_MUSIC:
                	// Reads the music flag before it is flipped, so sound and music both end at
                	// the new music state. For example, music on gives sound false, then music
                	// false.
                	SoundPlayer.setSoundSt(!SoundPlayer.isMusicSt());
                	SoundPlayer.setMusicSt(SoundPlayer.isMusicSt()?false:true);
                	if (SoundPlayer.isMusicSt()) {
                		btnMuButton.setBackgroundResource(R.drawable.btn_music_open_bg);
            			if (iFage == 1) {
            				// State 3 plays the running track and state 5 plays the background
            				// track. Any other state plays nothing.
            				if (act.iState == STATE_MOUSE_RUNNING) {
                    			SoundPlayer.startMusicGo();
            				} else if (act.iState == STATE_RUNNING) {
                    			SoundPlayer.startMusicBg();
            				}
            			} else if (iFage == 2) {
            				if (gcat.iState == STATE_MOUSE_RUNNING) {
                    			SoundPlayer.startMusicGo();
            				} else if (gcat.iState == STATE_RUNNING) {
                    			SoundPlayer.startMusicBg();
            				}
            			}
                	} else {
                		btnMuButton.setBackgroundResource(R.drawable.btn_music_close_bg);
            			// Pauses both tracks, whichever one was playing.
            			SoundPlayer.pauseMusicBg();
            			SoundPlayer.pauseMusicGo();
                	}
                    break;
                default:
                    break;
            }
        }
    };

}
