// Plain stand-in for the reward wall library: the reward network, not rebuilt here, would call
// the listener kept by this activity.
package cn.solrelin.reward;

import android.app.Activity;

public class RewardActivity extends Activity {

	private OnGetRewardListener onGetRewardListener;

	public void setOnGetRewardListener(OnGetRewardListener l) {
		onGetRewardListener = l;
	}

	public OnGetRewardListener getOnGetRewardListener() {
		return onGetRewardListener;
	}
}
