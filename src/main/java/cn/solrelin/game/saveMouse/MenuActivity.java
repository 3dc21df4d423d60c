/*
 * Level-selection screen for the app's current scene. It counts the scene's levels by probing
 * string resources, builds one grid page per 16 levels inside a ScrollLayout and adds one dot per
 * page. Paging saves the page in the app and moves the highlighted dot. Levels up to one past the
 * highest cleared level show a score image and their number, later ones a locked image and empty
 * text. Clicking a numbered cell starts the game for that level, and Back returns to
 * SceneActivity.
 */
package cn.solrelin.game.saveMouse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuActivity extends Activity {
	private ScrollLayout mScrollLayout;
	private LinearLayout llMenuDian;
	private DisplayMetrics dm; // 获取当前屏幕的密度
	private SaveMouseApp app;
	private int iCurPosition;
	private int iPaddingLeft;
	private int iPaddingTop;
	private static final float APP_PAGE_SIZE = 16.0f;
	private static final String TAG = "ScrollLayoutTest";
	private int iMaxLevel = 0;
	private int iOkLevel = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		app = (SaveMouseApp) getApplication();
		// The layout is looked up by name as menu_<scene>, so such a layout must exist for every
		// scene number.
		setContentView(getResources().getIdentifier("menu_" + app.iCurScene,
				"layout", getPackageName()));
		llMenuDian = (LinearLayout) findViewById(R.id.menuDianLayout);

		// Counting stops at the first missing name, because getIdentifier returns 0. If level_2_1
		// through level_2_20 exist, iMaxLevel becomes 20, and a gap cuts the count short.
		while (getResources().getIdentifier("level_" + app.iCurScene + "_"
				+ (iMaxLevel + 1), "string", getPackageName()) != 0)
			iMaxLevel++;

		// 获取屏幕密度，用来适配各种设备
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Centres four 90dp columns. At 800px width and density 1.5, (800 - 540) / 2 gives 130px;
		// the top padding does the same for four 60dp rows.
		iPaddingLeft = (int) ((dm.widthPixels - 90 * 4 * dm.density) / 2);
		iPaddingTop = (int) ((dm.heightPixels - 60 * 4 * dm.density) / 2);
		mScrollLayout = (ScrollLayout) findViewById(R.id.scrollLayout);
		mScrollLayout.setOnItemSelectedListener(mItemSelected);
		iCurPosition = ((SaveMouseApp) getApplication()).getPageLevel();
		// initViews has to run before the dot lookup below, because it creates the dots whose ids
		// are page indexes; the saved page must be below the page count.
		initViews();
		((ImageView) findViewById(iCurPosition)).setImageResource(getResources().getIdentifier(
				"dot_" + app.iCurScene + "_2", "drawable", getPackageName()));
		mScrollLayout.setCurScreen(iCurPosition);
	}

	private OnItemSelectedListener mItemSelected = new OnItemSelectedListener() {
		public void onItemSelected(int position) {
			Log.v("onItemSelected", position + "");
			((SaveMouseApp) getApplicationContext()).setPageLevel(position);
			// Only a real page change swaps images: the old dot goes back to _1 and the new one
			// gets _2.
			if (iCurPosition != position) {
				((ImageView) findViewById(iCurPosition)).setImageResource(getResources().getIdentifier(
						"dot_" + app.iCurScene + "_1", "drawable", getPackageName()));
				iCurPosition = position;
				((ImageView) findViewById(iCurPosition)).setImageResource(getResources().getIdentifier(
						"dot_" + app.iCurScene + "_2", "drawable", getPackageName()));
			}
		}
	};

	// 点击已解锁的关卡后进入游戏
	public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long id) {
			RelativeLayout rLayout = (RelativeLayout) view;
			ImageView iv = (ImageView) rLayout.getChildAt(0);
			// Grows the icon from nothing to 130% about its centre.
			ScaleAnimation sa = new ScaleAnimation(0.0f, 1.3f, 0.0f, 1.3f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			iv.startAnimation(sa);
			TextView rText = (TextView) rLayout.getChildAt(1);
			// Locked cells have empty text, so clicking one only plays the animation.
			if (!"".equals(rText.getText())){
				// Scene 4 uses GameConveyorActivity, every other scene GameActivity.
				Intent intent = new Intent(MenuActivity.this, app.iCurScene == 4 ? GameConveyorActivity.class : GameActivity.class);
				intent.putExtra("level", Integer.parseInt(String.valueOf(rText.getText())));
				((SaveMouseApp) getApplication()).setiCurLevel(Integer
						.parseInt(String.valueOf(rText.getText())));
				startActivity(intent);
				finish();
			}
		}
	};

	public void initViews() {
		iOkLevel = app.getOkLevel();
		ArrayList<HashMap<String, Object>> arrlMenu =
			new ArrayList<HashMap<String, Object>>();
		
		for (int i = 1; i < iMaxLevel + 1; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// With iOkLevel 3, levels 1 to 4 are playable and 5 onward are locked.
			if (i <= iOkLevel + 1) {
				int iScore = app.getScore(app.iCurScene, i);
				// Score bands: 1–1999 gives image _1, 2000–3599 gives _2, 3600 and up gives _3,
				// and zero or less gives _0. For example, 2500 selects _2.
				if (iScore > 0 && iScore < 2000) {
					map.put("ivMenuItem", getResources().getIdentifier(
						"btn_level_" + app.iCurScene + "_1", "drawable",
						getPackageName()));
				} else if (iScore >= 2000 && iScore < 3600) {
					map.put("ivMenuItem", getResources().getIdentifier(
						"btn_level_" + app.iCurScene + "_2", "drawable",
						getPackageName()));
				} else if (iScore >= 3600) {
					map.put("ivMenuItem", getResources().getIdentifier(
						"btn_level_" + app.iCurScene + "_3", "drawable",
						getPackageName()));
				} else {
					map.put("ivMenuItem", getResources().getIdentifier(
						"btn_level_" + app.iCurScene + "_0", "drawable",
						getPackageName()));
				}
				map.put("tvMenuItem", String.valueOf(i));
			} else {
				map.put("ivMenuItem", getResources().getIdentifier(
						"btn_level_" + app.iCurScene + "_"
								+ 4, "drawable", getPackageName()));
				map.put("tvMenuItem", "");
			}
			arrlMenu.add(map);// 添加入Menu队列，这里的Menu是想实现GridView从数据队列中读取数据
		}

		// 计算页数，每页放置APP_PAGE_SIZE个关卡
		int pageCount = (int) Math.ceil(arrlMenu.size() / APP_PAGE_SIZE);
		Log.e(TAG, "size:" + arrlMenu.size() + " page:" + pageCount);

		for (int j = 0; j < pageCount; j++) {
			GridView appPage = new GridView(this);
			appPage.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// Every page's adapter gets the full level list together with its page index j.
			appPage.setAdapter(new MenuAdapter(this, arrlMenu, j));
			appPage.setNumColumns(4); // 设置GridView的列数
			appPage.setGravity(Gravity.CENTER);// 居中
			// The right padding is 40dp less than the left.
			appPage.setPadding(iPaddingLeft, iPaddingTop, iPaddingLeft - (int) (10 * 4 * dm.density), iPaddingTop);// 四周间距固定
			appPage.setOnItemClickListener(listener);
			mScrollLayout.addView(appPage);// 添加到ViewGroup中，需要注意mScrollLayout是一个自定义的ViewGroup
											// 这样做便于实现滚动
			///////////////////////////////////////////// Dian ////////////////////////////////////////////////
			ImageView ivDian = new ImageView(this);
			ivDian.setImageResource(getResources().getIdentifier(
					"dot_"+app.iCurScene+"_1", "drawable", getPackageName()));
			// The dot's id equals its page index, which is what findViewById(iCurPosition) depends
			// on.
			ivDian.setId(j);
			ivDian.setPadding(0, 0, 10, 0);
			llMenuDian.addView(ivDian);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back is consumed and returns to scene selection; other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(MenuActivity.this, SceneActivity.class);
			startActivity(intent);
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
