/*
 * Full-screen start menu with three image buttons, each given its own listener that carries a
 * button constant. The play button opens SceneActivity and closes this screen, and the more button
 * opens a web page through a view intent. The top button shows an application dialog when the
 * app's tip flag is set, and otherwise opens RankingActivity with the change-name extra false.
 * onCreate also creates the ad view kept in a static field and runs a version check.
 */
package cn.solrelin.game.saveMouse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import cn.solrelin.checkversion.CheckVersion;
import com.google.ads.AdView;

public class MainActivity extends Activity {
	ImageButton playButton;
	ImageButton moreButton;
	ImageButton helpTop;
	Intent intent;
	Dialog moreDialog;
	public static AdView adView;

	private static final int PLAY = 0;
	private static final int MORE = 1;
	private static final int TOP = 3;
	private static final String URL = "http://app.gamemaker.example";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView, so these calls come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		playButton = (ImageButton) findViewById(R.id.play);
		moreButton = (ImageButton) findViewById(R.id.more);
		helpTop = (ImageButton) findViewById(R.id.top);

		playButton.setOnClickListener(new OnButtonClickListenrer(PLAY));
		moreButton.setOnClickListener(new OnButtonClickListenrer(MORE));
		helpTop.setOnClickListener(new OnButtonClickListenrer(TOP));

		adView = new AdView(this, "YOUR_AD_UNIT_ID");
		CheckVersion cv = new CheckVersion(this);
		cv.Check();
	}

	// 自定义OnClickListenrer
	class OnButtonClickListenrer implements OnClickListener {
		/**
		 * Constant fixed when the listener is built and matched in onClick; a value outside PLAY,
		 * MORE and TOP does nothing.
		 */
		int iButtonClass;

		public OnButtonClickListenrer(int buttonid) {
			this.iButtonClass = buttonid;
		}

		public void onClick(View v) {
			switch (iButtonClass) {
			case PLAY: {
				intent = new Intent(MainActivity.this, SceneActivity.class);
				startActivity(intent);
				// Finishing here means this menu is not left beneath the scene screen.
				finish();
			}
				break;
			case MORE: {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
				startActivity(intent);
			}
				break;
			case TOP: {
				SaveMouseApp app = (SaveMouseApp) getApplication();
				if (app.gShowTip)
					app.alertDialog(MainActivity.this, SaveMouseApp.CK_FLAG_NOTIP, null);
				else {
					// This local intent shadows the intent field.
					Intent intent = new Intent(MainActivity.this, RankingActivity.class);
					intent.putExtra(SaveMouseApp.INTENT_CHANGE_NAME, false);
					startActivity(intent);
				}
			}
				break;
			}
		}
	}
}
