/*
 * Shows the end-of-level result dialog for the conveyor game. onCreate picks the success or
 * game-over layout from the activity's iState. It counts the dialog in SaveMouseApp.iAdTimes to
 * decide whether to load an interstitial, and moves the shared MainActivity.adView banner into its
 * own layout. On success it derives iXing from iScore and runs a Runnable/Handler chain that
 * reveals ivXing1..3 one at a time, then fades in iv_win_zhang. Dismissal clears isShow, which
 * halts the chain and detaches the banner.
 */
package cn.solrelin.game.saveMouse;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

public class DialogResultConveyor extends Dialog implements
		DialogInterface.OnDismissListener,AdListener {

	private GameConveyorActivity gameActivity;
	private ImageView ivXing1, ivXing2, ivXing3;
	private TextView tvTimeScore, tvPiecesScore, tvScore;
	private boolean bshow1, bshow2, bshow3;
	private ImageView iv_win_zhang;
	private int iXing = 1;
	private boolean isShow = true;
	private InterstitialAd interstitial;
	private SaveMouseApp app;

	RelativeLayout layout;

	/**
	 * Each message shows the image numbered by arg1 and, while the dialog is showing, plays a
	 * sound and re-posts dialogThread 700 ms later; that re-post is what drives the next reveal.
	 */
	Handler dialogHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				switch (msg.arg1) {
				case 1:
					bshow1 = true;
					ivXing1.setVisibility(View.VISIBLE);
					break;

				case 2:
					bshow2 = true;
					ivXing2.setVisibility(View.VISIBLE);
					break;

				case 3:
					bshow3 = true;
					ivXing3.setVisibility(View.VISIBLE);
					break;
				}
				if (isShow) {
					SoundPlayer.playSound(R.raw.xing);
					dialogHandler.postDelayed(dialogThread, 700);
				}
				// showWin runs once the image numbered iXing has been revealed; for iXing 2 that
				// is the second message.
				if (iXing == 1 && bshow1)
					showWin();
				else if (iXing == 2 && bshow2)
					showWin();
				else if (iXing == 3 && bshow3)
					showWin();
				break;

			}
		}
	};
	/**
	 * Index of the next image to reveal; it starts at 1 and only grows.
	 */
	int iDialogTemp = 1;

	/**
	 * Sends one reveal message per run; once iDialogTemp passes iXing it sends nothing, so the
	 * handler stops re-posting and the chain ends.
	 */
	Runnable dialogThread = new Runnable() {

		public void run() {
			Message msg = dialogHandler.obtainMessage();
			msg.arg1 = iDialogTemp;
			msg.what = 1;
			if (iDialogTemp > iXing) {
				dialogHandler.removeCallbacks(dialogThread);
			} else {
				if (isShow) {
					msg.sendToTarget();
					iDialogTemp++;
				}
			}
		}
	};

	/**
	 * The context must be a GameConveyorActivity, otherwise the cast throws ClassCastException.
	 */
	public DialogResultConveyor(Context context, int theme) {
		super(context, theme);
		gameActivity = (GameConveyorActivity) context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOnDismissListener(this);
		bshow1 = false;
		bshow2 = false;
		bshow3 = false;
		app = (SaveMouseApp) gameActivity.getApplication();
		
		// state 1: level won
		if (gameActivity.iState == GameConveyorActivity.STATE_SUCCESS) {
			getWindow().setWindowAnimations(R.style.dialogWindowAnim);
			setContentView(R.layout.dialog_result_success);
			SaveMouseApp.iAdTimes++;
			if(bIsShowAD())
			{
				initSaveMouseAD();
			}
			// MainActivity.adView is one view shared across dialogs, and Android allows it only
			// one parent, so onDismiss must remove it before another dialog adds it.
			layout = (RelativeLayout) findViewById(R.id.adLayout);
			layout.addView(MainActivity.adView);
			MainActivity.adView.loadAd(new AdRequest());

			((ImageButton) findViewById(R.id.btnDialogNext))
					.setOnClickListener(gameActivity);

			ivXing1 = (ImageView) findViewById(R.id.ivXing1);
			ivXing2 = (ImageView) findViewById(R.id.ivXing2);
			ivXing3 = (ImageView) findViewById(R.id.ivXing3);

			tvScore = (TextView) findViewById(R.id.tvScore);
			tvTimeScore = (TextView) findViewById(R.id.tvTimeScore);
			tvPiecesScore = (TextView) findViewById(R.id.tvPiecesScore);

			String sScore = gameActivity.getString(R.string.score) + ": "
					+ gameActivity.iScore;
			String sPiecesScore = gameActivity.getString(R.string.piecesBonus)
					+ ":" + gameActivity.iPiecesScore;
			String sTimeScore = gameActivity.getString(R.string.timeBonus)
					+ ": " + gameActivity.iTimeScore;

			tvScore.setText(sScore);
			tvPiecesScore.setText(sPiecesScore);
			tvTimeScore.setText(sTimeScore);

			iv_win_zhang = (ImageView) findViewById(R.id.iv_win_zhang);

			// A score of 0 or below matches no branch and keeps the default iXing of 1; a score of
			// 3000 gives iXing 2.
			if (gameActivity.iScore > 0 && gameActivity.iScore < 2000)
				iXing = 1;
			else if (gameActivity.iScore >= 2000 && gameActivity.iScore < 4200)
				iXing = 2;
			else if (gameActivity.iScore >= 4200)
				iXing = 3;

			// Starts the reveal chain after 300 ms; only this branch posts it, because only the
			// success layout has the ivXing images.
			dialogHandler.postDelayed(dialogThread, 300);
		} else {
			setContentView(R.layout.dialog_result_over);
			SaveMouseApp.iAdTimes++;
			if(bIsShowAD())
			{
				initSaveMouseAD();
			}
			layout = (RelativeLayout) findViewById(R.id.adLayout);
			layout.addView(MainActivity.adView);
			MainActivity.adView.loadAd(new AdRequest());
		}
		((ImageButton) findViewById(R.id.btnDialogHome))
				.setOnClickListener(gameActivity);
		((ImageButton) findViewById(R.id.btnDialogRefresh))
				.setOnClickListener(gameActivity);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Both dialogThread and the handler check isShow, so clearing it stops any pending reveal
		// from continuing.
		isShow = false;
		if (layout != null) {
			layout.removeView(MainActivity.adView);
		}
	}

	private void showWin() {
		// Fades iv_win_zhang from fully transparent to opaque over 1000 ms.
		AlphaAnimation aa = new AlphaAnimation(0, 1);
		iv_win_zhang.setVisibility(View.VISIBLE);
		iv_win_zhang.startAnimation(aa);
		aa.setDuration(1000);
		aa.start();
	}

	// interstitial is shown on every third result dialog
	public boolean bIsShowAD()
	{
		// Called after iAdTimes is incremented, so a count of 6 gives 6 % 3 == 0 and returns true.
		boolean bshow = false;
		Log.e("qq", "showAd + " + SaveMouseApp.iAdTimes);
		if(SaveMouseApp.iAdTimes%3 == 0 )
		{
			Log.e("qq", "showAd + " + SaveMouseApp.iAdTimes);
			bshow = true;
		}
		return bshow;
	}

	@Override
	public void onDismissScreen(Ad arg0) {
	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
	}

	@Override
	public void onLeaveApplication(Ad arg0) {
	}

	@Override
	public void onPresentScreen(Ad arg0) {
	}

	@Override
	public void onReceiveAd(Ad ad) {
		  Log.d("OK"  , "Received ad");
		  // Compares by identity, so only the interstitial created in initSaveMouseAD is shown
		  // from here.
		  if (ad == interstitial) {
		    interstitial.show();
		  }
		
	}
	/**
	 * Creates a new interstitial, starts its load and sets this dialog as its listener so
	 * onReceiveAd can show it.
	 */
	void initSaveMouseAD(){
		interstitial = new InterstitialAd(gameActivity, "YOUR_AD_UNIT_ID");
		AdRequest adRequest = new AdRequest();
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(this);
	}
}
