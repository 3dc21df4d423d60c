// Plain stand-in for the reward wall library: told when the reward network grants items.
package cn.solrelin.reward;

import java.util.ArrayList;

public interface OnGetRewardListener {

	void onGetReward(ArrayList<RewardItem> items);
}
