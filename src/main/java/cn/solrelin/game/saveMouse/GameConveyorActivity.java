/*
 * Runs one level of a pipe-laying game on a 5-by-8 grid, with a conveyor belt of pieces along the
 * bottom edge, built from map strings named level_4_<level>. A background thread asks mHandler for
 * a new belt piece every 2.6 s, and mRunnable slides belt pieces left every 5 ms. A one-second
 * Timer drains the time score, the blood bar and the eating cooldown; these background paths
 * change views only through messages to mHandler. onTouch lets the player drag a belt piece into
 * an empty grid cell or onto img_jiqi, and tap grid pieces to rotate or remove them; ivStart calls
 * mouseGo, and the MSG_SUCCESS or MSG_OVER case then scores the level and opens
 * DialogResultConveyor. The flags bmThreadpause, bIsPause, bBlood, isBar and bEat are shared by
 * all these paths, and setInitState must run after initMenu has looked up the views it uses.
 */
package cn.solrelin.game.saveMouse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as click listener for its own buttons and for the btnDialog* ids handled in onClick, and
 * as touch listener for rlGame, where all dragging of pieces happens.
 */
public class GameConveyorActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Codes for mHandler. STATE_BAR (6) is also used as a message code, and the TAG_BTN_*
	 * constants at the end of the class share the same switch, so a new code must not equal any
	 * existing case label.
	 */
	public static final int MSG_MOUSE_GO = 1;
	public static final int MSG_SUCCESS = 2;
	public static final int MSG_OVER = 3;
	public static final int MSG_REMOVE_VIEW = 4;
	public static final int MSG_VIEW_AD_START = 7;
	private static final int MSG_CHECK_HELP = 8;
	public static final int MSG_BLOOD = 9;
	/**
	 * iTimeScore starts at 5010 and the Timer takes 30 per second while it is at least 10: after
	 * 166 ticks it is 30, the 167th tick makes it 0, and it stays there.
	 */
	private static final int MAX_TIME_SCORE = 5000;
	/**
	 * On success iPiecesScore gains 1000 × (iYesPipeCount − 1) / iPiecesCount; for example, 11
	 * pieces made and an iPiecesCount of 20 give 1000 × 10 / 20 = 500.
	 */
	private static final int MAX_PIECES_SCORE = 1000;
	/**
	 * Values of iState. setInitState passes through STATE_PAUSE and ends at STATE_RUNNING, mouseGo
	 * sets STATE_MOUSE_RUNNING, and the result cases set STATE_SUCCESS or STATE_OVER. The spawn
	 * thread, mRunnable and the blood tick all stand still in the last three states.
	 */
	public static final int STATE_SUCCESS = 1;
	public static final int STATE_OVER = 2;
	public static final int STATE_MOUSE_RUNNING = 3;
	public static final int STATE_PAUSE = 4;
	public static final int STATE_RUNNING = 5;
	public static final int STATE_BAR = 6;
	private static final int MSG_BUY_SOMETHING = 1002;
	private static final int MSG_NEW = 1006;
	private static final int MSG_START_ANIM = 1007;
	private static final int MSG_START_EAT = 1008;
	private static final int MSG_ANIM_CLOSE = 1009;
	private static final int MSG_ANIM_OPEN = 1010;
	/**
	 * Stored in app.itag before the screen is left on purpose; while it is set, onPause opens no
	 * pause dialog.
	 */
	private static final int MSG_GAME_KEYDOWN = 10009;
	private static final int MSG_BTN_CLICKABLE = 666666;
	
	/**
	 * Grid cells are 50 dp square, 5 rows by 8 columns, so arrItems holds 40 cells indexed row × 8
	 * + column; index 13 is row 1, column 5.
	 */
	public static final int ITEM_W = 50;
	public static final int ITEM_H = 50;
	public static final int ITEM_ROW = 5;
	public static final int ITEM_COL = 8;
	
	private DialogResultConveyor dialogResult;

	public RelativeLayout rlGame;

	/**
	 * Spawn thread: while bRun holds, it drives spawning and the belt-full check only by sending
	 * messages to mHandler.
	 */
	public Thread mThread;
	

	/**
	 * Keeps the spawn thread looping; only onDestroy clears it.
	 */
	private volatile boolean bRun;
	/**
	 * True while belt spawning and sliding are on; read by the spawn thread, the MSG_NEW case and
	 * mRunnable. initMap sets it false for levels 1 and 2 and true from level 3. From level 3 on,
	 * pause and the back key clear it, and continue, restart or the exit dialog's No set it again;
	 * level 2 sets it after its first eat.
	 */
	private volatile boolean bmThreadpause;

	private ProgressBar pBar;

	private TextView tv_game_level;
	private TextView tv_game_level1;
	private TextView tvSaoTimes;
	private TextView tvSaoTimes1;
	private TextView tvAddTimes;
	private TextView tvAddTimes1;

	private ImageButton btnPlaySound;
	private ImageButton btnPause;
	private ImageButton btnRefresh;
	private ImageButton btnSao;

	private ImageButton btnBook;
	private ImageView img_jiqi;
	private ImageView img_jiqiKou;

	public RelativeLayout rlItem;
	private ImageView ivStart;
	private ImageView ivShou;
	private ImageView img_chuansongdai1;
	private AnimationDrawable animCor;
	private AnimationDrawable animBar;
	private AnimationDrawable animOPen;
	private AnimationDrawable animClose;
	private AnimationDrawable animKou;
	private AnimationDrawable anim_Lvl_1;

	private TranslateAnimation TAshou;
	private TranslateAnimation TAshou1;
	/**
	 * Display metrics; every dp size here is multiplied by dm.density, so with density 2 a cell is
	 * 100 px.
	 */
	public DisplayMetrics dm;
	private MouseConveyor mouse;

	/**
	 * Grid contents by cell index; null marks an empty cell that a belt piece may be dropped into.
	 */
	public Itemconveyor[] arrItems;
	/**
	 * Bitmaps kept by name; onDestroy recycles every non-null entry.
	 */
	public HashMap<String, Bitmap> arrDataCache;
	/**
	 * Indexes of grid cells that are not walls: initMap fills it with 0 to 39 and removes each
	 * wall index.
	 */
	ArrayList<Integer> arrItemPosition;

	/**
	 * Piece added to rlItem after each reset with its children hidden; only its ivHei overlay is
	 * shown, moved over the grid cell under a dragged piece as a drop marker.
	 */
	private Itemconveyor iv_bai;

	
	/**
	 * Screen size with the longer side taken as width, so the layout maths assumes landscape.
	 */
	private float fWindowWidth;
	private float fWindowHight;
	/**
	 * Left edge of belt slot 0; belt slots are 70 dp apart from here.
	 */
	private float fLeft;
	private boolean isShow;
	/**
	 * Set by the spawn thread once the belt is full; while it is true and exactly seven pieces are
	 * on the belt, the Timer sends MSG_BLOOD each second.
	 */
	private boolean bBlood;
	/**
	 * True in the level 1 and 2 tutorials until a piece is placed, or on level 2 eaten; onClick
	 * then handles only btn_pause.
	 */
	private boolean isHelp;
	/**
	 * One-shot guard so a full belt sends STATE_BAR only once; re-armed whenever the belt loses a
	 * piece by placing, eating or btnSao.
	 */
	private boolean isBar;
	/**
	 * True until the first MSG_NEW posts mRunnable, so the slide loop is started once per
	 * activity.
	 */
	private boolean mRthread;
	
	private Dialog dialog_pause;

	private Button btn_boom;
	private Button btn_boom_select;


	private ImageView ivBgGrid;


	private Timer tUpdateEat;
	Toast toastHelp;

	/**
	 * Seconds counted since the last eat; see the Timer task in initMenu.
	 */
	private int iEatTime = 1;

	/**
	 * Row of the mouse start, from the first number of the map string; setInitState places ivStart
	 * and the mouse at posItemY + 50 dp × iStartDoor.
	 */
	public int iStartDoor;
	public int iEndDoor;

	public int iState = STATE_PAUSE;
	public int iTimeScore = MAX_TIME_SCORE + 10;
	public int iPiecesScore = 0;
	public int iPiecesCount = 0;
	/**
	 * Counts pieces created on the belt or pre-placed by the tutorials; used in the success score.
	 */
	private int iYesPipeCount = 0;
	public int iScore = 0;
	float fPgStep;
	private int posItemX, posItemY;
	/**
	 * Name of the last spawned belt piece; the MSG_NEW case picks the next name from it.
	 */
	private String sItemLastName = null;
	/**
	 * Last two spawned names, newest at index 0; MSG_NEW checks them for a completed pair.
	 */
	private String[] itemLestTwo = { "", "" };
	/**
	 * Pieces on the belt in arrival order, index 0 leftmost; mRunnable moves piece k toward belt
	 * slot k.
	 */
	private ArrayList<Itemconveyor> newImg;
	/**
	 * Copy of a selected belt piece that follows the finger during a drag; removed on ACTION_UP.
	 */
	private Itemconveyor newItemconveyor;

	private SaveMouseApp app;
	private int[] iArrID = { 13012, 13013 };
	private int iArrID_scene = 13007;
	private int[] iArrPrice = { 400, 200, 200 };
	private String payCode_scene = "131218019332";
	private String[] payCode_daoju = { "131204017780", "131204017781" };

	/**
	 * True while img_jiqi accepts a dropped piece; eating clears it and the Timer sets it again
	 * about five seconds later.
	 */
	private boolean bEat;

	/**
	 * Index into the map's piece list drawn by the last MSG_NEW.
	 */
	int iCount = 0;

	/**
	 * Map string split on "-": [0] holds the start row first, [1] the wall cell indexes and [2]
	 * the names of pieces the belt may spawn, each comma-separated.
	 */
	String[] arrMapTemp;


	/**
	 * Builds the screen, starts the Timer through initMenu and resets the level, then starts the
	 * spawn thread; bRun is set before the thread starts so its loop runs at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Both window calls come before setContentView, which the no-title feature requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		app = (SaveMouseApp) getApplication();

		setContentView(R.layout.game_3);
		dm = getApplicationContext().getResources().getDisplayMetrics();
		fWindowWidth = dm.widthPixels;
		fWindowHight = dm.heightPixels;
		if (fWindowWidth < fWindowHight) {
			fWindowWidth = dm.heightPixels;
			fWindowHight = dm.widthPixels;
		}
		// On wide screens the belt is centred on a 534 dp strip plus a 20 dp margin: 1280 px wide
		// at density 2 gives (1280 − 1068) / 2 + 40 = 146 px. Narrower screens start at 20 dp.
		if (fWindowWidth > 800) {
			fLeft = (fWindowWidth - 534 * dm.density) / 2 + 20 * dm.density;
		} else {
			fLeft = 20 * dm.density;
		}
		Log.i("info", "fWindowWidth=" + fWindowWidth + "-----" + fLeft);
		System.out.println("fWindowWidth=" + fWindowWidth + "-----" + fLeft);

		mRthread = true;
		bBlood = false;
		isHelp = false;
		rlGame = (RelativeLayout) findViewById(R.id.rlGameLayout);
		rlItem = (RelativeLayout) rlGame.findViewById(R.id.rlItem);
		rlGame.setOnTouchListener(this);
		ivBgGrid = (ImageView) findViewById(R.id.ivBggrid);

		pBar = (ProgressBar) findViewById(R.id.pbar_blood);
		img_jiqi = (ImageView) findViewById(R.id.iv_jiqi);
		img_jiqiKou = (ImageView) findViewById(R.id.iv_jiqi_kou);
		tvSaoTimes = (TextView) findViewById(R.id.tvsaotimes);
		tvSaoTimes.setText("x" + app.getClearTimes());
		tvSaoTimes1 = (TextView) findViewById(R.id.tvsaotimes1);
		tvSaoTimes1.setText("x" + app.getClearTimes());
		Paint paint_tvSaoTimes = tvSaoTimes1.getPaint();
		paint_tvSaoTimes.setStyle(Paint.Style.STROKE);
		paint_tvSaoTimes.setStrokeWidth(3);
		tvAddTimes = (TextView) findViewById(R.id.tvaddtimes);
		tvAddTimes.setText("x" + app.getZhaDanTimes());
		tvAddTimes1 = (TextView) findViewById(R.id.tvaddtimes1);
		tvAddTimes1.setText("x" + app.getZhaDanTimes());
		Paint paint_tvAddTimes = tvAddTimes1.getPaint();
		paint_tvAddTimes.setStyle(Paint.Style.STROKE);
		paint_tvAddTimes.setStrokeWidth(3);

		img_chuansongdai1 = (ImageView) findViewById(R.id.img_chuansongdai1);
		img_chuansongdai1.setBackgroundResource(R.anim.conveyor);
		animCor = (AnimationDrawable) img_chuansongdai1.getBackground();

		arrDataCache = new HashMap<String, Bitmap>();
		// Centres the 400 dp wide grid using dm.widthPixels as reported, not the swapped width:
		// 1280 px at density 2 gives (1280 − 800) / 2 = 240 px, with posItemY at 40 px.
		posItemX = (int) ((dm.widthPixels - 400 * dm.density) / 2);
		posItemY = (int) (20 * dm.density);
		if (app.iCurScene == 2) {
			fPgStep = (400 * dm.density) / MAX_TIME_SCORE;
		} else {
			fPgStep = (390 * dm.density) / MAX_TIME_SCORE;
		}
		arrItems = new Itemconveyor[ITEM_ROW * ITEM_COL];
		newImg = new ArrayList<Itemconveyor>();
		// initMenu must run before setInitState, which writes to tv_game_level and ivStart that
		// initMenu looks up.
		initMenu();

		btn_boom = (Button) findViewById(R.id.game_boom);
		
		btn_boom_select = (Button) findViewById(R.id.game_boom_select);

		btn_boom.setOnClickListener(this);
		btn_boom_select.setOnClickListener(this);

		bRun = true;
		setInitState();
		// When the condition fails, the loop goes straight to the next check; the 2.6 s sleep
		// follows only a spawn request or a belt-full check.
		mThread = new Thread() {
			@Override
			public void run() {
				while (bRun) {
					if (bmThreadpause && iState != STATE_MOUSE_RUNNING && iState != STATE_OVER && iState != STATE_SUCCESS) {
						try {
							// Seven or more belt pieces mean a full belt: instead of spawning, the
							// first check sends STATE_BAR once, guarded by isBar, and sets bBlood,
							// which starts the Timer's MSG_BLOOD countdown.
							if (newImg.size() >= 7) {
								if (isBar) {
									mHandler.sendEmptyMessage(STATE_BAR);
									isBar = false;
									bBlood = true;
								}
							} else {
								// The MSG_NEW case checks bmThreadpause again on the main thread,
								// since the flag may change before the message is handled.
								mHandler.sendEmptyMessage(MSG_NEW);
							}

							Thread.sleep(2600);

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}
			}
		};
		mThread.start();

	}


	@Override
	protected void onResume() {
		// Back in the foreground: the next time it is lost, the pause dialog opens again.
		app.itag = 0;
		// With the pause dialog open the game stays paused, and only the charge counters are
		// redrawn from app, each only when positive. Otherwise music resumes by state, and a
		// running mouse gets MSG_MOUSE_GO again because onPause removed any pending one.
		if (dialog_pause != null && dialog_pause.isShowing()) {
			if (app.getZhaDanTimes() > 0) {
				tvAddTimes.setText("x" + app.getZhaDanTimes());
				tvAddTimes1.setText("x" + app.getZhaDanTimes());
			}
			if (app.getClearTimes() > 0) {
				tvSaoTimes.setText("x" + app.getClearTimes());
				tvSaoTimes1.setText("x" + app.getClearTimes());
			}
		} else if (iState == STATE_RUNNING) {
			SoundPlayer.startMusicBg();
		} else if (iState == STATE_MOUSE_RUNNING) {
			SoundPlayer.startMusicGo();
			mHandler.sendEmptyMessage(MSG_MOUSE_GO);
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		SoundPlayer.pauseMusicBg();
		SoundPlayer.pauseMusicGo();
		// Drops a queued MSG_MOUSE_GO so mouseGo is not called while the screen is hidden;
		// onResume or continue sends it again.
		if(mHandler.hasMessages(MSG_MOUSE_GO)){
			mHandler.removeMessages(MSG_MOUSE_GO);
		}
		// Unless app.itag marks an exit on purpose, leaving the screen pauses the game: nothing
		// happens while a result dialog shows, an open pause dialog is cancelled and replaced, and
		// otherwise TAG_BTN_PAUSE opens one. Replacing is needed because TAG_BTN_PAUSE always
		// builds a new PauseDialog.
		if (app.itag != MSG_GAME_KEYDOWN) {
			if (dialogResult != null && dialogResult.isShowing()) {
				System.out.println("-------------");
			} else if (dialog_pause != null && dialog_pause.isShowing()) {
				System.out.println("+++++++++++-");
				dialog_pause.cancel();
				dialog_pause = null;
				mHandler.sendEmptyMessage(TAG_BTN_PAUSE);
			} else {
				System.out.println("===========");
				mHandler.sendEmptyMessage(TAG_BTN_PAUSE);
			}
		}

		super.onPause();
	}

	/**
	 * Resets a level: counters, belt, grid via initMap, mouse and drop marker, then STATE_RUNNING
	 * and a delayed help check. It serves the first start, refresh, restart and each next level,
	 * so it removes what a previous run built before building again.
	 */
	private void setInitState() {

		
		// A MSG_MOUSE_GO left from the previous run would call mouseGo on the new level.
		mHandler.removeMessages(MSG_MOUSE_GO);
		iState = STATE_PAUSE;
		iYesPipeCount = 0;
		iPiecesCount = 0;
		iPiecesScore = 0;
		iScore = 0;
		iTimeScore = MAX_TIME_SCORE + 10;
		if (newImg != null) {
			for (int i = 0; i < newImg.size(); i++) {
				rlItem.removeView(newImg.get(i));
			}
			newImg.clear();
		}
		// The frame animations of ivStart and the mouse start 200 ms later through
		// MSG_VIEW_AD_START, and the belt animation after 100 ms.
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_VIEW_AD_START;
		msg.obj = ivStart;
		mHandler.sendMessageDelayed(msg, 200);
		mHandler.sendEmptyMessageDelayed(MSG_START_ANIM, 100);
		// initMap empties rlItem and rebuilds the grid, then checkItem links the dependent pieces;
		// iv_bai is added only afterwards, so removeAllViews cannot drop it.
		initMap();
		checkItem();
		// The mouse lives in rlGame, outside rlItem, so it survives initMap and must be removed
		// here before a new one is made.
		if (mouse != null) {
			mouse.clearAnimation();
			rlGame.removeView(mouse);
		}
		mouse = new MouseConveyor(this);
		rlGame.addView(mouse);
			Message msgMouse = mHandler.obtainMessage();
			msgMouse.what = MSG_VIEW_AD_START;
			msgMouse.obj = mouse;
			mHandler.sendMessageDelayed(msgMouse, 200);
		// The level label always shows scene 4, matching the level_4_ maps initMap loads.
		tv_game_level1.setText("4-"+ app.getiCurLevel());
		tv_game_level.setText("4-"+app.getiCurLevel());
		// ivStart and the mouse sit one cell left of column 0 on row iStartDoor, with smaller
		// offsets in scene 2. With posItemX 240, posItemY 40, density 2 and row 2, scene 2 gives
		// the mouse padding (140, 240).
		if (app.iCurScene == 2) {
			ivStart.setPadding((int) (posItemX - 50 * dm.density - 6 * dm.density), (int) (posItemY + 50 * dm.density
					* iStartDoor - 6 * dm.density), 0, 0);
			mouse.setPadding((int) (posItemX - 50 * dm.density), (int) (posItemY + 50 * dm.density * iStartDoor), 0, 0);
		} else {
			ivStart.setPadding((int) (posItemX - 50 * dm.density - 14 * dm.density), (int) (posItemY + 50 * dm.density
					* iStartDoor - 6 * dm.density), 0, 0);
			mouse.setPadding((int) (posItemX - 50 * dm.density - 8 * dm.density), (int) (posItemY + 50 * dm.density
					* iStartDoor), 0, 0);
		}

		// Its children are hidden so only ivHei can appear, and ivHei too stays hidden until
		// ACTION_MOVE shows it.
		iv_bai = new Itemconveyor(this, "a11", 0.9);
		for (int i = 0; i < iv_bai.getChildCount(); i++) {
			iv_bai.getChildAt(i).setVisibility(View.INVISIBLE);
		}
		iv_bai.ivHei.setBackgroundResource(R.drawable.iv_bai);
		iv_bai.ivHei.setVisibility(View.INVISIBLE);
		rlItem.addView(iv_bai);
		
		// STATE_RUNNING is set only after the grid and mouse exist; the help check waits 500 ms.
		iState = STATE_RUNNING;
		mHandler.sendEmptyMessageDelayed(MSG_CHECK_HELP,500);
	}

	/**
	 * Clears the grid and blood bar, reads the current level's map string, and places the walls.
	 * For levels 1 and 2 it also lays out a fixed tutorial board with the ivShou pointer. All
	 * views of rlItem are removed first.
	 */
	private void initMap() {
		Log.i("info", "initMap");
		for (int i = 0; i < arrItems.length; i++) {
			arrItems[i] = null;
		}
		bBlood = false;
		bEat = true;
		// The blood bar always restarts at 10 and hidden; MSG_BLOOD counts it down.
		pBar.setProgress(10);
		isShow = true;
		pBar.setVisibility(View.INVISIBLE);
		rlItem.removeAllViews();// 移除老item
		img_jiqi.setBackgroundResource(R.drawable.jiqi1);

		int iLevel = app.getiCurLevel();

		arrItemPosition = new ArrayList<Integer>();

		for (int i = 0; i < arrItems.length; i++) {
			arrItemPosition.add(i);
		}
		// Level 7 reads the string resource level_4_7; the scene part is fixed at 4.
		String sMapName = "level_" + 4 + "_" + iLevel;
		String sMap = getString(getResources().getIdentifier(sMapName, "string", getPackageName()));
		System.out.println("sMap=" + sMap + "!!------GameActivity");
		// A map such as "2,0-9,17-a11,a12" gives start row 2, walls at cells 9 and 17, and
		// spawnable pieces a11 and a12.
		arrMapTemp = sMap.split("-");
		iStartDoor = Integer.parseInt(arrMapTemp[0].split(",")[0]);
		iEndDoor = 0;
		// 画墙
		String[] arrZhang = arrMapTemp[1].split(",");
		// Empty entries, such as one after a trailing comma, are skipped. Each wall is a zbb piece
		// stored in arrItems, so drops onto it are refused.
		for (int i = 0; i < arrZhang.length; i++) {

			if (arrZhang[i] != null && !"".equals(arrZhang[i])) {

				int iIndex = Integer.parseInt(arrZhang[i]);
				double dRandom = Math.random();
				Itemconveyor item = new Itemconveyor(this, "zbb", dRandom);
				Point point = getPointWithIndex(iIndex);
				item.setPadding(point.x, point.y, 0, 0);
				rlItem.addView(item);
				arrItems[iIndex] = item;
				// indexOf turns the value into its list position before removing it; a wall index
				// listed twice gives -1 there, and remove throws.
				arrItemPosition.remove(arrItemPosition.indexOf(iIndex));
			}
		}

		// 初始话自动的几个管道

		if(app.getiCurLevel()==1){
			// Tutorial level 1: spawning stays off, isHelp blocks the other buttons, and the board
			// is fixed.
			bmThreadpause = false;
			isHelp=true;
			// Every tutorial piece uses the second name of the map's piece list.
			String arrItem[] = arrMapTemp[2].split(",");
			// Seven belt pieces fill slots 0 to 6; slot i sits at fLeft + 70 dp × i, so slot 2 is
			// 140 dp in.
			for (int i = 0; i < 7; i++) {
				if (arrItem[1] != null && !"".equals(arrItem[1])) {
					iYesPipeCount++;
					double dRandom = Math.random();
					Itemconveyor item = new Itemconveyor(this, arrItem[1], dRandom);
					item.setPadding((int) (fLeft + i * 70 * dm.density), (int) (fWindowHight - ITEM_W * dm.density - 3
							* dm.density), 0, 0);
					newImg.add(item);
					rlItem.addView(item);
				}
			}
			// Fills grid row 0 except cell 2, which is the only cell the level 1 drop accepts.
			for (int i = 0; i < 8; i++) {
				if (i != 2&&arrItem[1] != null&& !"".equals(arrItem[1])) {
					iYesPipeCount++;
					double dRandom = Math.random();
					Itemconveyor item = new Itemconveyor(this, arrItem[1], dRandom);
					item.setPadding((int) (posItemX + i % ITEM_COL * ITEM_W * dm.density), (int) (posItemY + i
							/ ITEM_COL * ITEM_W * dm.density), 0, 0);
					arrItems[i] = item;
					rlItem.addView(item);
				}

			}
			// Pointer over belt slot 2; its animation repeats without end, moving it up from the
			// belt by the screen height minus 70 dp: at 720 px and density 2 that is 580 px.
			ivShou = new ImageView(this);
			ivShou.setBackgroundResource(R.drawable.shou_1);
			ivShou.setPadding((int) (fLeft + 70*2*dm.density), (int) (fWindowHight - ITEM_W * dm.density - 3
					* dm.density), 0, 0);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(ITEM_W*dm.density),(int)((ITEM_W+25)*dm.density));
			params.topMargin = (int) (fWindowHight - ITEM_W * dm.density - 3
						* dm.density);
			params.leftMargin = (int) (fLeft + 70*2*dm.density);
			TAshou = new TranslateAnimation(
					0,0,0,
					-( fWindowHight - (ITEM_W+20)*dm.density));
			TAshou.setDuration(1150);
			TAshou.setRepeatCount(-1);
			rlItem.addView(ivShou,params);
			ivShou.startAnimation(TAshou);
		}else if(app.getiCurLevel()==2){
			// Tutorial level 2: seven a12 pieces on the belt, a12 in cells 3 to 7, 16 and 17, a22
			// in cell 2 and a24 in cell 18.
			bmThreadpause = false;
			isHelp=true;
			for (int i = 0; i < 7; i++) {
				iYesPipeCount++;
				double dRandom = Math.random();
				Itemconveyor item = new Itemconveyor(this, "a12", dRandom);
				item.setPadding((int) (fLeft + i * 70 * dm.density), (int) (fWindowHight - ITEM_W * dm.density - 3
						* dm.density), 0, 0);
				newImg.add(item);
				rlItem.addView(item);
			}
			for (int i = 0; i < 8; i++) {
				iYesPipeCount++;
				if(i<2){
					double dRandom = Math.random();
					Itemconveyor item = new Itemconveyor(this, "a12", dRandom);
					item.setPadding((int) (posItemX + (i+16) % ITEM_COL * ITEM_W * dm.density), (int) (posItemY + (i+16)
							/ ITEM_COL * ITEM_W * dm.density), 0, 0);
					arrItems[i+16] = item;
					rlItem.addView(item);
					
				}else if(i==2){
					double dRandom = Math.random();
					Itemconveyor item = new Itemconveyor(this, "a22", dRandom);
					item.setPadding((int) (posItemX + i % ITEM_COL * ITEM_W * dm.density), (int) (posItemY + i
							/ ITEM_COL * ITEM_W * dm.density), 0, 0);
					arrItems[i] = item;
					rlItem.addView(item);
					
					dRandom = Math.random();
					item = new Itemconveyor(this, "a24", dRandom);
					item.setPadding((int) (posItemX + (i+16) % ITEM_COL * ITEM_W * dm.density), (int) (posItemY + (i+16)
							/ ITEM_COL * ITEM_W * dm.density), 0, 0);
					arrItems[i+16] = item;
					rlItem.addView(item);
				}else{
					double dRandom = Math.random();
					Itemconveyor item = new Itemconveyor(this, "a12", dRandom);
					item.setPadding((int) (posItemX + i % ITEM_COL * ITEM_W * dm.density), (int) (posItemY + i
							/ ITEM_COL * ITEM_W * dm.density), 0, 0);
					arrItems[i] = item;
					rlItem.addView(item);
				}
			
					
				
			}
			// Pointer over belt slot 6, the only belt piece level 2 lets the player pick; its
			// animation moves it 50 dp right and up toward the grid.
			ivShou = new ImageView(this);
			ivShou.setBackgroundResource(R.drawable.shou_1);
			ivShou.setPadding((int) (fLeft + 70*6*dm.density), (int) (fWindowHight - ITEM_W * dm.density - 3
					* dm.density), 0, 0);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(ITEM_W*dm.density),(int)((ITEM_W+25)*dm.density));
			params.topMargin = (int) (fWindowHight - ITEM_W * dm.density - 3
						* dm.density);
			params.leftMargin = (int) (fLeft + 70*6*dm.density);
			TAshou = new TranslateAnimation(
					0,ITEM_W*dm.density,0,
					-( fWindowHight - (ITEM_H*5+20)*dm.density));
			TAshou.setDuration(1150);
			TAshou.setRepeatCount(-1);
			rlItem.addView(ivShou,params);
			ivShou.startAnimation(TAshou);
			Log.i("info", "Lv2_1statr");
		}else{
			// From level 3 on, spawning starts straight away.
			bmThreadpause = true;
		}
		// Arms the belt-full check for the new level.
		isBar = true;
	}

	/**
	 * Looks up the menu buttons and level labels and wires them to onClick. It also starts the
	 * one-second Timer, which runs for the whole activity until onDestroy cancels it.
	 */
	private void initMenu() {
		btnPlaySound = (ImageButton) findViewById(R.id.btnPlaySound);
		if (SoundPlayer.isMusicSt()) {
			btnPlaySound.setBackgroundResource(R.drawable.btn_sound_on);
		} else {
			btnPlaySound.setBackgroundResource(R.drawable.btn_sound_off);
		}
		btnPlaySound.setOnClickListener(this);

		tv_game_level1 = (TextView) findViewById(R.id.tv_game_level1);
		tv_game_level = (TextView) findViewById(R.id.tv_game_level);
		// The stroked label draws an outline and gets the same text as tv_game_level; the
		// ClearTimes and ZhaDanTimes counters use the same pairing.
		Paint paint_tv_level1 = tv_game_level1.getPaint();
		paint_tv_level1.setStyle(Paint.Style.STROKE);
		paint_tv_level1.setStrokeWidth(3);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);

		btnPause = (ImageButton) findViewById(R.id.btn_pause);
		btnBook = (ImageButton) findViewById(R.id.btnBook);
		btnSao = (ImageButton) findViewById(R.id.btnSao);

		btnSao.setOnClickListener(this);
		btnPause.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		btnBook.setOnClickListener(this);
		ivStart = (ImageView) findViewById(R.id.ivStart);
		ivStart.setOnClickListener(this);

		tUpdateEat = new Timer() {
			@Override
			public void cancel() {
				super.cancel();
			}
		};

		TimerTask ttTask = new TimerTask() {
			@Override
			public void run() {
				// Each tick does nothing unless bIsPause is true; onWindowFocusChanged keeps it in
				// step with focus, and pause, continue and the back key also set and clear it.
				if (bIsPause) {
					// Bleeds only at exactly seven belt pieces, so placing or eating one stops the
					// drain until the belt fills again.
					if (newImg.size() == 7 && bBlood && iState != STATE_MOUSE_RUNNING && iState != STATE_OVER && iState != STATE_SUCCESS) {
						mHandler.sendEmptyMessage(MSG_BLOOD);
					}
					// Eating cooldown: iEatTime is 1 after the previous reopening, so the checks
					// see 1, 2, 3 and 4 and reopen on the fifth tick, about five seconds after the
					// eat, via MSG_START_EAT.
					if (!bEat) {

						if (iEatTime % 5 == 0) {
							bEat = true;
							iEatTime = 0;
							mHandler.sendEmptyMessage(MSG_START_EAT);
						}
						iEatTime++;
					}
					if (iTimeScore >= 10) {
						iTimeScore = iTimeScore - 30;
					}

				}
			}
		};
		tUpdateEat.schedule(ttTask, 0, 1000);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (SoundPlayer.isMusicSt()) {
				if (iState == STATE_MOUSE_RUNNING) {
					SoundPlayer.startMusicGo();
				} else if (iState == STATE_RUNNING) {
					SoundPlayer.startMusicBg();
				}
			}
			animCor.start();
			bIsPause = true;
		} else {
			SoundPlayer.pauseMusicBg();
			SoundPlayer.pauseMusicGo();
			animCor.stop();
			bIsPause = false;
		}
	}
	

	/**
	 * Runs every UI step on the main thread; the spawn thread, the Timer, PauseDialog (handed
	 * mHandler in TAG_BTN_PAUSE) and delayed self-messages all reach the game through it.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_MOUSE_GO:
				mouseGo();
				break;
			// Scores the level, saves it only when it beats the stored score or none is stored,
			// then shows the result dialog raised by 40 dp.
			case MSG_SUCCESS:
				SoundPlayer.pauseMusicGo();
				SoundPlayer.playSound(R.raw.success);
				int iOldScore = app.getScore(app.iCurScene, app.iCurLevel);
				int icount = app.getPreSceneXingXing(app.iCurScene);
				int oldcount = app.getPreLevelXingXing(app.iCurScene, app.iCurLevel);
				iPiecesScore = (int) (iPiecesScore + (double) MAX_PIECES_SCORE * (((double)(iYesPipeCount-1)) / iPiecesCount));
				iScore = iTimeScore + iPiecesScore;
				if (iScore > iOldScore || iOldScore == 0) {
					app.saveScore(iScore);
					int num = 0;
					// Stars: a score above 0 and below 2000 gives 1, 2000 to 4199 gives 2, 4200
					// and up gives 3, and 0 or less gives 0. For example, 5000 time points plus
					// 500 piece points earn 3.
					if (iScore > 0 && iScore < 2000) {
						num = 1;
					} else if(iScore >= 2000 && iScore < 4200){
						num = 2;
					}else if(iScore >= 4200){
						num = 3;
					}
					app.savePreLevelXingXing(num);
					// The scene total swaps this level's old stars for the new count: a total of
					// 10 with 1 old star and 3 new becomes 12. A total of 0 is replaced by the new
					// count.
					if (icount==0) {
						app.savePreSceneXingXing(num);
					} else {
						app.savePreSceneXingXing(icount - oldcount + num);
					}
				}
				iState = STATE_SUCCESS;
				dialogResult = new DialogResultConveyor(GameConveyorActivity.this, R.style.dialog);
				Window win = dialogResult.getWindow();
				android.view.WindowManager.LayoutParams lp = win.getAttributes();
				lp.y = (int) (-40 * dm.density);
				win.setAttributes(lp);
				dialogResult.show();
				if (dialog_pause != null && dialog_pause.isShowing()) {
					dialog_pause.cancel();
					dialog_pause = null;
				}
				break;
			// Game over: music stops, the result dialog opens and any pause dialog is closed.
			case MSG_OVER:
				SoundPlayer.pauseMusicGo();
				SoundPlayer.playSound(R.raw.over);
				SoundPlayer.pauseMusicBg();
				iState = STATE_OVER;
				dialogResult = new DialogResultConveyor(GameConveyorActivity.this, R.style.dialog);
				dialogResult.show();
				if (dialog_pause != null && dialog_pause.isShowing()) {
					dialog_pause.cancel();
					dialog_pause = null;
				}
				break;
			// Removes the view passed in msg.obj from rlGame.
			case MSG_REMOVE_VIEW:
				rlGame.removeView((View) msg.obj);
				break;
			// Belt full: shows the blood bar and starts the img_jiqi frame animation, which the
			// placing, eating and btnSao paths stop again.
			case STATE_BAR:
				pBar.setVisibility(View.VISIBLE);
				img_jiqi.setBackgroundResource(R.anim.iv_jiqi);
				animBar = (AnimationDrawable) img_jiqi.getBackground();
				animBar.start();
				break;
			// Starts the frame animation set as the ImageView's image, not its background.
			case MSG_VIEW_AD_START:
				((AnimationDrawable) ((ImageView) msg.obj).getDrawable()).start();
				break;
			case MSG_BLOOD:
				// The check runs before the decrement. Starting from 10, game over fires on the
				// eleventh tick. After that STATE_OVER stops the timer sending MSG_BLOOD.
				if (pBar.getProgress() <= 0) {
					if (iState != STATE_SUCCESS) {
						SoundPlayer.pauseMusicGo();
						SoundPlayer.playSound(R.raw.over);
						iState = STATE_OVER;
						dialogResult = new DialogResultConveyor(GameConveyorActivity.this, R.style.dialog);
						dialogResult.show();
					}
				}
				int iProgress = pBar.getProgress();
				iProgress -= 1;
				pBar.setProgress(iProgress);
				break;
			// Adds one belt piece entering at the right screen edge, then starts mRunnable on the
			// first call.
			case MSG_NEW:
				if (bmThreadpause) {
					// Level 2, once its first eat has turned spawning on, spawns only a11 pieces.
					if(app.iCurLevel==2){
						iYesPipeCount++;
						double dRandom = Math.random();
						Itemconveyor item = new Itemconveyor(GameConveyorActivity.this, "a11", dRandom);
						item.setPadding((int) (fWindowWidth), (int) (fWindowHight - ITEM_W * dm.density - 3
								* dm.density), 0, 0);
						newImg.add(item);
						rlItem.addView(item);
					}else{
						// Names are drawn from the map's piece list. With more than ten names, a
						// fresh draw takes one of the first four 60 % of the time and otherwise
						// any from index 4 up, so with 12 names the second branch yields indexes 4
						// to 11.
						String arrItem[] = arrMapTemp[2].split(",");
						// An empty belt starts a new history with a fresh draw.
						if (newImg.size() == 0) {
							if (arrItem.length > 10) {
								if (Math.random() < 0.6) {
									iCount = (int) (0 + Math.random() * 4);
								} else {
									iCount = (int) (4 + Math.random() * (arrItem.length - 4));
								}
							} else {
								iCount = (int) (0 + Math.random() * arrItem.length);
							}
							sItemLastName = arrItem[iCount];
							// 防止空管道
							while (sItemLastName.equals("") || sItemLastName == null) {
								// Empty names, from doubled or trailing commas in the map, are
								// redrawn from the whole list.
								iCount = (int) (0 + Math.random() * arrItem.length);
								sItemLastName = arrItem[iCount];
							}
							itemLestTwo[0] = sItemLastName;
						} else {
							// If the last two spawns already form a pair in either order, such as
							// f21 then a31, the pair is complete and a fresh draw follows.
							if ((itemLestTwo[0].equals("f21") && itemLestTwo[1].equals("a31"))
									|| (itemLestTwo[1].equals("f21") && itemLestTwo[0].equals("a31"))
									|| (itemLestTwo[0].equals("f22") && itemLestTwo[1].equals("a31"))
									|| (itemLestTwo[1].equals("f22") && itemLestTwo[0].equals("a31"))
									|| (itemLestTwo[0].equals("f23") && itemLestTwo[1].equals("a32"))
									|| (itemLestTwo[1].equals("f23") && itemLestTwo[0].equals("a32"))
									|| (itemLestTwo[0].equals("f24") && itemLestTwo[1].equals("a34"))
									|| (itemLestTwo[1].equals("f24") && itemLestTwo[0].equals("a34"))
									|| (itemLestTwo[0].equals("g11") && itemLestTwo[1].equals("e11"))
									|| (itemLestTwo[1].equals("g11") && itemLestTwo[0].equals("e11"))
									|| (itemLestTwo[0].equals("g12") && itemLestTwo[1].equals("e12"))
									|| (itemLestTwo[1].equals("g12") && itemLestTwo[0].equals("e12"))
									|| (itemLestTwo[0].equals("g21") && itemLestTwo[1].equals("e12"))
									|| (itemLestTwo[1].equals("g21") && itemLestTwo[0].equals("e12"))
									|| (itemLestTwo[0].equals("g22") && itemLestTwo[1].equals("e12"))
									|| (itemLestTwo[1].equals("g22") && itemLestTwo[0].equals("e12"))
									|| (itemLestTwo[0].equals("g23") && itemLestTwo[1].equals("e11"))
									|| (itemLestTwo[1].equals("g23") && itemLestTwo[0].equals("e11"))
									|| (itemLestTwo[0].equals("g24") && itemLestTwo[1].equals("e11"))
									|| (itemLestTwo[1].equals("g24") && itemLestTwo[0].equals("e11"))
									|| (itemLestTwo[0].equals("k11b") && itemLestTwo[1].equals("o11b"))
									|| (itemLestTwo[1].equals("k11b") && itemLestTwo[0].equals("o11b"))
									|| (itemLestTwo[0].equals("k11r") && itemLestTwo[1].equals("o11r"))
									|| (itemLestTwo[1].equals("k11r") && itemLestTwo[0].equals("o11r"))
									|| (itemLestTwo[0].equals("k12b") && itemLestTwo[1].equals("o12b"))
									|| (itemLestTwo[1].equals("k12b") && itemLestTwo[0].equals("o12b"))
									|| (itemLestTwo[0].equals("k12r") && itemLestTwo[1].equals("o12r"))
									|| (itemLestTwo[1].equals("k12r") && itemLestTwo[0].equals("o12r"))
									|| (itemLestTwo[0].equals("m11") && itemLestTwo[1].equals("n11"))
									|| (itemLestTwo[1].equals("m11") && itemLestTwo[0].equals("n11"))
									|| (itemLestTwo[0].equals("m12") && itemLestTwo[1].equals("n12"))
									|| (itemLestTwo[1].equals("m12") && itemLestTwo[0].equals("n12"))
									|| (itemLestTwo[0].equals("p21") && itemLestTwo[1].equals("a31"))
									|| (itemLestTwo[1].equals("p21") && itemLestTwo[0].equals("a31"))
									|| (itemLestTwo[0].equals("p22") && itemLestTwo[1].equals("a31"))
									|| (itemLestTwo[1].equals("p22") && itemLestTwo[0].equals("a31"))
									|| (itemLestTwo[0].equals("p23") && itemLestTwo[1].equals("a32"))
									|| (itemLestTwo[1].equals("p23") && itemLestTwo[0].equals("a32"))
									|| (itemLestTwo[0].equals("p24") && itemLestTwo[1].equals("a31"))
									|| (itemLestTwo[1].equals("p24") && itemLestTwo[0].equals("a31"))
									|| (itemLestTwo[0].equals("x11") && itemLestTwo[1].equals("y32"))
									|| (itemLestTwo[1].equals("x11") && itemLestTwo[0].equals("y32"))
									|| (itemLestTwo[0].equals("x12") && itemLestTwo[1].equals("y31"))
									|| (itemLestTwo[1].equals("x12") && itemLestTwo[0].equals("y31"))
									|| (itemLestTwo[0].equals("x21") && itemLestTwo[1].equals("y31"))
									|| (itemLestTwo[1].equals("x21") && itemLestTwo[0].equals("y31"))
									|| (itemLestTwo[0].equals("x22") && itemLestTwo[1].equals("y31"))
									|| (itemLestTwo[1].equals("x22") && itemLestTwo[0].equals("y31"))
									|| (itemLestTwo[0].equals("x23") && itemLestTwo[1].equals("y32"))
									|| (itemLestTwo[1].equals("x23") && itemLestTwo[0].equals("y32"))
									|| (itemLestTwo[0].equals("x24") && itemLestTwo[1].equals("y34"))
									|| (itemLestTwo[1].equals("x24") && itemLestTwo[0].equals("y34"))
									|| (itemLestTwo[0].equals("z12") && itemLestTwo[1].equals("z31"))
									|| (itemLestTwo[1].equals("z12") && itemLestTwo[0].equals("z31"))
									) {
								if (arrItem.length > 10) {
									double dPro = Math.random();
									Log.i("info", "dPro=" + dPro);
									if (dPro < 0.6) {
										iCount = (int) (0 + Math.random() * 4);
									} else {
										iCount = (int) (4 + Math.random() * (arrItem.length - 4));
									}
								} else {
									iCount = (int) (0 + Math.random() * arrItem.length);
								}
								sItemLastName = arrItem[iCount];
								// 防止空管道
								while (sItemLastName.equals("") || sItemLastName == null) {
									iCount = (int) (0 + Math.random() * arrItem.length);
									sItemLastName = arrItem[iCount];
								}
							} else if (sItemLastName.equals("") || sItemLastName == null) {
								if (arrItem.length > 10) {
									if (Math.random() < 0.8) {
										iCount = (int) (0 + Math.random() * 4);
									} else {
										iCount = (int) (4 + Math.random() * (arrItem.length - 4));
									}
								} else {
									iCount = (int) (0 + Math.random() * arrItem.length);
								}
								sItemLastName = arrItem[iCount];
								// 防止空管道
								while (sItemLastName.equals("") || sItemLastName == null) {
									iCount = (int) (0 + Math.random() * arrItem.length);
									sItemLastName = arrItem[iCount];
								}
							} else {
								Log.i("info", "sItemLastName="+sItemLastName);
								// Otherwise a piece with a partner is followed by that partner:
								// g11 gives e11, and since that pair is then complete the next
								// draw is fresh. The first matching branch wins, so a31 always
								// gives f21, e11 gives g11, e12 gives g12, a32 gives f23, a34
								// gives f24, y31 gives x12 and y32 gives x11.
								if (sItemLastName.equals("f21")) {
									sItemLastName = "a31";
								}else if (sItemLastName.equals("a31")){
									sItemLastName = "f21";
								} else if (sItemLastName.equals("f22")) {
									sItemLastName = "a31";
								}else if (sItemLastName.equals("a31")){
									sItemLastName = "f22";
								} else if (sItemLastName.equals("f23")) {
									sItemLastName = "a32";
								}else if (sItemLastName.equals("a32")){
									sItemLastName = "f23";
								} else if (sItemLastName.equals("f24")) {
									sItemLastName = "a34";
								}else if (sItemLastName.equals("a34")){
									sItemLastName = "f24";
								} else if (sItemLastName.equals("g11")) {
									sItemLastName = "e11";
								}else if (sItemLastName.equals("e11")){
									sItemLastName = "g11";
								} else if (sItemLastName.equals("g12")) {
									sItemLastName = "e12";
								}else if (sItemLastName.equals("e12")){
									sItemLastName = "g12";
								} else if (sItemLastName.equals("g21")) {
									sItemLastName = "e12";
								}else if (sItemLastName.equals("e12")){
									sItemLastName = "g21";
								} else if (sItemLastName.equals("g22")) {
									sItemLastName = "e12";
								}else if (sItemLastName.equals("e12")){
									sItemLastName = "g22";
								}else if (sItemLastName.equals("g23")) {
									sItemLastName = "e11";
								}else if (sItemLastName.equals("e11")){
									sItemLastName = "g23";
								}else if (sItemLastName.equals("g24")) {
									sItemLastName = "e11";
								}else if (sItemLastName.equals("e11")){
									sItemLastName = "g24";
								} else if (sItemLastName.equals("k11b")) {
									sItemLastName = "o11b";
								}else if (sItemLastName.equals("o11b")){
									sItemLastName = "k11b";
								} else if (sItemLastName.equals("k11r")) {
									sItemLastName = "o11r";
								}else if (sItemLastName.equals("o11r")){
									sItemLastName = "k11r";
								} else if (sItemLastName.equals("k12b")) {
									sItemLastName = "o12b";
								}else if (sItemLastName.equals("o12b")){
									sItemLastName = "k12b";
								} else if (sItemLastName.equals("k12r")) {
									sItemLastName = "o12r";
								}else if (sItemLastName.equals("o12r")){
									sItemLastName = "k12r";
								} else if (sItemLastName.equals("m11")) {
									sItemLastName = "n11";
								}else if (sItemLastName.equals("n11")){
									sItemLastName = "m11";
								} else if (sItemLastName.equals("m12")) {
									sItemLastName = "n12";
								}else if (sItemLastName.equals("n12")){
									sItemLastName = "m12";
								}else if (sItemLastName.equals("p21")) {
									sItemLastName = "a31";
								}else if (sItemLastName.equals("a31")){
									sItemLastName = "p21";
								} else if (sItemLastName.equals("p22")) {
									sItemLastName = "a31";
								}else if (sItemLastName.equals("a31")){
									sItemLastName = "p22";
								} else if (sItemLastName.equals("p23")) {
									sItemLastName = "a32";
								}else if (sItemLastName.equals("a32")){
									sItemLastName = "p23";
								} else if (sItemLastName.equals("p24")) {
									sItemLastName = "a34";
								}else if (sItemLastName.equals("a34")){
									sItemLastName = "p24";
								} else if (sItemLastName.equals("x11")) {
									sItemLastName = "y32";
								}else if (sItemLastName.equals("y32")){
									sItemLastName = "x11";
								} else if (sItemLastName.equals("x12")) {
									sItemLastName = "y31";
								}else if (sItemLastName.equals("y31")){
									sItemLastName = "x12";
								} else if (sItemLastName.equals("x21")) {
									sItemLastName = "y31";
								}else if (sItemLastName.equals("y31")){
									sItemLastName = "x21";
								} else if (sItemLastName.equals("x22")) {
									sItemLastName = "y31";
								}else if (sItemLastName.equals("y31")){
									sItemLastName = "x22";
								} else if (sItemLastName.equals("x23")) {
									sItemLastName = "y32";
								}else if (sItemLastName.equals("y32")){
									sItemLastName = "x23";
								} else if (sItemLastName.equals("x24")) {
									sItemLastName = "y34";
								}else if (sItemLastName.equals("y34")){
									sItemLastName = "x24";
								}else if (sItemLastName.equals("z12")) {
									sItemLastName = "z31";
								}else if (sItemLastName.equals("z31")){
									sItemLastName = "z12";
								} else {
									// Names without a partner lead to a fresh draw weighted 80 %
									// toward the first four.
									if (arrItem.length > 10) {
										double dPro = Math.random();
										Log.i("info", "111dPro=" + dPro);
										if (dPro < 0.8) {
											iCount = (int) (0 + Math.random() * 4);
										} else {
											iCount = (int) (4 + Math.random() * (arrItem.length - 4));
										}
									} else {
										iCount = (int) (0 + Math.random() * arrItem.length);
									}
									sItemLastName = arrItem[iCount];
									// 防止空管道
									while (sItemLastName.equals("") || sItemLastName == null) {
										iCount = (int) (0 + Math.random() * arrItem.length);
										sItemLastName = arrItem[iCount];
									}
								}
							
							}
							// Shifts the history: the new name becomes index 0 and the previous
							// one index 1.
							itemLestTwo[1] = itemLestTwo[0];
							itemLestTwo[0] = sItemLastName;
						}
						Log.i("info", "sItemName=" + sItemLastName + "----iCount=" + iCount);

						// The piece starts at x = fWindowWidth, just past the right edge, on the
						// belt row fWindowHight − 53 dp (y = 614 at 720 px and density 2), and
						// mRunnable slides it in.
						if (sItemLastName != null && !"".equals(sItemLastName)) {
							iYesPipeCount++;
							double dRandom = Math.random();
							Itemconveyor item = new Itemconveyor(GameConveyorActivity.this, sItemLastName, dRandom);
							item.setPadding((int) (fWindowWidth), (int) (fWindowHight - ITEM_W * dm.density - 3
									* dm.density), 0, 0);
							newImg.add(item);
							rlItem.addView(item);
						}
					}
					if (mRthread) {
						mHandler.post(mRunnable);
						mRthread = false;
					}
				}
				break;
			case MSG_START_ANIM:
				animCor.start();
				break;
			//开始吃管道
			case MSG_START_EAT:
				// Reopens img_jiqiKou: the opening animation plays, and MSG_ANIM_OPEN hides the
				// view 200 ms later.
				img_jiqiKou.setBackgroundResource(R.anim.iv_kou_open);
				animOPen = (AnimationDrawable) img_jiqiKou.getBackground();
				animOPen.start();
				mHandler.sendEmptyMessageDelayed(MSG_ANIM_OPEN, 200);
				break;
			// Follows the closing animation started by an eat 440 ms earlier with the looping
			// iv_kou animation.
			case MSG_ANIM_CLOSE:
				animClose.stop();
				img_jiqiKou.setBackgroundResource(R.anim.iv_kou);
				animKou = (AnimationDrawable) img_jiqiKou.getBackground();
				animKou.start();
				break;
			case MSG_ANIM_OPEN:
				animOPen.stop();
				img_jiqiKou.setVisibility(View.INVISIBLE);
				break;
			// Restart from the pause dialog. On levels 1 and 2 the ivShou animation is cleared,
			// and initMap makes a new pointer; from level 3 spawning and the Timer are turned back
			// on. The level is then rebuilt and img_jiqiKou reopened.
			case TAG_BTN_RESTART:
				if (app.getiCurLevel()==1||app.getiCurLevel()==2) {
					if (dialog_pause != null && dialog_pause.isShowing() && !isFinishing()) {
						dialog_pause.cancel();
						animCor.start();
						app.itag = 0;
						ivShou.clearAnimation();
						ivShou=null;
					}
				} else {
					if (dialog_pause != null && dialog_pause.isShowing() && !isFinishing()) {
						dialog_pause.cancel();
						animCor.start();
						bmThreadpause = true;
						bIsPause = true;
						app.itag = 0;
					}
				}
					newImg.clear();
					setInitState();
					mHandler.sendEmptyMessage(MSG_START_EAT);
				break;
			// Pause: stops the belt animation and any queued mouse step and opens a new
			// PauseDialog. From level 3 spawning and the Timer stop too, while levels 1 and 2
			// leave bmThreadpause and bIsPause as they are.
			case TAG_BTN_PAUSE:
				if (mHandler.hasMessages(MSG_MOUSE_GO)) {
					mHandler.removeMessages(MSG_MOUSE_GO);
				}
				if(app.getiCurLevel()==1||app.getiCurLevel()==2){
					animCor.stop();
				}else{
					animCor.stop();
					bmThreadpause = false;
					bIsPause = false;
				}

				dialog_pause = new PauseDialog(GameConveyorActivity.this,R.style.MyDialog ,mHandler,2);
				if (dialog_pause != null && !dialog_pause.isShowing() && !isFinishing()) {
					dialog_pause.show();
				}
				break;
			// Continue: a running mouse gets its step again, and the dialog closes with the belt
			// animation restarted; from level 3 spawning and the Timer resume.
			case TAG_BTN_CONTINUE:
				if (iState == STATE_MOUSE_RUNNING) {
					bIsPause = true;
					mHandler.sendEmptyMessage(MSG_MOUSE_GO);
				}
				if(app.getiCurLevel()==1||app.getiCurLevel()==2){
					if (dialog_pause != null && dialog_pause.isShowing() && !isFinishing()) {
						dialog_pause.cancel();
						animCor.start();
						app.itag = 0;
					}
				}else{
					if (dialog_pause != null && dialog_pause.isShowing() && !isFinishing()) {
						dialog_pause.cancel();
						animCor.start();
						bmThreadpause = true;
						bIsPause = true;
						app.itag = 0;
						
					}
				}
			
				break;
			case MSG_CHECK_HELP:
				// Set so that leaving for the help screen does not open the pause dialog. Levels 1
				// and 2, and any level that opens no help page, clear it again.
				app.itag = MSG_GAME_KEYDOWN;
				if (app.iCurLevel == 1||app.iCurLevel==2) {
					app.itag = 0;
				}
				
				Intent intent =  new Intent(GameConveyorActivity.this,HelpActivity.class);

				// Levels 3, 6, 9, 12, 15, 23, 36, 41 and 47 each open HelpActivity with their own
				// value passed through addFlags; every other level opens nothing.
				if(app.iCurLevel == 3){
					
					intent.addFlags(13);
					startActivity(intent);
				}else if (app.iCurLevel == 6) {
					intent.addFlags(2);
					startActivity(intent);
				}else if (app.iCurLevel == 9) {
					intent.addFlags(11);
					startActivity(intent);
				}else if (app.iCurLevel == 12) {
					intent.addFlags(1);
					startActivity(intent);
				}else if (app.iCurLevel == 15) {
					intent.addFlags(10);
					startActivity(intent);
				}else if (app.iCurLevel == 23) {
					intent.addFlags(9);
					startActivity(intent);
				}else if (app.iCurLevel == 41) {
					intent.addFlags(12);
					startActivity(intent);
				}else if (app.iCurLevel == 47) {
					intent.addFlags(8);
					startActivity(intent);
				}else if (app.iCurLevel == 36) {
					intent.addFlags(7);
					startActivity(intent);
				}else{
					app.itag = 0;
				}
				break;
			case MSG_BUY_SOMETHING:
				System.out.println("i am MSG_BUY_SOMETHING msg.arg1= "+msg.arg1);
					// arg1 selects what was bought: 101 moves to the next level, rebuilds it and
					// saves the scene as paid; 102 and 103 add five ClearTimes or ZhaDanTimes
					// charges and redraw their counters.
					switch (msg.arg1) {
					case 101:
						dialogResult.dismiss();
						dialogResult = null;
						app.iCurLevel += 1;
						newImg.clear();
						setInitState();
						app.saveIsPaid(true, app.iCurScene);
						break;
					case 102:
						app.saveClearTimes(app.getClearTimes() + 5);
							tvSaoTimes.setText("x" + app.getClearTimes());
							tvSaoTimes1.setText("x" + app.getClearTimes());
						break;
					case 103:
						app.saveZhaDanTimes(app.getZhaDanTimes() + 5);
						tvAddTimes.setText("x" + app.getZhaDanTimes());
						tvAddTimes1.setText("x" + app.getZhaDanTimes());
						
						break;
					}
					break;
			// Makes btnSao and btn_boom_select clickable again.
			case MSG_BTN_CLICKABLE:
				btnSao.setClickable(true);
				btn_boom_select.setClickable(true);
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Dispatches button clicks. During a tutorial (isHelp), only btn_pause is handled and every
	 * other click, the result dialog buttons included, is ignored.
	 */
	@Override
	public void onClick(View v) {
		if(!isHelp){
	
		
		switch (v.getId()) {
		// 结果弹出框中的页面跳转
		case R.id.btnDialogHome:
			// Result dialog buttons: home goes to MenuActivity, refresh rebuilds the same level,
			// and next moves on.
			dialogResult.dismiss();
			dialogResult = null;
			Intent intent = new Intent(GameConveyorActivity.this, MenuActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btnDialogRefresh:
			Log.i("info", "R.id.btnDialogRefresh");
			newImg.clear();
			setInitState();
			dialogResult.dismiss();
			dialogResult = null;
			break;
		case R.id.btnDialogNext:
			Log.i("info", "R.id.btnDialogNext");
			SoundPlayer.startMusicBg();
			// A next level exists only if its string resource does: getIdentifier returns 0 for a
			// missing name, so after level 12 the lookup of level_<scene>_13 decides between
			// rebuilding and SceneActivity. This check uses app.iCurScene, while initMap always
			// loads scene 4.
			String sMapName = "level_" + app.iCurScene + "_" + (app.iCurLevel + 1);
			int iID = getResources().getIdentifier(sMapName, "string", getPackageName());
			if ((iID == 0)) {
				dialogResult.dismiss();
				intent = new Intent(GameConveyorActivity.this, SceneActivity.class);
				startActivity(intent);
				finish();
			} else {
				dialogResult.dismiss();
				dialogResult = null;
				app.iCurLevel++;
				newImg.clear();
				setInitState();
			}
			break;
		// Shows btn_boom_select again, which disarms removal of grid pieces.
		case R.id.game_time:
			btn_boom_select.setVisibility(View.VISIBLE);
			break;
		case R.id.btnBook:
			// itag is set so that leaving for HelpActivity does not open the pause dialog.
			app.itag = MSG_GAME_KEYDOWN;
			Intent intent2 = new Intent(GameConveyorActivity.this, HelpActivity.class);
			intent2.addFlags(0);
			startActivity(intent2);
			break;
		case R.id.btn_pause:
			mHandler.sendEmptyMessage(TAG_BTN_PAUSE);
			break;
		case R.id.ivStart:
			
			// Start works only in STATE_RUNNING, so a second tap while the mouse runs does
			// nothing. On level 1, isHelp keeps this click away until a piece is placed, which is
			// also when anim_Lvl_1 is set.
			if (iState == STATE_RUNNING) {
				mouseGo();
				if(app.iCurLevel==1){
					anim_Lvl_1.stop();
					ivShou.setVisibility(View.GONE);
				}
				if(app.iCurLevel==2 && anim_Lvl_1 != null){
					anim_Lvl_1.stop();
					ivShou.setVisibility(View.GONE);
				}
			}

			break;
		case R.id.btnRefresh:
			newImg.clear();
			setInitState();
			break;
		case R.id.btnPlaySound:
			// Sound and music are both set to the negation of the music flag before it changes, so
			// they end equal: with music on, both turn off.
			SoundPlayer.setSoundSt(!SoundPlayer.isMusicSt());
			SoundPlayer.setMusicSt(!SoundPlayer.isMusicSt());

			if (SoundPlayer.isMusicSt()) {
				btnPlaySound.setBackgroundResource(R.drawable.btn_sound_on);
				if (iState == STATE_MOUSE_RUNNING) {
					SoundPlayer.startMusicGo();

				} else if (iState == STATE_RUNNING) {
					SoundPlayer.startMusicBg();

				}
			} else {
				btnPlaySound.setBackgroundResource(R.drawable.btn_sound_off);
				SoundPlayer.pauseMusicBg();
				SoundPlayer.pauseMusicGo();
			}
			break;
		case R.id.btnSao:
			// Clears the whole belt for one ClearTimes charge: each piece's children are hidden
			// and the list is emptied, and a running blood bar goes back to 10 and re-arms isBar.
			// With no charges it opens GetCoinActivity instead.
			int times = app.getClearTimes();
			if (times > 0) {
				int ii = 0;
				ArrayList<Itemconveyor> disList = new ArrayList<Itemconveyor>();
				for (Itemconveyor item : newImg) {
					if (item != null) {
						disList.add(item);
					}
					ii++;
				}
				for (Itemconveyor item : disList) {
					if (item != null) {
						int iCount = item.getChildCount();
						for (int i = 0; i < iCount; i++) {
							item.getChildAt(i).setVisibility(View.GONE);
						}
					}
				}
				newImg.removeAll(disList);
				disList.clear();
				if (pBar.getProgress() != 10) {
					pBar.setVisibility(View.INVISIBLE);
					pBar.setProgress(10);
					isBar = true;
					bBlood = false;
					if (animBar != null) {
						animBar.stop();
					}

					img_jiqi.setBackgroundResource(R.drawable.jiqi1);
				}
				app.saveClearTimes((times - 1));
				tvSaoTimes.setText("x" + app.getClearTimes());
				tvSaoTimes1.setText("x" + app.getClearTimes());
			} else if (times == 0) {
				Intent intent5 = new Intent(this, GetCoinActivity.class);
				startActivity(intent5);

				app.saveClearTimes(0);
				tvSaoTimes.setText("0");
				tvSaoTimes1.setText("0");
			}
			break;
		case R.id.game_boom_select:
			// With no ZhaDanTimes charges, opens GetCoinActivity. Otherwise it hides the button,
			// which arms removal: the next touch on a movable grid piece deletes it and shows the
			// button again.
			if (app.getZhaDanTimes() == 0) {
				Intent intent4 = new Intent(this, GetCoinActivity.class);
				startActivity(intent4);
				break;
			} else {
				btn_boom_select.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
		}else{
			switch(v.getId()){
			case R.id.btn_pause:
				mHandler.sendEmptyMessage(TAG_BTN_PAUSE);
				break;
			}
		}
	}

	public void showTipDialog(int iPic, int iArrID, int iArrPrice, int iIndex, String payCode) {
	}

	/**
	 * Handles drag and drop for the whole game area. ACTION_DOWN picks a belt piece to drag or
	 * acts on a grid piece at once; ACTION_MOVE moves the drag copy and drop marker; ACTION_UP
	 * drops the belt piece into an empty cell, onto img_jiqi, or back onto the belt.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 把触摸事件变成当前坐标。
		float fTouchX = event.getX();
		float fTouchY = event.getY();

		switch (event.getAction()) {
		// After ACTION_DOWN, an iSelectIndex above -1 marks a belt piece held for dragging, since
		// the grid branch and non-movable belt pieces reset it to -1.
		case MotionEvent.ACTION_DOWN:
			// 判断上面下面
			iSelectIndex = getIndexWithPoint(new Point((int) fTouchX, (int) fTouchY));

			// 选中下面
			if (iSelectIndex > -1 && fTouchX >= 0 && fTouchY > (int) (fWindowHight - ITEM_W * dm.density - 3 * dm.density)
					&& fTouchY < (int) fWindowHight) {
				// The index here is a position in newImg; any index past the end of the belt list
				// is rejected.
				if (iSelectIndex >= newImg.size()) {
					iSelectIndex = -1;
					return false;
				}
				// The tutorials allow only belt position 2 on level 1 and 6 on level 2.
				if(app.getiCurLevel()==1){
					if(iSelectIndex!=2){
						iSelectIndex = -1;
						return false;
					}
				}else if(app.getiCurLevel()==2){
					if(iSelectIndex!=6){
						iSelectIndex = -1;
						return false;
					}
				}
				
				
				itemSelect = newImg.get(iSelectIndex);
				String sIt = itemSelect.sItem;
				if (itemSelect != null && itemSelect.isEnabled()) {

					// The original is hidden behind its ivHei overlay, and a copy with the same
					// name and random value is added to follow the finger; the copy stays hidden
					// until the first ACTION_MOVE.
					newItemconveyor = new Itemconveyor(this, sIt, itemSelect.dRandom);
					newItemconveyor.bringToFront();
					for (int i = 0; i < newItemconveyor.getChildCount(); i++) {
						newItemconveyor.getChildAt(i).setVisibility(View.INVISIBLE);
					}
					for (int i = 0; i < itemSelect.getChildCount(); i++) {
						itemSelect.getChildAt(i).setVisibility(View.INVISIBLE);
					}
					itemSelect.ivHei.setBackgroundResource(R.drawable.iv_hei);
					itemSelect.ivHei.setVisibility(View.VISIBLE);
					rlItem.addView(newItemconveyor);

					// Movable pieces stay selected for the drag and show the grid background.
					if (itemSelect.bCanMove) {
						ivBgGrid.setVisibility(View.VISIBLE);
						itemSelect.bringToFront();
						if ("yz".contains(itemSelect.sType)) {
							itemSelect.hideExt();
						}
					} else {
						if ("j".equals(itemSelect.sType)) {
							itemSelect.rotate();
							SoundPlayer.playSound(R.raw.zhuanpipe);
						}
						// No drag follows, and ACTION_UP shows only a dragged piece again, so it is
						// shown here.
						for (int i = 0; i < itemSelect.getChildCount(); i++) {
							itemSelect.getChildAt(i).setVisibility(View.VISIBLE);
						}
						itemSelect.ivHei.setVisibility(View.GONE);
						iSelectIndex = -1;
					}
				} else {
					iSelectIndex = -1;
				}
			}

			// Grid touch on a movable piece: if removal is armed (btn_boom_select hidden) and a
			// ZhaDanTimes charge is left, the piece is removed, and a j piece also rotates. Grid
			// pieces are never dragged, so the selection is cleared at the end.
			if (iSelectIndex > -1 && fTouchX > posItemX && fTouchX < posItemX + ITEM_COL * ITEM_W * dm.density
					&& fTouchY > posItemY && fTouchY < posItemY + ITEM_ROW * ITEM_H * dm.density) {
				itemSelect = arrItems[iSelectIndex];
				if (itemSelect != null && itemSelect.isEnabled()) {
					if (itemSelect.bCanMove) {

						if (btn_boom_select.getVisibility() == View.GONE) {

							if (app.getZhaDanTimes() > 0) {
								btn_boom_select.setVisibility(View.VISIBLE);
								int iCount = itemSelect.getChildCount();
								for (int i = 0; i < iCount; i++) {
									itemSelect.getChildAt(i).setVisibility(View.GONE);
								}
								// The cell becomes empty for later drops; the piece's view stays
								// in rlItem with its children hidden.
								arrItems[iSelectIndex] = null;
								app.saveZhaDanTimes(app.getZhaDanTimes() - 1);
								tvAddTimes.setText("x" + app.getZhaDanTimes());
								tvAddTimes1.setText("x" + app.getZhaDanTimes());
							} else if (app.getZhaDanTimes() == 0) {
							}
						}
						ivBgGrid.setVisibility(View.VISIBLE);
						itemSelect.bringToFront();

						if ("yz".contains(itemSelect.sType)) {
							itemSelect.hideExt();
						}
						if ("j".equals(itemSelect.sType)) {
							itemSelect.rotate();
							SoundPlayer.playSound(R.raw.zhuanpipe);
						

							if (btn_boom_select.getVisibility() == View.GONE) {

								if (app.getZhaDanTimes() > 0) {
									btn_boom_select.setVisibility(View.VISIBLE);
									int iCount = itemSelect.getChildCount();
									for (int i = 0; i < iCount; i++) {
										itemSelect.getChildAt(i).setVisibility(View.GONE);
									}
									arrItems[iSelectIndex] = null;
									app.saveZhaDanTimes(app.getZhaDanTimes() - 1);
									tvAddTimes.setText("x" + app.getZhaDanTimes());
									tvAddTimes1.setText("x" + app.getZhaDanTimes());
								} else if (app.getZhaDanTimes() == 0) {
								}
							}
						}

						iSelectIndex = -1;
					} else {
						iSelectIndex = -1;
					}
				} else {
					iSelectIndex = -1;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// The drop marker and drag copy are cleared on every release, whatever was selected.
			iv_bai.ivHei.setVisibility(View.INVISIBLE);
			if (newItemconveyor != null) {
				rlItem.removeView(newItemconveyor);
				newItemconveyor = null;
			}
			if (iSelectIndex > -1) {
				for (int i = 0; i < itemSelect.getChildCount(); i++) {
					itemSelect.getChildAt(i).setVisibility(View.VISIBLE);
				}
				// Drop cell under the finger, or -1 outside the grid.
				int iUpIndex = getGridIndexWithPoint(new Point((int) fTouchX, (int) fTouchY));
				newImg.get(iSelectIndex).ivHei.setVisibility(View.GONE);
				// Tutorial drops: level 1 accepts only cell 2, and level 2 accepts cell 10 or
				// img_jiqi while it can eat. Any other release returns early, leaving the original
				// on the belt with its children shown again, since only the copy moved.
				if(app.iCurLevel==1){
					if(iUpIndex!=2){
						return false;
					}
				}else if(app.iCurLevel==2){
					if(iUpIndex!=10){
						if (fTouchX > img_jiqi.getLeft() && fTouchX < img_jiqi.getLeft() + 78 * dm.density
								&& fTouchY > img_jiqi.getTop() && fTouchY < img_jiqi.getTop() + 111 * dm.density
								&& bEat) {
							
						}else{
							return false;
						}
						
					}
				}
				// 判断新位置是否能放置
				if (iUpIndex > -1 && iUpIndex < arrItems.length) {
					Point pNew = getPointWithIndex(iUpIndex);
					// Empty cell: the piece moves into the grid, leaves the belt and stops any
					// blood countdown. In the tutorials, ivShou switches to the lvl_1_dian
					// animation beside ivStart, and isHelp is cleared.
					if (arrItems[iUpIndex] == null) {
						if(app.iCurLevel==1){
							ivShou.clearAnimation();
							ivShou.setBackgroundResource(R.anim.lvl_1_dian);
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(75*dm.density),(int)(75*dm.density));
							params.topMargin =  (int) (ivStart.getTop()+ 20*dm.density);
							params.leftMargin = (int) (ivStart.getLeft()+fLeft);
							ivShou.setLayoutParams(params);
							anim_Lvl_1 = (AnimationDrawable) ivShou.getBackground();
							anim_Lvl_1.start();
						}else if(app.iCurLevel==2){
							ivShou.clearAnimation();
							ivShou.setBackgroundResource(R.anim.lvl_1_dian);
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(75*dm.density),(int)(75*dm.density));
							params.topMargin =  (int) (ivStart.getTop()+ 20*dm.density+2*dm.density*ITEM_W);
							params.leftMargin = (int) (ivStart.getLeft()+fLeft);
							ivShou.setLayoutParams(params);
							anim_Lvl_1 = (AnimationDrawable) ivShou.getBackground();
							anim_Lvl_1.start();
						}
						itemSelect.setPadding(pNew.x, pNew.y, 0, 0);
						arrItems[iUpIndex] = itemSelect;
						newImg.remove(itemSelect);
						if (animBar != null) {
							animBar.stop();
						}
						img_jiqi.setBackgroundResource(R.drawable.jiqi1);
						pBar.setVisibility(View.INVISIBLE);
						pBar.setProgress(10);
						isBar = true;
						bBlood = false;
						isHelp =  false;
						
					} else {
						// Occupied cell, or outside the grid: the piece is set back to its own
						// belt position iLeft.
						newImg.get(iSelectIndex).setPadding(newImg.get(iSelectIndex).iLeft,
								(int) (fWindowHight - ITEM_W * dm.density - 3 * dm.density), 0, 0);
					}
				} else {
					newImg.get(iSelectIndex).setPadding(newImg.get(iSelectIndex).iLeft,
							(int) (fWindowHight - ITEM_W * dm.density - 3 * dm.density), 0, 0);
				}
				// Eating: a release over img_jiqi's 78 × 111 dp box while bEat holds, on any level
				// but 1, removes the piece from the belt by position. It plays the closing
				// animation, resets the blood bar and starts the eating cooldown.
				if (fTouchX > img_jiqi.getLeft() && fTouchX < img_jiqi.getLeft() + 78 * dm.density
						&& fTouchY > img_jiqi.getTop() && fTouchY < img_jiqi.getTop() + 111 * dm.density && bEat&&app.iCurLevel!=1) {
					int iCount = itemSelect.getChildCount();
					for (int i = 0; i < iCount; i++) {
						itemSelect.getChildAt(i).setVisibility(View.GONE);
					}
					// After level 2's eat, ivShou gets a new repeating path, 250 dp left and up
					// toward the grid.
					if(app.iCurLevel==2){
						isHelp = false;
						ivShou.clearAnimation();
						TAshou1 = new TranslateAnimation(
								0,-250*dm.density,0,
								-( fWindowHight - (ITEM_W*2+20)*dm.density));
						TAshou1.setDuration(1150);
						TAshou1.setRepeatCount(-1);
						ivShou.startAnimation(TAshou1);
					}
					newImg.remove(iSelectIndex);
					
					img_jiqiKou.setVisibility(View.VISIBLE);
					img_jiqiKou.setBackgroundResource(R.anim.iv_kou_close);
					animClose = (AnimationDrawable) img_jiqiKou.getBackground();
					animClose.start();
					mHandler.sendEmptyMessageDelayed(MSG_ANIM_CLOSE, 440);

					pBar.setVisibility(View.INVISIBLE);
					pBar.setProgress(10);
					if (animBar != null) {
						animBar.stop();
					}
					img_jiqi.setBackgroundResource(R.drawable.jiqi1);
					isBar = true;
					bBlood = false;
					bEat = false;
					// Level 2 turns spawning on only now that the eaten piece has left the belt, so
					// the spawn thread cannot see it as the seventh piece.
					if (app.iCurLevel == 2) {
						bmThreadpause = true;
					}
				}
				// Relinks dependent pieces after any change to the grid, and restarts the belt
				// animation.
				checkItem();
				animCor.start();
			}
			ivBgGrid.setVisibility(View.GONE);
			iSelectIndex = -1;
			itemSelect = null;
			break;
		case MotionEvent.ACTION_MOVE:
			// 移动上面
			if (iSelectIndex > -1) {
				// The drag copy appears on the first move. While the finger is over the grid,
				// iv_bai marks the cell under it, found with the same cell maths as the drop.
				for (int i = 0; i < newItemconveyor.getChildCount(); i++) {
					newItemconveyor.getChildAt(i).setVisibility(View.VISIBLE);
				}
				if (iSelectIndex > -1 && fTouchX > posItemX && fTouchX < posItemX + ITEM_COL * ITEM_W * dm.density
						&& fTouchY > posItemY && fTouchY < posItemY + ITEM_ROW * ITEM_H * dm.density) {
					int iUpIndex = getGridIndexWithPoint(new Point((int) fTouchX, (int) fTouchY));

					// 判断新位置是否能放置
					if (iUpIndex > -1 && iUpIndex < arrItems.length) {
						Point pNew = getPointWithIndex(iUpIndex);
						iv_bai.ivHei.setVisibility(View.VISIBLE);
						iv_bai.setPadding(pNew.x, pNew.y, 0, 0);
					}
				} else {
					iv_bai.ivHei.setVisibility(View.INVISIBLE);
				}

				// Padding centres the 50 dp copy on the finger: at x = 500 px with density 2 its
				// left padding is 450 px, and the right and bottom padding are set from the screen
				// size the same way.
				newItemconveyor.setPadding(
						(int) (fTouchX - ITEM_W * dm.density / 2),
						(int) (fTouchY - ITEM_W * dm.density / 2),
						(int) (dm.widthPixels - fTouchX - ITEM_W * dm.density / 2),
						(int) (dm.heightPixels - fTouchY - ITEM_W * dm.density / 2));
				// img_jiqi shows jiqi2 while a piece hovers over it and it can eat, and jiqi1
				// otherwise.
				if (bEat) {
					if (fTouchX > img_jiqi.getLeft() && fTouchX < img_jiqi.getLeft() + 78 * dm.density
							&& fTouchY > img_jiqi.getTop() && fTouchY < img_jiqi.getTop() + 111 * dm.density) {
						img_jiqi.setBackgroundResource(R.drawable.jiqi2);
					} else {
						img_jiqi.setBackgroundResource(R.drawable.jiqi1);
					}
				}

			}

			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * Refreshes pieces that depend on others: y pieces get showExt with their cell index. Each z12
	 * looks straight up its column, past empty cells, for the first piece above. A z31 there is
	 * linked: it takes the z12's ivExt and a reference to it, the z12 keeps the stop point, and
	 * showExt is called. Otherwise hideExt is called.
	 */
	private void checkItem() {
		for (int i = 0; i < arrItems.length; i++) {
			Itemconveyor itemLan = arrItems[i];
			if (itemLan != null) {
				if ("y".equals(itemLan.sType)) {
					itemLan.showExt(i);
				} else if ("z12".equals(itemLan.sItem)) {
					Point point = new Point(i % ITEM_COL, i / ITEM_COL);
					Itemconveyor itemDiao = null;
					// Example: a z12 at cell 21 (column 5, row 2) checks cell 13 and, if that is
					// empty, cell 5; a z31 there is linked, and pointDiao keeps (5, 0). The first
					// piece of any other kind ends the search.
					while (true) {
						point.set(point.x, point.y - 1);
						if (point.y >= 0) {
							Itemconveyor item2 = arrItems[point.x + point.y * ITEM_COL];
							if (item2 == null) {
								continue;
							} else {
								if ("z31".equals(item2.sItem)) {
									itemDiao = item2;
								}
								break;
							}
						} else {
							break;
						}
					}
					if (itemDiao != null) {
						itemLan.pointDiao = point;
						itemDiao.ivExt = itemLan.ivExt;
						itemDiao.itemLan = itemLan;
						itemLan.showExt(i);
					} else {
						itemLan.hideExt();
					}
				}
			}
		}
	}

	/**
	 * Starts the run: STATE_MOUSE_RUNNING halts spawning, sliding and bleeding, the belt and start
	 * animations stop, and mouse.go() is called.
	 */
	private void mouseGo() {
		iState = STATE_MOUSE_RUNNING;
		animCor.stop();
		mouse.go();
		// 小白老鼠跑音乐开启。。。。。
		SoundPlayer.startMusicGo();

		AnimationDrawable adStart = (AnimationDrawable) ivStart.getDrawable();
		adStart.stop();
	}

	/**
	 * Maps an index to a top-left padding point: 0 to 39 are grid cells, 40 and up are belt slots
	 * counted from 40, and negatives give (0, 0). With posItemX 240, posItemY 40 and density 2,
	 * cell 13 gives (740, 140), and index 42 gives (fLeft + 280, belt row).
	 */
	public Point getPointWithIndex(int index) {
		Point point;

		if (index >= 0 && index <= ITEM_ROW * ITEM_COL - 1) {
			point = new Point((int) (posItemX + index % ITEM_COL * ITEM_W * dm.density), (int) (posItemY + index
					/ ITEM_COL * ITEM_W * dm.density));
		} else if (index > ITEM_ROW * ITEM_COL - 1) {
			point = new Point((int) (fLeft + (index - ITEM_ROW * ITEM_COL) * 70 * dm.density),
					(int) (fWindowHight - ITEM_W * dm.density - 3 * dm.density));
		} else {
			point = new Point(0, 0);
		}
		return point;
	}
	/**
	 * Belt slot only, with no range check. getBeltPointWithIndex(2) equals getPointWithIndex(42).
	 */
	public Point getBeltPointWithIndex(int index) {
		Point point;
			point = new Point((int) (fLeft + (index ) * 70 * dm.density),
					(int) (fWindowHight - ITEM_W * dm.density - 3 * dm.density));
		return point;
	}

	private int getGridIndexWithPoint(Point p) {
		int index = -1;
		// 判断在上方区域， 位置
		if (p.x > posItemX && p.x < posItemX + ITEM_COL * ITEM_W * dm.density && p.y > posItemY
				&& p.y < posItemY + ITEM_ROW * ITEM_H * dm.density) {

			// Inverse of the grid part of getPointWithIndex; points on or outside the grid border
			// give -1. With the values above, (745, 150) gives column 5 and row 1, so cell 13.
			index = (int) ((p.x - posItemX) / (ITEM_W * dm.density)) + (int) ((p.y - posItemY) / (ITEM_H * dm.density))
					* ITEM_COL;
		}

		return index;
	}

	/**
	 * Like getGridIndexWithPoint, but a touch on the belt row returns the position in newImg of
	 * the first piece whose 50 dp wide ivRoot spans x, and -1 between pieces.
	 */
	private int getIndexWithPoint(Point p) {
		int index = -1;
		// 判断在上方区域， 位置
		if (p.x > posItemX && p.x < posItemX + ITEM_COL * ITEM_W * dm.density && p.y > posItemY
				&& p.y < posItemY + ITEM_ROW * ITEM_H * dm.density) {

			index = (int) ((p.x - posItemX) / (ITEM_W * dm.density)) + (int) ((p.y - posItemY) / (ITEM_H * dm.density))
					* ITEM_COL;
		} else {
			// 判断在下方区域， 位置
			if (p.x >= 0 && p.y > (int) (fWindowHight - ITEM_W * dm.density - 3 * dm.density) && p.y < (int) fWindowHight) {
				// Each piece's ivRoot.getLeft() is read, so the result follows the pieces as
				// mRunnable slides them.
				for (int i = 0; i < newImg.size(); i++) {
					if (p.x > newImg.get(i).ivRoot.getLeft() && p.x < newImg.get(i).ivRoot.getLeft() + ITEM_W * dm.density) {
						index = i;
						return index;
					}
				}
			}
		}
		return index;
	}

	/**
	 * Recycles the cached bitmaps, then stops both repeating jobs and the spawn thread's loop: the
	 * slide Runnable is removed, the Timer cancelled and bRun cleared.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(mRunnable);
		Set<String> set = arrDataCache.keySet();
		for (Iterator<String> iterator = set.iterator(); iterator.hasNext();) {
			String name = iterator.next();
			if (arrDataCache.get(name) != null) {
				arrDataCache.get(name).recycle();
			}
		}
		newImg.clear();

		tUpdateEat.cancel();
		bRun = false;
		animCor.stop();
		bmThreadpause = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back键弹出退出确认框
		boolean flag = false;
		// Back opens the exit dialog instead of leaving: itag keeps onPause from adding a pause
		// dialog, and the belt animation, Timer ticks and any queued mouse step stop until a
		// choice is made. For this key the method returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			app.itag = MSG_GAME_KEYDOWN;
			animCor.stop();
			// Levels 1 and 2 keep spawning as it is, as a pause does there.
			if (app.getiCurLevel() != 1 && app.getiCurLevel() != 2) {
				bmThreadpause=false;
			}
			bIsPause = false;
			if(mHandler.hasMessages(MSG_MOUSE_GO)){
				mHandler.removeMessages(MSG_MOUSE_GO);
			}
			exitDialog();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * The dialog cannot be cancelled, so only its two buttons can close it. "No" restores
	 * spawning (from level 3 on), the timer and any running mouse.
	 */
	private void exitDialog() {
		Dialog dialog_eixt = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_gameexit)
				.setMessage(R.string.dialog_gameexit_content)
				.setPositiveButton(R.string.dialog_gameexit_yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Yes leaves for MenuActivity, finishes this screen and clears itag.
						dialog.dismiss();
						Intent intent = new Intent(GameConveyorActivity.this, MenuActivity.class);
						startActivity(intent);
						finish();
						app.itag = 0;
					}
				}).setNegativeButton(R.string.dialog_gameexit_no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						app.itag = 0;
						dialog.dismiss(); // 点击取消后关闭dialog
						animCor.start();
						if (app.getiCurLevel() != 1 && app.getiCurLevel() != 2) {
							bmThreadpause = true;
						}
						if (iState == STATE_MOUSE_RUNNING) {
							mHandler.sendEmptyMessage(MSG_MOUSE_GO);
						}
						bIsPause = true;
						
					}
				}).create();
		dialog_eixt.setCanceledOnTouchOutside(false);
		dialog_eixt.setCancelable(false);
		dialog_eixt.show();
	}

	/** Handler的post所使用的Runnable对象 */
	private Runnable mRunnable = new Runnable() {
		

		@Override
		public void run() {
			// Slide step on the main thread, reposted every 5 ms. Piece k moves 3 px left only
			// while its left edge is past slot k (fLeft + 70 dp × k) and more than 20 dp right of
			// the piece ahead, so pieces queue into their slots. With fLeft 146 and density 2,
			// piece 2 stops within 3 px of 426 px. Only the first eight pieces move.
			if(bmThreadpause && iState != STATE_MOUSE_RUNNING && iState != STATE_OVER && iState != STATE_SUCCESS){
				if (newImg.size() > 0) {
					// getLeft() is 0 before a new view is laid out, so such a piece waits for the
					// next pass; iLeft is decremented and written back as left padding.
					if (newImg.get(0).ivRoot != null && newImg.get(0).ivRoot.getLeft() > fLeft + 0 * dm.density && newImg.get(0).ivRoot.getLeft() != 0) {
						newImg.get(0).iLeft -= 3;
						newImg.get(0).setPadding(newImg.get(0).iLeft, (int) (fWindowHight - ITEM_W * dm.density - 3 * dm.density), 0, 0);
						
						
					}
					if (newImg.size() > 1) {
						if (newImg.get(1).ivRoot != null && newImg.get(1).ivRoot.getLeft() > fLeft + 70 * dm.density
								&& newImg.get(1).ivRoot.getLeft() > newImg.get(0).ivRoot.getLeft() + 20 * dm.density && newImg.get(1).ivRoot.getLeft() != 0) {
							newImg.get(1).iLeft -= 3;
							newImg.get(1).setPadding(newImg.get(1).iLeft, (int) (fWindowHight - ITEM_W * dm.density - 3 * dm.density), 0, 0);
							
							
						}
						if (newImg.size() > 2) {
							if (newImg.get(2).ivRoot != null && newImg.get(2).ivRoot.getLeft() > fLeft + 140 * dm.density
									&& newImg.get(2).ivRoot.getLeft() > newImg.get(1).ivRoot.getLeft() + 20 * dm.density && newImg.get(2).ivRoot.getLeft() != 0) {
								newImg.get(2).iLeft -= 3;
								newImg.get(2).setPadding(newImg.get(2).iLeft, (int) (fWindowHight - ITEM_W * dm.density - 3 * dm.density), 0, 0);
								
								
							}
							if (newImg.size() > 3) {
								if (newImg.get(3).ivRoot != null && newImg.get(3).ivRoot.getLeft() > fLeft + 210 * dm.density
										&& newImg.get(3).ivRoot.getLeft() > newImg.get(2).ivRoot.getLeft() + 20 * dm.density && newImg.get(3).ivRoot.getLeft() != 0) {
									newImg.get(3).iLeft -= 3;
									newImg.get(3).setPadding(newImg.get(3).iLeft, (int) (fWindowHight - ITEM_W * dm.density - 3 * dm.density), 0, 0);
									
									
								}
								if (newImg.size() > 4) {
									if (newImg.get(4).ivRoot != null && newImg.get(4).ivRoot.getLeft() > fLeft + 280 * dm.density
											&& newImg.get(4).ivRoot.getLeft() > newImg.get(3).ivRoot.getLeft() + 20 * dm.density && newImg.get(4).ivRoot.getLeft() != 0) {
										newImg.get(4).iLeft -= 3;
										newImg.get(4).setPadding(newImg.get(4).iLeft, (int) (fWindowHight - ITEM_W * dm.density - 3 * dm.density), 0, 0);

										
									}
									if (newImg.size() > 5) {
										if (newImg.get(5).ivRoot != null && newImg.get(5).ivRoot.getLeft() > fLeft + 350 * dm.density
												&& newImg.get(5).ivRoot.getLeft() > newImg.get(4).ivRoot.getLeft() + 20 * dm.density && newImg.get(5).ivRoot.getLeft() != 0) {
											newImg.get(5).iLeft -= 3;
											newImg.get(5).setPadding(newImg.get(5).iLeft, (int) (fWindowHight - ITEM_W * dm.density - 3 * dm.density), 0, 0);
											
											
										}
										if (newImg.size() > 6) {
											if (newImg.get(6).ivRoot != null && newImg.get(6).ivRoot.getLeft() > fLeft + 420 * dm.density
													&& newImg.get(6).ivRoot.getLeft() > newImg.get(5).ivRoot.getLeft() + 20 * dm.density && newImg.get(6).ivRoot.getLeft() != 0) {
												newImg.get(6).iLeft -= 3;
												newImg.get(6).setPadding(newImg.get(6).iLeft, (int) (fWindowHight - ITEM_W * dm.density - 3 * dm.density), 0, 0);
												
												
											}
											if (newImg.size() > 7) {
												if (newImg.get(7).ivRoot != null && newImg.get(7).ivRoot.getLeft() > fLeft + 490 * dm.density
														&& newImg.get(7).ivRoot.getLeft() > newImg.get(6).ivRoot.getLeft() + 20 * dm.density && newImg.get(7).ivRoot.getLeft() != 0) {
													newImg.get(7).iLeft -= 3;
													newImg.get(7).setPadding(newImg.get(7).iLeft, (int) (fWindowHight - ITEM_W * dm.density - 3 * dm.density), 0, 0);
													
													
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			
			// Reposts itself even while sliding is off, so it moves pieces again as soon as the
			// flags allow; onDestroy removes it.
			mHandler.postDelayed(this, 5);
		}

		
	};
	/**
	 * Belt position of the piece being dragged, or -1; see ACTION_DOWN.
	 */
	private int iSelectIndex = -1;
	/**
	 * Piece chosen at ACTION_DOWN; cleared at ACTION_UP.
	 */
	private Itemconveyor itemSelect = null;
	/**
	 * When true, the Timer ticks count; onWindowFocusChanged, pause, continue and the back key set
	 * and clear it.
	 */
	private boolean bIsPause = true;

	/**
	 * Handler codes for the pause dialog's continue, pause and restart; they share mHandler's
	 * switch with the MSG_* codes.
	 */
	private final int TAG_BTN_CONTINUE = 10008;

	private final int TAG_BTN_PAUSE = 10007;

	private final int TAG_BTN_RESTART = 10003;
	private final int TAG_BTN_HELP = 10001;
	
}
