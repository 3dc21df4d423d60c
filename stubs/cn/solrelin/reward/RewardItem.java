// Plain stand-in for the reward wall library: one granted reward, a type and a count.
package cn.solrelin.reward;

public class RewardItem {

	private int type;
	private int count;

	public RewardItem(int type, int count) {
		this.type = type;
		this.count = count;
	}

	public int getType() {
		return type;
	}

	public int getCount() {
		return count;
	}
}
