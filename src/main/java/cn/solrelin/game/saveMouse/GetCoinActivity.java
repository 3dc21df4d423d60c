/*
 * Activity built on RewardActivity that keeps the screen on and registers a listener. The listener
 * adds each received reward item's count to a matching counter stored through SaveMouseApp. The
 * item's type code selects the counter, and other codes are ignored.
 */
package cn.solrelin.game.saveMouse;

import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import cn.solrelin.reward.OnGetRewardListener;
import cn.solrelin.reward.RewardActivity;
import cn.solrelin.reward.RewardItem;

import java.util.ArrayList;

public class GetCoinActivity extends RewardActivity {

	private SaveMouseApp app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context must be a SaveMouseApp for this cast to succeed.
		app = (SaveMouseApp) this.getApplicationContext();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setOnGetRewardListener(mReward);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	private OnGetRewardListener mReward = new OnGetRewardListener() {

		@Override
		public void onGetReward(ArrayList<RewardItem> arg0) {
			// Each item re-reads the stored value before saving, so two items of the same type
			// both add up.
			for (RewardItem item : arg0) 
			{
				
				Log.e("cc","type = " + item.getType() + "  count = " + item.getCount());
				switch( item.getType() )
				{
					// help times
					case 2:
						// The new total is the stored value plus the count; a stored 3 with a
						// count of 2 saves 5.
						app.saveHelpTimes(app.getHelpTimes()+item.getCount());
						break;
				
					// game time
					case 4:
						app.saveGameTime(app.getGameTime()+item.getCount());
						break;
				
					// bombs
					case 7:
						app.saveZhaDanTimes( app.getZhaDanTimes()+item.getCount());
						break;
				
					// clears
					case 8:
						app.saveClearTimes(app.getClearTimes()+item.getCount());
						break;
				
					default:
						break;
			
				}
			}	
		}
		};
}
