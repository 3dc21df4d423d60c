/*
 * Runs one level of a grid puzzle. It builds a 5 by 8 board of Item views from a level string
 * resource, lets the player drag movable items between cells or tap "j" items to rotate them, and
 * counts a time score down on a Timer until the mouse is sent off. Work from the timer thread
 * reaches the UI only as messages to mHandler, which also shows the result dialog for MSG_SUCCESS
 * and MSG_OVER. arrItems is the shared board model, indexed row * ITEM_COL + col. onCreate must
 * find the views in initMenu before setInitState positions them and starts a round.
 */
package cn.solrelin.game.saveMouse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for the menu, result-dialog and start-door views and as the touch
 * listener for the whole game layout. One onClick switch and one onTouch switch therefore route
 * all player input.
 */
public class GameActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Message codes for mHandler. The timer thread posts MSG_EAT and MSG_MOUSE_GO, and
	 * setInitState and startUpdateEat post MSG_VIEW_AD_START with a view in msg.obj.
	 */
	public static final int MSG_MOUSE_GO = 1;
	public static final int MSG_SUCCESS = 2;
	public static final int MSG_OVER = 3;
	public static final int MSG_REMOVE_VIEW = 4;

	private static final int MSG_ADEAT_STOP = 5;
	private static final int MSG_EAT = 6;
	public static final int MSG_VIEW_AD_START = 7;
	private static final int MSG_CHECK_HELP = 8;

	/**
	 * Values for iState. setInitState passes through STATE_PAUSE to STATE_RUNNING, mouseGo sets
	 * STATE_MOUSE_RUNNING, and the handler sets SUCCESS or OVER. onResume, onPause, onClick and
	 * the sound toggle branch on these values.
	 */
	public static final int STATE_SUCCESS = 1;
	public static final int STATE_OVER = 2;
	public static final int STATE_MOUSE_RUNNING = 3;
	public static final int STATE_PAUSE = 4;
	public static final int STATE_RUNNING = 5;

	private SaveMouseApp app;
	public DisplayMetrics dm;
	public RelativeLayout rlGame;
	public RelativeLayout rlItem;
	public Item[] arrItems;
	private Mouse mouse;
	private ImageButton btnOption;
	private ImageButton btnBook;
	private ImageButton btnRefresh;
	private Button btnLevel;
	private Timer tUpdateEat;

	private ImageView ivStart;
	private ImageView ivEat;
	private ImageView ivEnd;
	private ImageView ivHelp;
	private ImageView ivBgGrid;

	private ImageButton btnPlaySound;

	private ImageButton btnHelp;

	/**
	 * Every non-null bitmap held here is recycled in onDestroy, so no entry may be drawn after the
	 * activity is destroyed.
	 */
	public HashMap<String, Bitmap> arrDataCache;

	Toast toastHelp;

	public int iState = STATE_PAUSE;

	/**
	 * Pixel origin of the top-left board cell. The board is centred horizontally and sits 20dp
	 * from the top. With widthPixels 1280 and density 2, posItemX is (1280 - 800) / 2 = 240 and
	 * posItemY is 40.
	 */
	private int posItemX;
	private int posItemY;

	/**
	 * Board rows of the start and end doors, parsed from the level string in initMap. They set the
	 * vertical placement of ivStart, ivEnd, the mouse and the help hint.
	 */
	public int iStartDoor;
	public int iEndDoor;
	/**
	 * Pixels the time bar moves per time-score unit. In scene 2 at density 2 it is 800 / 5000 =
	 * 0.16, so each 10-unit tick slides the bar 1.6 px.
	 */
	float fPgStep;
	public static final int ITEM_ROW = 5;
	public static final int ITEM_COL = 8;
	public static final int ITEM_W = 50;
	public static final int ITEM_H = 50;
	private static final int MAX_PIECES_SCORE = 1000;
	private static final int MAX_TIME_SCORE = 5000;

	// level id, index of the guided item, index of the item left enabled
	int[][] arrHelp = new int[][] {
			{ 1, 12, 4 }, { 2, 15, 6 }, { 3, 23, 14 }, { 4, 21, 29 },
			{ 5, 18, 26 }, { 6, 29, 21 }, { 7, 2, 10 },
			{ 65, 10, 12 }, { 66, 10, 2 }, { 67, 9, 1 },
			{ 1001, 10, 10 }, { 1004, 10, 2 }, { 1007, 20, 28 }, { 1010, 21, 13 },
			{ 1013, 11, 12 }, { 1016, 11, 12 } };

	/**
	 * Starts 10 above the maximum because the first timer tick fires at once and subtracts 10. The
	 * first MSG_EAT therefore animates the bar from offset 0.
	 */
	public int iTimeScore = MAX_TIME_SCORE + 10;
	public int iPiecesScore = 0;
	public int iPiecesCount = 0;
	/**
	 * Counts the items placed from the fixed-position and random sections of the level string. The
	 * success score uses this count minus one.
	 */
	private int iYesPipeCount = 0;

	public int iScore = 0;

	/**
	 * -1 means no drag is in progress. onTouch reads arrItems only while it is at least 0.
	 */
	private int iSelectIndex = -1;
	private Item itemSelect = null;

	/**
	 * The handler is created on the main thread, so every case runs there even when the message
	 * comes from the Timer thread.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_MOUSE_GO:
				mouseGo();
				break;
			case MSG_REMOVE_VIEW:
				rlGame.removeView((View) msg.obj);
				break;
			case MSG_EAT:
				// ivEat is shifted left by fPgStep pixels for each time-score unit already spent,
				// so the bar shrinks as iTimeScore falls: each tick slides it over the 10 units that
				// the tick spent; fillAfter keeps it at the new offset between ticks.
				TranslateAnimation taEat = new TranslateAnimation(-(MAX_TIME_SCORE - iTimeScore) * fPgStep,
				        -(MAX_TIME_SCORE - iTimeScore) * fPgStep - 10 * fPgStep, 0, 0);
				taEat.setDuration(100);
				taEat.setFillAfter(true);
				taEat.setInterpolator(new LinearInterpolator());
				ivEat.startAnimation(taEat);
				break;
			case MSG_SUCCESS:
				SoundPlayer.pauseMusicGo();
				SoundPlayer.playSound(R.raw.success);
				int iOldScore = app.getScore(app.iCurScene, app.iCurLevel);
				// The compound assignment truncates the double result to int. With iYesPipeCount 6
				// and iPiecesCount 10, this adds 1000 * 5 / 10 = 500.
				iPiecesScore += MAX_PIECES_SCORE * ((double) (iYesPipeCount - 1) / iPiecesCount);
				iScore = iTimeScore + iPiecesScore;
				// A stored score of 0 counts as no score yet, so the first finish is always saved.
				// After that only a higher score replaces it.
				if (iScore > iOldScore || iOldScore == 0) {
					app.saveScore(iScore);
				}
				iState = STATE_SUCCESS;
				dialogResult = new DialogResult(GameActivity.this, R.style.dialog);
				Window win = dialogResult.getWindow();
				WindowManager.LayoutParams lp = win.getAttributes();
				// Lifts the success dialog 40dp above its default position, which is -80 px at
				// density 2.
				lp.y = (int) (-40 * dm.density);
				win.setAttributes(lp);
				dialogResult.show();
				break;
			case MSG_OVER:
				SoundPlayer.pauseMusicGo();
				SoundPlayer.playSound(R.raw.over);
				iState = STATE_OVER;
				dialogResult = new DialogResult(GameActivity.this, R.style.dialog);
				dialogResult.show();
				break;
			case MSG_VIEW_AD_START:
				ImageView ivAd = (ImageView) msg.obj;
				((AnimationDrawable) ivAd.getDrawable()).start();
				break;
			case MSG_CHECK_HELP:
				// help page flag, level id
				int[][] arrHelp = new int[][] { { 0, 1 }, { 1, 2 }, { 2, 3 }, { 3, 4 }, { 6, 5 }, { 4, 6 },
				        { 5, 7 }, { 14, 65 }, { 13, 66 }, { 7, 67 }, { 8, 1001 }, { 9, 1004 }, { 10, 1007 },
				        { 7, 1010 }, { 11, 1013 }, { 12, 1016 }, { 1, 1021 }, { 13, 1022 }, { 2, 1028 }, };
				// The level key is iCurLevel + iCurScene * 1000, so scene 1 level 4 matches 1004.
				// The first column goes to HelpActivity through addFlags. The inner break stops at
				// the first match, and the outer one leaves the switch.
				for (int[] i : arrHelp) {
					if (app.iCurLevel + app.iCurScene * 1000 == i[1]) {
						Intent intent = new Intent(GameActivity.this, HelpActivity.class);
						intent.addFlags(i[0]);
						startActivity(intent);
						break;
					}
				}
				break;
			}
		}

	};

	private DialogResult dialogResult;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, which is why this runs
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		app = (SaveMouseApp) getApplication();
		// The layout is chosen per scene by name: scene 1 loads game_1.
		int iSceneId = getResources().getIdentifier("game_" + app.iCurScene, "layout", getPackageName());
		setContentView(iSceneId);
		dm = getApplicationContext().getResources().getDisplayMetrics();
		rlGame = (RelativeLayout) this.findViewById(R.id.rlGameLayout);
		rlItem = (RelativeLayout) rlGame.findViewById(R.id.rlItem);
		rlGame.setOnTouchListener(this);

		ivBgGrid = (ImageView) this.findViewById(R.id.ivBggrid);
		ivEat = (ImageView) this.findViewById(R.id.ivEat);
		ivHelp = (ImageView) this.findViewById(R.id.ivHelp);

		arrDataCache = new HashMap<String, Bitmap>();

		posItemX = (int) ((dm.widthPixels - ITEM_COL * ITEM_W * dm.density) / 2);
		posItemY = (int) (20 * dm.density);
		// The time bar spans the board width in scene 2 and 390dp elsewhere. In either case, 5000
		// units cover the whole bar.
		if (app.iCurScene == 2) {
			fPgStep = ITEM_COL * ITEM_W * dm.density / MAX_TIME_SCORE;
		} else {
			fPgStep = 390 * dm.density / MAX_TIME_SCORE;
		}
		// initMenu must come first because setInitState uses ivStart, ivEnd and btnLevel, which
		// only initMenu looks up.
		initMenu();
		setInitState();
	}

	@Override
	protected void onResume() {
		// tUpdateEat is null after stopUpdateEat, so the countdown restarts only when none exists.
		// A paused mouse run resumes by posting MSG_MOUSE_GO again, which calls mouseGo.
		if (iState == STATE_RUNNING && tUpdateEat == null) {
			startUpdateEat();
			SoundPlayer.startMusicBg();
		} else if (iState == STATE_MOUSE_RUNNING) {
			SoundPlayer.startMusicGo();
			mHandler.sendEmptyMessage(MSG_MOUSE_GO);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (iState == STATE_RUNNING) {
			stopUpdateEat();
		}
		SoundPlayer.pauseMusicBg();
		SoundPlayer.pauseMusicGo();

		// Drops any pending MSG_MOUSE_GO so mouseGo cannot run while paused. onResume posts it
		// again when the mouse was running.
		if (mHandler.hasMessages(MSG_MOUSE_GO)) {
			mHandler.removeMessages(MSG_MOUSE_GO);
		}
		super.onPause();
	}

	@SuppressLint("UseSparseArrays")
	private void setInitState() {
		ivHelp.clearAnimation();
		if (((AnimationDrawable) ivHelp.getDrawable()).isRunning()) {
			((AnimationDrawable) ivHelp.getDrawable()).stop();
		}
		ivHelp.setVisibility(View.GONE);
		stopUpdateEat();
		mHandler.removeMessages(MSG_MOUSE_GO);

		iState = STATE_PAUSE;

		iYesPipeCount = 0;
		iPiecesCount = 0;

		iPiecesScore = 0;
		iScore = 0;
		iTimeScore = MAX_TIME_SCORE + 10;

		Message msg = mHandler.obtainMessage();
		msg.what = MSG_VIEW_AD_START;
		msg.obj = ivStart;
		mHandler.sendMessageDelayed(msg, 200);

		initMap();
		checkItem();

		// In guided levels, every item except the one at i[2] is dimmed and disabled, and the
		// start door stays disabled until checkHelp enables it again.
		for (int[] i : arrHelp) {
			if (app.iCurLevel + app.iCurScene * 1000 == i[0]) {
				for (int j = 0; j < arrItems.length; j++) {
					Item item = arrItems[j];
					if (item != null && j != i[2]) {
						((ImageView) item.findViewById(1)).setAlpha(180);
						item.setEnabled(false);
					}
				}
				ivStart.setEnabled(false);
			}
		}

		// Removes the previous mouse first so repeated restarts do not stack mouse views in
		// rlGame.
		if (mouse != null) {
			mouse.clearAnimation();
			rlGame.removeView(mouse);
		}
		mouse = new Mouse(this);
		rlGame.addView(mouse);

		Message msgMouse = mHandler.obtainMessage();
		msgMouse.what = MSG_VIEW_AD_START;
		msgMouse.obj = mouse;
		mHandler.sendMessageDelayed(msgMouse, 200);
		btnLevel.setText(Integer.toString(app.getiCurLevel()));
		// Door and mouse offsets differ by scene only by a few dp. The mouse starts one cell left
		// of the board on the start-door row: with posItemY 40, density 2 and iStartDoor 2, its
		// top is 40 + 100 * 2 = 240.
		if (app.iCurScene == 2) {
			ivStart.setPadding((int) (posItemX - ITEM_W * dm.density + dm.density * 4),
			        (int) (posItemY + ITEM_H * dm.density * iStartDoor), 0, 0);
			ivEnd.setPadding((int) (posItemX + ITEM_W * dm.density * 8 + 2 * dm.density),
			        (int) (posItemY + ITEM_H * dm.density * iEndDoor), 0, 0);
			mouse.setPadding((int) (posItemX - ITEM_W * dm.density),
			        (int) (posItemY + ITEM_H * dm.density * iStartDoor), 0, 0);
		} else {
			ivStart.setPadding((int) (posItemX - ITEM_W * dm.density - dm.density * 4),
			        (int) (posItemY + ITEM_H * dm.density * iStartDoor), 0, 0);
			ivEnd.setPadding((int) (posItemX + ITEM_W * dm.density * 8 + 10 * dm.density),
			        (int) (posItemY + ITEM_H * dm.density * iEndDoor), 0, 0);
			mouse.setPadding((int) (posItemX - ITEM_W * dm.density - 8 * dm.density),
			        (int) (posItemY + ITEM_H * dm.density * iStartDoor), 0, 0);
		}
		startUpdateEat();
		iState = STATE_RUNNING;
		mHandler.sendEmptyMessageDelayed(MSG_CHECK_HELP, 500);
	}

	@SuppressLint("UseSparseArrays")
	private void initMap() {
		arrItems = new Item[ITEM_ROW * ITEM_COL];
		rlItem.removeAllViews();
		int iScene = app.getiCurScene();
		int iLevel = app.getiCurLevel();
		// Holds the still-free cell indices. Each placement removes its index, so an index may
		// appear only once across sections. A repeat makes indexOf return -1, and remove then
		// throws.
		ArrayList<Integer> arrItemPosition = new ArrayList<Integer>();
		int i = 0;
		for (i = 0; i < arrItems.length; i++) {
			arrItemPosition.add(i);
		}

		String sMapName = "level_" + iScene + "_" + iLevel;

		String sMap = getString(getResources().getIdentifier(sMapName, "string", getPackageName()));
		String[] arrMapTemp = sMap.split("-");
		String[] arrDoor = arrMapTemp[0].split(",");
		iStartDoor = Integer.parseInt(arrDoor[0]);
		iEndDoor = Integer.parseInt(arrDoor[1]);

		String[] arrZhang = arrMapTemp[1].split(",");

		for (i = 0; i < arrZhang.length; i++) {
			if (arrZhang[i] != null && !"".equals(arrZhang[i])) {
				int iIndex = Integer.parseInt(arrZhang[i]);
				Item item = new Item(this, "zbb");
				Point point = getPointWithIndex(iIndex);
				item.setPadding(point.x, point.y, 0, 0);
				rlItem.addView(item);
				arrItems[iIndex] = item;
				arrItemPosition.remove(arrItemPosition.indexOf(iIndex));
			}
		}
		// Fixed items are placed before the random ones so that random picks never land on their
		// cells.
		if (arrMapTemp.length > 3) {
			String[] arrGuPosition = arrMapTemp[3].split(",");
			String[] arrGuItem = arrMapTemp[4].split(",");
			for (i = 0; i < arrGuPosition.length; i++) {
				if (arrGuPosition[i] != null && !"".equals(arrGuPosition[i])) {
					iYesPipeCount++;
					int iIndex = Integer.parseInt(arrGuPosition[i]);
					Item item = new Item(this, arrGuItem[i]);
					Point point = getPointWithIndex(iIndex);
					item.setPadding(point.x, point.y, 0, 0);
					rlItem.addView(item);
					arrItems[iIndex] = item;
					arrItemPosition.remove(arrItemPosition.indexOf(iIndex));
				}
			}
		}

		// add random item
		String[] arrItem = arrMapTemp[2].split(",");
		for (i = 0; i < arrItem.length; i++) {
			if (arrItem[i] != null && !"".equals(arrItem[i])) {
				iYesPipeCount++;
				// Picks uniformly among the remaining free cells. At least one must be left, or
				// get throws.
				int iRandomIndex = (int) (Math.random() * arrItemPosition.size());
				int iRandom = arrItemPosition.get(iRandomIndex);
				Item item = new Item(this, arrItem[i]);
				Point point = getPointWithIndex(iRandom);
				item.setPadding(point.x, point.y, 0, 0);
				rlItem.addView(item);
				arrItems[iRandom] = item;
				arrItemPosition.remove(arrItemPosition.indexOf(iRandom));
			}
		}
		// Cells that received no item end up null, which onTouch treats as empty drop targets.
		for (i = 0; i < arrItemPosition.size(); i++) {
			arrItems[arrItemPosition.get(i)] = null;
		}

	}

	private void initMenu() {
		btnPlaySound = (ImageButton) this.findViewById(R.id.btnPlaySound);
		if (SoundPlayer.isMusicSt()) {
			btnPlaySound.setBackgroundResource(R.drawable.btn_sound_on);
		} else {
			btnPlaySound.setBackgroundResource(R.drawable.btn_sound_off);
		}
		btnPlaySound.setOnClickListener(this);

		btnLevel = (Button) this.findViewById(R.id.level);
		btnLevel.setOnClickListener(this);
		btnRefresh = (ImageButton) this.findViewById(R.id.btnRefresh);
		btnOption = (ImageButton) this.findViewById(R.id.btnOption);
		btnBook = (ImageButton) this.findViewById(R.id.btnBook);
		// Only the scene 0 layout has the help button, so btnHelp stays null in other scenes.
		if (app.iCurScene == 0) {
			btnHelp = (ImageButton) this.findViewById(R.id.btnHelp);
			btnHelp.setOnClickListener(this);
		}

		btnOption.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		btnBook.setOnClickListener(this);
		ivEnd = (ImageView) this.findViewById(R.id.ivEnd);
		ivStart = (ImageView) this.findViewById(R.id.ivStart);
		ivStart.setOnClickListener(this);
	}

	/**
	 * Posts a tick every 100 ms, with the first at once. 5000 units at 10 per tick last 500 ticks,
	 * about 50 seconds. iTimeScore is changed on the Timer thread and read on the main thread by
	 * the handler.
	 */
	private void startUpdateEat() {
		SoundPlayer.startMusicBg();
		if (app.iCurScene != 1) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_VIEW_AD_START;
			msg.obj = ivEat;
			mHandler.sendMessageDelayed(msg, 200);
		}
		tUpdateEat = new Timer() {
			@Override
			public void cancel() {
				mHandler.sendEmptyMessage(MSG_ADEAT_STOP);
				super.cancel();
			}
		};

		TimerTask ttTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = MSG_EAT;
				iTimeScore -= 10;
				// Once time runs out the mouse is sent off and this task stops, so no further
				// ticks arrive; mouseGo releases the timer on the main thread.
				if (iTimeScore > 0) {
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(MSG_MOUSE_GO);
					cancel();
				}
			}
		};

		tUpdateEat.schedule(ttTask, 0, 100);
	}

	/**
	 * Nulling tUpdateEat lets onResume tell that no countdown is running. With no timer, only the
	 * background music is paused.
	 */
	private void stopUpdateEat() {
		SoundPlayer.pauseMusicBg();
		if (tUpdateEat != null) {
			tUpdateEat.cancel();
			tUpdateEat = null;
		}
	}

	@SuppressLint("ShowToast")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDialogHome:

			// The dialog is dismissed before leaving so it is not left attached to a finishing
			// activity.
			dialogResult.dismiss();
			dialogResult = null;

			Intent intent = new Intent(GameActivity.this, MenuActivity.class);
			startActivity(intent);
			this.finish();

			break;
		case R.id.btnDialogRefresh:
			setInitState();
			dialogResult.dismiss();
			dialogResult = null;
			break;
		case R.id.btnDialogNext:

			dialogResult.dismiss();
			dialogResult = null;
			// Checks for a level string named level_<scene>_<level + 1>. An id of 0 means there is
			// no next level, so the player returns to scene selection.
			int sid = getResources().getIdentifier("level_" + app.iCurScene + "_" + (app.iCurLevel + 1), "string",
			        getPackageName());
			if (sid == 0) {
				Intent intent1 = new Intent(GameActivity.this, SceneActivity.class);
				startActivity(intent1);
				this.finish();
			} else {
				app.iCurLevel++;
				setInitState();
			}
			break;
		case R.id.ivStart:
			// Taps on the start door count only while the board is playable. Taps during a mouse
			// run or after a result are ignored.
			if (iState == STATE_RUNNING) {
				mouseGo();
			}
			break;
		case R.id.btnRefresh:
			setInitState();
			break;
		case R.id.btnPlaySound:
			// The sound flag is set to the inverse of the music flag before that flag flips, so
			// both end equal to the new state.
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
		case R.id.btnOption:
			if (btnPlaySound.getVisibility() != View.VISIBLE) {
				btnShow();
			} else {
				btnHide();
			}
			break;
		case R.id.btnHelp:

			SharedPreferences spQueryData = getSharedPreferences("score", Context.MODE_PRIVATE);
			SharedPreferences.Editor editScore = spQueryData.edit();

			long time = System.currentTimeMillis();
			// The last help time and level are kept in the "score" preferences. Asking again for
			// the same level is allowed at any time.
			int helplevel = app.iCurLevel + (app.iCurScene == 0 ? 0 : 200);
			long oldTime = spQueryData.getLong("helptime", 0);
			int oldLevel = spQueryData.getInt("helplevel", 0);
			// help for another level is available only after 30 minutes
			if (time - oldTime > 3 * 60 * 10000 || oldLevel == helplevel) {
				// Cancels the countdown while the help page is open.
				if (tUpdateEat != null) {
					tUpdateEat.cancel();
				}
				editScore.putLong("helptime", time);
				editScore.putInt("helplevel", helplevel);
				// commit writes the preferences synchronously before the help page starts.
				editScore.commit();
				Intent intent2 = new Intent(GameActivity.this, WebViewActivity.class);
				intent2.putExtra("url", getResources().getString(R.string.url_help) + helplevel);
				intent2.putExtra("title", getResources().getString(R.string.app_name));
				startActivity(intent2);
			} else {
				// One Toast is reused. Cancelling it first makes a repeated tap restart the
				// message instead of queueing another.
				if (toastHelp == null) {
					toastHelp = Toast.makeText(GameActivity.this, R.string.text_help, Toast.LENGTH_LONG);
				} else {
					toastHelp.cancel();
				}
				toastHelp.show();
			}

			break;
		case R.id.btnBook:
			Intent intent1 = new Intent(GameActivity.this, HelpActivity.class);
			// Flag 0 opens the first help page, matching the page-flag column used by
			// MSG_CHECK_HELP.
			intent1.addFlags(0);
			startActivity(intent1);
			break;
		}
	}

	/**
	 * On down, a movable item is lifted out of arrItems so its old cell counts as empty, while a
	 * "j" item is rotated on tap instead. On up, the item drops into an empty cell, swaps with an
	 * enabled movable item, or goes back to its cell. On move, the item follows the finger. Always
	 * returns true so the layout keeps receiving the gesture.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		float fTouchX = event.getX();
		float fTouchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			iSelectIndex = getIndexWithPoint(new Point((int) fTouchX, (int) fTouchY));
			if (iSelectIndex > -1) {
				itemSelect = arrItems[iSelectIndex];
				if (itemSelect != null && itemSelect.isEnabled()) {
					if (itemSelect.bCanMove) {
						ivBgGrid.setVisibility(View.VISIBLE);
						itemSelect.bringToFront();
						arrItems[iSelectIndex] = null;
						// True when sType is "y" or "z", or any other substring of "yz".
						if ("yz".contains(itemSelect.sType)) {
							itemSelect.hideExt();
						}
					} else {
						if ("j".equals(itemSelect.sType)) {
							itemSelect.rotate();
							SoundPlayer.playSound(R.raw.zhuanpipe);
							checkHelp(iSelectIndex);
						}
						iSelectIndex = -1;
					}
				} else {
					iSelectIndex = -1;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (iSelectIndex > -1) {
				int iUpIndex = getIndexWithPoint(new Point((int) fTouchX, (int) fTouchY));

				Point pOld = getPointWithIndex(iSelectIndex);
				if (iUpIndex > -1) {
					Point pNew = getPointWithIndex(iUpIndex);
					// The origin cell was nulled on down, so dropping an item back where it
					// started takes this empty-cell branch.
					if (arrItems[iUpIndex] == null) {
						itemSelect.setPadding(pNew.x, pNew.y, 0, 0);
						arrItems[iUpIndex] = itemSelect;
					} else if (arrItems[iUpIndex].isEnabled() && arrItems[iUpIndex].bCanMove) {
						itemSelect.setPadding(pNew.x, pNew.y, 0, 0);
						arrItems[iUpIndex].setPadding(pOld.x, pOld.y, 0, 0);
						arrItems[iSelectIndex] = arrItems[iUpIndex];
						arrItems[iUpIndex] = itemSelect;
					} else {
						itemSelect.setPadding(pOld.x, pOld.y, 0, 0);
						arrItems[iSelectIndex] = itemSelect;
					}
				} else {
					itemSelect.setPadding(pOld.x, pOld.y, 0, 0);
					arrItems[iSelectIndex] = itemSelect;
				}
				// Links are rebuilt after every drop. An off-board drop passes -1 to checkHelp,
				// which no guided row matches, so arrItems is not indexed with it.
				checkItem();
				checkHelp(iUpIndex);
			}
			ivBgGrid.setVisibility(View.GONE);
			iSelectIndex = -1;
			itemSelect = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (iSelectIndex > -1) {
				// Left and top padding put the item's centre under the finger. Right and bottom
				// padding take the rest of the screen.
				itemSelect.setPadding((int) (fTouchX - ITEM_W * dm.density / 2),
				        (int) (fTouchY - ITEM_H * dm.density / 2),
				        (int) (dm.widthPixels - fTouchX - ITEM_W * dm.density / 2),
				        (int) (dm.heightPixels - fTouchY - ITEM_H * dm.density / 2));
			}
			break;
		}
		return true;
	}

	/**
	 * Updates each item's extension view after the board changes. "y" items always show theirs. A
	 * "z12" item shows its extension only when the nearest item above it in the same column is a
	 * "z31", which is then linked to it.
	 */
	private void checkItem() {
		for (int i = 0; i < arrItems.length; i++) {
			Item itemLan = arrItems[i];
			if (itemLan != null) {
				if ("y".equals(itemLan.sType)) {
					itemLan.showExt(i);
				} else if ("z12".equals(itemLan.sItem)) {
					Item itemDiao = null;
					Point point = new Point(i % ITEM_COL, i / ITEM_COL);
					// look upwards for the nearest item; it must be a "z31"
					do {
						// y is decremented before the test, so the item's own cell is skipped. The
						// scan ends at the first occupied cell or above row 0: for a "z12" at
						// index 27 it checks 19, 11 and then 3.
						point.set(point.x, --point.y);
						if (point.y >= 0) {
							Item item = arrItems[point.x + point.y * ITEM_COL];
							if (item == null) {
								continue;
							} else if ("z31".equals(item.sItem)) {
								itemDiao = item;
							}
							break;
						} else {
							break;
						}
					} while (true);
					if (itemDiao != null) {
						// pointDiao holds the column and row of the linked "z31", and both items
						// share the "z12" item's extension view.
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
	 * Launches the mouse. It removes the help hint, stops the countdown, switches state, starts
	 * the mouse and its music, and halts the start-door and time-bar animations. It is reached by
	 * tapping the start door, by the timer running out, and from onResume.
	 */
	private void mouseGo() {

		ivHelp.clearAnimation();
		if (((AnimationDrawable) ivHelp.getDrawable()).isRunning()) {
			((AnimationDrawable) ivHelp.getDrawable()).stop();
		}
		ivHelp.setVisibility(View.GONE);
		stopUpdateEat();
		iState = STATE_MOUSE_RUNNING;
		mouse.go();
		SoundPlayer.startMusicGo();
		((AnimationDrawable) ivStart.getDrawable()).stop();
		if (app.iCurScene != 1) {
			((AnimationDrawable) ivEat.getDrawable()).stop();
		}
	}

	/**
	 * In guided levels, once the guided item reaches cell i[1], it is locked, the start door is
	 * enabled, and an animated hint appears at the start door. Only the first matching row
	 * applies.
	 */
	private void checkHelp(int position) {
		boolean bShowShou = false;
		for (int[] i : arrHelp) {
			if (i[0] == (app.iCurLevel + app.iCurScene * 1000)) {
				if (i[1] == position && arrItems[position] != null) {
					((ImageView) arrItems[position].findViewById(1)).setAlpha(180);
					arrItems[position].setEnabled(false);
					bShowShou = true;
					ivStart.setEnabled(true);
					break;
				}
			}
		}

		if (bShowShou) {
			ivHelp.bringToFront();
			// Places the hint just left of the board on the start-door row, 15dp higher.
			ivHelp.setPadding((int) (posItemX - ITEM_W * dm.density + dm.density * 5),
			        (int) (posItemY + ITEM_H * dm.density * iStartDoor - 15 * dm.density), 0, 0);
			ivHelp.setVisibility(View.VISIBLE);
			((AnimationDrawable) ivHelp.getDrawable()).start();
		}
	}

	/**
	 * Converts a cell index to the pixel padding of that cell, and gives (0, 0) for a negative
	 * index. With index 13, posItemX 240, posItemY 40 and density 2: column 5 and row 1 give x =
	 * 740 and y = 140.
	 */
	public Point getPointWithIndex(int index) {
		Point pRet = new Point(0, 0);
		if (index >= 0) {
			pRet.set((int) (posItemX + index % ITEM_COL * ITEM_W * dm.density),
			        (int) (posItemY + index / ITEM_COL * ITEM_H * dm.density));
		}
		return pRet;
	}

	/**
	 * The inverse of getPointWithIndex, giving -1 outside the board, whose edges are exclusive.
	 * The point (745, 150) gives 505 / 100 = 5 and 110 / 100 = 1, so the index is 5 + 1 * 8 = 13.
	 */
	private int getIndexWithPoint(Point p) {
		int iIndex = -1;
		if (p.x > posItemX && p.x < posItemX + ITEM_COL * ITEM_W * dm.density && p.y > posItemY
		        && p.y < posItemY + ITEM_ROW * ITEM_H * dm.density) {
			iIndex = (int) ((p.x - posItemX) / ((ITEM_W * dm.density)))
			        + (int) ((p.y - posItemY) / ((ITEM_H * dm.density))) * ITEM_COL;
		}

		return iIndex;
	}

	/**
	 * The sound button slides up from one button height, and only when that ends does the refresh
	 * button appear and slide in. btnOption chooses this or btnHide by the sound button's
	 * visibility.
	 */
	private void btnShow() {
		TranslateAnimation ta = new TranslateAnimation(0, 0, btnPlaySound.getHeight(), 0);
		ta.setDuration(150);
		ta.setFillAfter(false);
		ta.setInterpolator(new LinearInterpolator());
		ta.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
				btnPlaySound.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				btnRefresh.setVisibility(View.VISIBLE);
				TranslateAnimation ta = new TranslateAnimation(0, 0, btnRefresh.getHeight(), 0);
				ta.setDuration(150);
				ta.setFillAfter(false);
				ta.setInterpolator(new LinearInterpolator());
				btnRefresh.startAnimation(ta);

			}

		});
		btnPlaySound.startAnimation(ta);
	}

	/**
	 * The reverse of btnShow: refresh is hidden first, then the sound button hides and plays its
	 * own slide.
	 */
	private void btnHide() {
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, btnRefresh.getHeight());
		ta.setDuration(100);
		ta.setFillAfter(false);
		ta.setInterpolator(new LinearInterpolator());
		ta.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
				btnRefresh.setVisibility(View.GONE);

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				btnPlaySound.setVisibility(View.GONE);
				TranslateAnimation ta = new TranslateAnimation(0, 0, 0, btnPlaySound.getHeight());
				ta.setDuration(100);
				ta.setFillAfter(false);
				ta.setInterpolator(new LinearInterpolator());
				btnPlaySound.startAnimation(ta);
			}

		});
		btnRefresh.startAnimation(ta);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the cached bitmaps after the activity is destroyed, which frees their pixel
		// memory.
		for (String s : arrDataCache.keySet()) {
			if (arrDataCache.get(s) != null) {
				arrDataCache.get(s).recycle();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always returns to the menu and finishes this activity, abandoning the current
		// level.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(GameActivity.this, MenuActivity.class);
			startActivity(intent);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
