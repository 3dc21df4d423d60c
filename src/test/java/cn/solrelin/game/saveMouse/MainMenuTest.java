package cn.solrelin.game.saveMouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import com.pelrolor.powercap.model.PowerCapModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** First start, main menu, rename dialog, ranking page, update check and web page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MainMenuTest {
	private final SaveMouseApp app = (SaveMouseApp) RuntimeEnvironment.getApplication();

	private MainActivity startMenu() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void firstStartMakesIdAndNameOnceAndKeepsSound() {
		String sId = app.gPhoneID;
		assertNotEquals("phoneid", sId);
		assertEquals(app.getString(R.string.gamename) + "null", app.gGameName);
		SoundPlayer.setMusicSt(false);
		app.onCreate();
		assertEquals(sId, app.gPhoneID);
		assertFalse(SoundPlayer.isMusicSt());
	}

	@Test
	public void playOpensScenesAndMoreOpensGamesPage() {
		MainActivity menu = startMenu();
		menu.findViewById(R.id.more).performClick();
		Intent more = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals("http://app.gamemaker.example", more.getDataString());
		menu.findViewById(R.id.play).performClick();
		assertEquals(SceneActivity.class.getName(), SceneMenuTest.started(menu));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void topRenamesFirstThenOpensRanking() {
		MainActivity menu = startMenu();
		menu.findViewById(R.id.top).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText et = dialog.findViewById(R.id.dlg_et_name);
		assertEquals(app.gGameName, et.getText().toString());
		assertFalse(app.gShowTip);
		et.setText("Jerry");
		dialog.findViewById(R.id.btnPositive).performClick();
		Intent ranking = shadowOf(menu).getNextStartedActivity();
		assertTrue(ranking.getBooleanExtra(SaveMouseApp.INTENT_CHANGE_NAME, false));
		assertFalse(dialog.isShowing());
		app.onCreate();
		assertEquals("Jerry", app.gGameName);
		assertFalse(app.gShowTip);

		menu.findViewById(R.id.top).performClick();
		Intent again = shadowOf(menu).getNextStartedActivity();
		assertEquals(RankingActivity.class.getName(), again.getComponent().getClassName());
		assertFalse(again.getBooleanExtra(SaveMouseApp.INTENT_CHANGE_NAME, true));
	}

	@Test
	public void renameDialogBranches() {
		MainActivity menu = startMenu();
		String sName = app.gGameName;
		app.alertDialog(menu, SaveMouseApp.CK_FLAG_NOTIP, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
		assertFalse(shadowOf(menu).getNextStartedActivity().getBooleanExtra(SaveMouseApp.INTENT_CHANGE_NAME, true));

		app.alertDialog(menu, SaveMouseApp.CK_FLAG_NOTIP, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dlg_et_name)).setText("Tom");
		dialog.findViewById(R.id.btnNegative).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(sName, app.gGameName);
		assertNull(shadowOf(menu).getNextStartedActivity());

		app.alertDialog(menu, SaveMouseApp.CK_FLAG_SHOWTIP, null);
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dlg_et_name)).setText("");
		dialog.findViewById(R.id.btnPositive).performClick();
		assertEquals("", app.gGameName);
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void rankingLoadsAddressWithIdNameAndTotalScore() {
		app.gGameName = "Tom & Jerry";
		app.setiCurScene(0);
		app.setiCurLevel(1);
		app.saveScore(1200);
		app.setiCurScene(2);
		app.setiCurLevel(2);
		app.saveScore(300);
		Intent intent = new Intent().putExtra(SaveMouseApp.INTENT_CHANGE_NAME, true);
		RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class, intent).setup().get();
		assertEquals(app.getString(R.string.url_changename) + "?id=" + app.gPhoneID + "&name=Tom+%26+Jerry&score=1500",
				shadowOf(ranking.myView).getLastLoadedUrl());
		assertEquals(app.getString(R.string.title_ranking), ranking.getTitle().toString());
	}

	@Test
	public void webPageLoadsUrlAndBackStepsThroughHistory() {
		Intent intent = new Intent().putExtra("url", "http://127.0.0.1:8000/a").putExtra("title", "Help");
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView view = web.myView;
		assertEquals("http://127.0.0.1:8000/a", shadowOf(view).getLastLoadedUrl());
		assertEquals("Help", web.getTitle().toString());
		shadowOf(view).pushEntryToHistory("http://127.0.0.1:8000/a");
		shadowOf(view).pushEntryToHistory("http://127.0.0.1:8000/b");
		pressBack(web);
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertFalse(web.isFinishing());
		pressBack(web);
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertTrue(web.isFinishing());
	}

	static void pressBack(android.app.Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Starts the menu with a server on 127.0.0.1:8000 answering the update address (or none). */
	private MainActivity startMenuWithUpdateAnswer(String sAnswer) throws Exception {
		HttpServer server = null;
		CountDownLatch served = new CountDownLatch(1);
		if (sAnswer != null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
			server.createContext("/update/version", exchange -> {
				byte[] body = sAnswer.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
				served.countDown();
			});
			server.start();
		}
		try {
			MainActivity menu = startMenu();
			served.await(5, TimeUnit.SECONDS);
			for (int i = 0; i < 10 && ShadowDialog.getLatestDialog() == null; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			return menu;
		} finally {
			if (server != null)
				server.stop(0);
		}
	}

	@Test
	public void updateCheckOffersNewerVersion() throws Exception {
		MainActivity menu = startMenuWithUpdateAnswer("2");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(app.getString(R.string.market_url), market.getDataString());
	}

	@Test
	public void updateCheckShowsNothingForSameVersionBadAnswerOrNoServer() throws Exception {
		for (String sAnswer : new String[] { "1", "new", null }) {
			MainActivity menu = startMenuWithUpdateAnswer(sAnswer);
			assertNull(sAnswer, ShadowDialog.getLatestDialog());
			menu.findViewById(R.id.play).performClick();
			assertEquals(SceneActivity.class.getName(), SceneMenuTest.started(menu));
		}
	}

	@Test
	public void powerCapModelJoinsItsFields() {
		assertEquals("gameId:4545|title:HamsterGoGo_A_9Games|serviceProvider:19|sessionId:161026115651200016"
				+ "|channelId:25|proxy:http://www.proxy-service.example|moreLinkName:More Game"
				+ "|moreLink:http://android.oms.apps.opera.com/en_us/?vendor_id=VENDOR_ID", new PowerCapModel().toString());
	}
}
