/*
 * Before the web page loads, adds up the saved scores of every level from 1 to the highest level
 * in scenes 0, 1, 2 and 4. It then puts the address, carrying that total, and the page title into
 * the activity's own intent, and only after that hands over to the base class's onCreate.
 */
package cn.solrelin.game.saveMouse;

import android.os.Bundle;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The ranking page: the ranking server's address with the player's id, name and total score. */
public class RankingActivity extends WebViewActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		SaveMouseApp app = (SaveMouseApp) getApplication();
		int iScore = 0;
		for (int iScene : new int[] { 0, 1, 2, 4 }) {
			int iMaxLevel = app.getMaxLevel(iScene);
			for (int iLevel = 1; iLevel <= iMaxLevel; iLevel++)
				iScore += app.getScore(iScene, iLevel);
		}
		boolean bChangeName = getIntent().getBooleanExtra(SaveMouseApp.INTENT_CHANGE_NAME, false);
		// Only the name is URL-encoded in UTF-8, so spaces or other characters in it stay inside
		// its query value.
		getIntent().putExtra("url", getString(bChangeName ? R.string.url_changename : R.string.url_get)
				+ "?id=" + app.gPhoneID + "&name=" + URLEncoder.encode(app.gGameName, StandardCharsets.UTF_8)
				+ "&score=" + iScore);
		getIntent().putExtra("title", getString(R.string.title_ranking));
		super.onCreate(savedInstanceState);
	}
}
