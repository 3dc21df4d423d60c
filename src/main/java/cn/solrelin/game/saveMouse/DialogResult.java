/*
 * Shows the end-of-level dialog for the hosting GameActivity, choosing a success or failure layout
 * from the activity's state and the app's current scene number. On success it fills the score
 * texts from the activity's fields, turns the score into one to three stars, and reveals them one
 * at a time. A Runnable posts a message, and the Handler shows that star and reposts the Runnable,
 * until the counter passes the star count. Dismissal clears a flag that stops this chain, and all
 * button clicks are routed to the activity.
 */
package cn.solrelin.game.saveMouse;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 关卡请通对话框或失败对话框 DialogResult
 */
public class DialogResult extends Dialog implements DialogInterface.OnDismissListener {

	/**
	 * Number of stars to reveal; it stays 1 when the score is zero or negative, because no branch
	 * below matches then.
	 */
	private int iXing = 1;
	private ImageView ivXing1;
	private ImageView ivXing2;
	private ImageView ivXing3;
	private TextView tvScore;
	private TextView tvPiecesScore;
	private TextView tvTimeScore;
	private SaveMouseApp app;
	private GameActivity gameActivity;
	/**
	 * Cleared on dismiss so that no further star or sound is scheduled after the dialog closes.
	 */
	private boolean isShow = true;

	public DialogResult(Context context, int theme) {
		super(context, theme);
		// The context must be a GameActivity or this cast throws; the activity supplies the
		// scores, the state and the click handling.
		gameActivity = (GameActivity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setOnDismissListener(this);
		app = (SaveMouseApp) gameActivity.getApplication();
		if (gameActivity.iState == GameActivity.STATE_SUCCESS) {// 游戏胜利
			getWindow().setWindowAnimations(R.style.dialogWindowAnim);
			// The layout name is built from the scene number, for example scene 2 gives
			// dialog_result_success_2, so each scene needs its own layout resource.
			setContentView(gameActivity.getResources().getIdentifier(
					"dialog_result_success_" + app.iCurScene, "layout",
					gameActivity.getPackageName()));
			ImageButton btnDialogNext = (ImageButton) findViewById(R.id.btnDialogNext);
			btnDialogNext.setOnClickListener(gameActivity);
			ivXing1 = (ImageView) findViewById(R.id.ivXing1);
			ivXing2 = (ImageView) findViewById(R.id.ivXing2);
			ivXing3 = (ImageView) findViewById(R.id.ivXing3);

			tvScore = (TextView) findViewById(R.id.tvScore);
			tvTimeScore = (TextView) findViewById(R.id.tvTimeScore);
			tvPiecesScore = (TextView) findViewById(R.id.tvPiecesScore);
			String sScore = gameActivity.getString(R.string.score) + ": "
					+ gameActivity.iScore;
			String piecesBonus = gameActivity.getString(R.string.piecesBonus)
					+ ": " + gameActivity.iPiecesScore;
			String timeBonus = gameActivity.getString(R.string.timeBonus) + ": "
					+ gameActivity.iTimeScore;
			tvScore.setText(sScore);
			tvPiecesScore.setText(piecesBonus);
			tvTimeScore.setText(timeBonus);
			// Thresholds: a score of 2500 falls in [2000, 3600) and gives two stars, and 3600 or
			// more gives three.
			if (gameActivity.iScore > 0 && gameActivity.iScore < 2000) {
				iXing = 1;
			} else if (gameActivity.iScore >= 2000 && gameActivity.iScore < 3600) {
				iXing = 2;
			} else if (gameActivity.iScore >= 3600) {
				iXing = 3;
			}
			// Starts the star reveal 300 ms after the dialog is created.
			dialogHandler.postDelayed(dialogThread, 300);
		} else {
			setContentView(gameActivity.getResources().getIdentifier(
					"dialog_result_over_" + app.iCurScene, "layout",
					gameActivity.getPackageName()));
		}

		// Home and refresh are looked up after either layout is set, so both the success and the
		// failure layouts must contain these buttons.
		ImageButton btnDialogHome = (ImageButton) findViewById(R.id.btnDialogHome);
		btnDialogHome.setOnClickListener(gameActivity);
		ImageButton btnDialogRefresh = (ImageButton) findViewById(R.id.btnDialogRefresh);
		btnDialogRefresh.setOnClickListener(gameActivity);
	}

	/**
	 * For message code 1 it makes star arg1 visible, plays the star sound and, while the dialog is
	 * shown, schedules the next step 700 ms later.
	 */
	Handler dialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				switch (msg.arg1) {
				case 1:
					ivXing1.setVisibility(View.VISIBLE);
					break;
				case 2:
					ivXing2.setVisibility(View.VISIBLE);
					break;
				case 3:
					ivXing3.setVisibility(View.VISIBLE);
					break;
				}
				if (isShow) {
					SoundPlayer.playSound(R.raw.xing);
					dialogHandler.postDelayed(dialogThread, 700);
				}
			}
		}
	};

	/**
	 * Number of the next star to reveal, counting from 1.
	 */
	int iDialogTemp = 1;
	Runnable dialogThread = new Runnable() {
		public void run() {
			Message msg = dialogHandler.obtainMessage();
			msg.arg1 = iDialogTemp;
			msg.what = 1;
			// Trace for two stars: the runs at 300 ms and about 1000 ms show stars 1 and 2, and
			// the run at about 1700 ms finds 3 > 2 and ends the chain.
			if (iDialogTemp > iXing) {
				dialogHandler.removeCallbacks(dialogThread);
			} else {
				// Once the dialog is dismissed nothing is sent and nothing is reposted, so the
				// reveal simply stops.
				if (isShow) {
					msg.sendToTarget();
					iDialogTemp++;
				}
			}
		}
	};

	@Override
	public void onDismiss(DialogInterface dialog) {
		isShow = false;
	}

}
