/*
 * Full-screen help viewer that pages through fifteen images inside a ScrollLayout. The starting
 * page comes from the launching Intent's flags, the pages are built as padded ImageViews, and the
 * layout is then moved to that page. The left and right buttons step the layout one page at a time
 * within 0 to 14. The selection listener keeps the "n/15" label in step with whichever page the
 * layout reports.
 */
package cn.solrelin.game.saveMouse;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 使用说明界面
 */
public class HelpActivity extends Activity implements View.OnClickListener {
	public DisplayMetrics dm = null;
	private int iCurPosition;
	private TextView tvPage;
	// 声明ScrollLayout对象
	private ScrollLayout mScrollLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, which is why these calls come
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 取消状态栏.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		// Screen density is used later to convert the image padding from dp to pixels.
		dm = this.getApplicationContext().getResources().getDisplayMetrics();

		tvPage = (TextView) findViewById(R.id.tvPage);

		View btnHelpClose = findViewById(R.id.btnHelpClose);
		btnHelpClose.setOnClickListener(this);

		View btnHelpLeft = findViewById(R.id.btnHelpLeft);
		btnHelpLeft.setOnClickListener(this);

		View btnHelpRight = findViewById(R.id.btnHelpRight);
		btnHelpRight.setOnClickListener(this);
		// 获取ScrollLayout对象
		mScrollLayout = (ScrollLayout) findViewById(R.id.scrollLayout);
		// 给ScrollLayout对象添加成员监听器
		mScrollLayout.setOnItemSelectedListener(mItemSelected);

		// 初始页码取自启动Intent的flags，再初始化各页面显示的view
		iCurPosition = getIntent().getFlags();
		initViews();

		// The flags value is used as a zero-based page index, so flags 0 shows the label 1/15.
		tvPage.setText(String.valueOf(iCurPosition + 1) + "/15");

		mScrollLayout.setCurScreen(iCurPosition);
	}

	private OnItemSelectedListener mItemSelected = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(int index) {
			Log.v("onItemSelected", String.valueOf(index));
			// 当前选中的view
			if (iCurPosition != index) {
				// The label is rewritten only when the reported page actually changes.
				iCurPosition = index;
				tvPage.setText(String.valueOf(iCurPosition + 1) + "/15");
			}
		}
	};

	/**
	 * Adds one ImageView per help drawable, in order, so child index i shows image number i + 1.
	 */
	public void initViews() {

		int[] helpId = { R.drawable.img_help_1, R.drawable.img_help_2,
				R.drawable.img_help_3, R.drawable.img_help_4,
				R.drawable.img_help_5, R.drawable.img_help_6,
				R.drawable.img_help_7, R.drawable.img_help_8,
				R.drawable.img_help_9, R.drawable.img_help_10,
				R.drawable.img_help_11, R.drawable.img_help_12,
				R.drawable.img_help_13, R.drawable.img_help_14,
				R.drawable.img_help_15 };
		for (int i = 0; i < helpId.length; i++) {
			ImageView ivHelp = new ImageView(this);
			ivHelp.setImageResource(helpId[i]);
			// Padding is 25, 60, 25 and 30 dp; at density 2.0 that becomes 50, 120, 50 and 60
			// pixels.
			ivHelp.setPadding((int) (25 * dm.density), (int) (60 * dm.density),
					(int) (25 * dm.density), (int) (30 * dm.density));
			mScrollLayout.addView(ivHelp);
		}

	}

	// 监听器回调方法：关闭、上一页、下一页按钮
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnHelpClose:
			// Closing simply finishes the activity and returns to the caller.
			finish();
			break;

		case R.id.btnHelpLeft:
			// Going back is ignored on the first page.
			if (mScrollLayout.getCurScreen() > 0)
				mScrollLayout.setCurScreen(mScrollLayout.getCurScreen() - 1);
			break;

		case R.id.btnHelpRight:
			// 14 is the last index of the fifteen pages, so going forward is ignored on the final
			// page.
			if (mScrollLayout.getCurScreen() < 14)
				mScrollLayout.setCurScreen(mScrollLayout.getCurScreen() + 1);
			break;
		}
	}
}
