/*
 * Holds the game's process-wide state and saves it in two SharedPreferences files. The player
 * name, tip and submit flags, a device identifier, page positions and counters go to PREFER_FILE,
 * while per-level scores go to the "score" file. onCreate must run first, since it opens both
 * files and the editors that the page, score and counter methods reuse. The current scene and
 * level, set by activities, decide which keys saveScore, getOkLevel, setPageLevel and the star
 * methods touch. A rename dialog edits the name and, for CK_FLAG_NOTIP, goes on to the ranking
 * screen.
 */
package cn.solrelin.game.saveMouse;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SaveMouseApp extends Application
{
	private final String PREFER_FILE = "saveMouse.scr";
	public static final String INTENT_CHANGE_NAME = "changename";
	private final String GAME_NAME = "name";
	private final String GAME_SHOW_TIP = "tip";
	private final String GAME_NEED_SUBMIT = "submit";
	private final String PHONE_ID = "phoneid";
	/**
	 * Values for iFlag in alertDialog: with CK_FLAG_NOTIP a confirmed dialog opens
	 * RankingActivity, and with CK_FLAG_SHOWTIP it only closes.
	 */
	public static final int CK_FLAG_SHOWTIP = 0;
	public static final int CK_FLAG_NOTIP = 1;
	public String gGameName;
	public boolean gNeedSubmit;
	public String gPhoneID ;
	public boolean gShowTip ;
	private SharedPreferences spQueryData;
	private SharedPreferences.Editor editScore;
	private SharedPreferences pref;
	private SharedPreferences.Editor edit;

	public void onCreate()
	{
		super.onCreate();

		// Scores get a file of their own because getOkLevel walks all of its keys and parses them
		// as level numbers.
		spQueryData = getSharedPreferences("score", Context.MODE_PRIVATE);
		editScore = spQueryData.edit();
		pref = getApplicationContext().getSharedPreferences(PREFER_FILE,
				MODE_PRIVATE);
		edit = pref.edit();
		gGameName = pref.getString(GAME_NAME, getString(R.string.gamename));
		// The key name itself is the default, so a stored value equal to "phoneid" means no
		// identifier has been generated yet and triggers the block below.
		gPhoneID = pref.getString(PHONE_ID, PHONE_ID);
		gShowTip = pref.getBoolean(GAME_SHOW_TIP, true);
		gNeedSubmit = pref.getBoolean(GAME_NEED_SUBMIT, true);
		SoundPlayer.init(this);
		if(gPhoneID.equals(PHONE_ID))
		{
			final TelephonyManager tm = (TelephonyManager) getBaseContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			final String tmDevice, tmSerial, androidId;
			// Concatenating with "" turns a null result into the text "null", so the hashCode
			// calls below never see null.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = ""
					+ Settings.Secure.getString(getContentResolver(),
							Settings.Secure.ANDROID_ID);
			// The high 64 bits hold the Android ID hash, and the low 64 bits hold the device ID
			// hash (upper 32) and the SIM serial hash (lower 32); masking with 0xffffffffL stops a
			// negative serial hash from sign-extending over the device bits.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice
					.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
			gPhoneID = deviceUuid.toString();
			// The first run also replaces the default name with the game name followed by the
			// device ID, and both values are committed so later launches skip this block.
			gGameName = getString(R.string.gamename) +tmDevice ;
			SharedPreferences.Editor edit = pref.edit();
			edit.putString(PHONE_ID, gPhoneID);
			edit.putString(GAME_NAME, gGameName);
			edit.commit();
		}
		
		
	}

	/**
	 * saveName, saveShowTip and saveNeedSubmit each write one public field back to PREFER_FILE, so
	 * callers change the field first and then call the matching save.
	 */
	public void saveName()
	{
		SharedPreferences pref = getApplicationContext()
				.getSharedPreferences(PREFER_FILE, MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(GAME_NAME, gGameName);
		edit.commit();
	}
	
	public void saveShowTip()
	{
		SharedPreferences pref = getApplicationContext()
				.getSharedPreferences(PREFER_FILE, MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(GAME_SHOW_TIP, gShowTip);
		edit.commit();
	}
	public void saveNeedSubmit()
	{
		SharedPreferences pref = getApplicationContext()
				.getSharedPreferences(PREFER_FILE, MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(GAME_NEED_SUBMIT, gNeedSubmit);
		edit.commit();
	}

	private int iCkFlag;

	private Context context;
	private Dialog dialog;
	private EditText etName;
	/**
	 * Shows the rename dialog prefilled with the current name; context, flag and dialog are kept
	 * in fields because the shared click listener reads them later, so a second call replaces the
	 * first dialog's state.
	 */
	public void alertDialog(Context context,int iFlag,Handler handler)
	{
		this.context = context;
		this.iCkFlag = iFlag ;
		dialog = new Dialog(context, R.style.dialogRename);
		dialog.setContentView(R.layout.dialog_rename);
		etName = (EditText) dialog.findViewById(R.id.dlg_et_name);
		etName.setText(gGameName);
		// Opening the dialog counts as having seen the tip, so the flag is cleared and stored.
		if(gShowTip){
			gShowTip = false;
			saveShowTip();
		}
		Button btn = (Button)dialog.findViewById(R.id.btnPositive);
		// Tags 0 and 1 let the one listener tell the confirm button from the cancel button.
		btn.setTag(0);
		btn.setOnClickListener(mClick);
		Button btn1 = (Button)dialog.findViewById(R.id.btnNegative);
		btn1.setTag(1);
		btn1.setOnClickListener(mClick);
		dialog.show();
	}
	private View.OnClickListener mClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			int iTag = (Integer) v.getTag();
			if (iTag == 0)
			{
				String sNewName = etName.getText().toString();
				boolean bChangeName = false;
				// The name is stored only when it changed, and bChangeName tells RankingActivity
				// through INTENT_CHANGE_NAME whether it did.
				if (!sNewName.equals(gGameName))
				{
					bChangeName = true;
					gGameName = sNewName;
					saveName();
				}
				if(iCkFlag==CK_FLAG_SHOWTIP)
				{
					
				}else if(iCkFlag==CK_FLAG_NOTIP)
				{
					Intent intent = new Intent(context,RankingActivity.class);
					intent.putExtra(INTENT_CHANGE_NAME, bChangeName);
					context.startActivity(intent);
				}
				if (dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
				}
			} else if (iTag == 1)
			{
				if (dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
				}
			}

		}
	};

	/**
	 * Current level and scene are plain public fields that are not persisted; they select which
	 * score, page and star keys the methods below use.
	 */
	public int getiCurLevel()
	{
		return iCurLevel;
	}

	public void setiCurLevel(int iCurLevel)
	{
		this.iCurLevel = iCurLevel;
	}

	public int iCurLevel;

	public int getiCurScene()
	{
		return iCurScene;
	}

	public void setiCurScene(int iCurScene)
	{
		this.iCurScene = iCurScene;
	}

	public int iCurScene;

	public static final String KEY_PAGE_LEVEL_FORMAT = "page_level_format"; // 关卡页码
	public static final String KEY_PAGE_SCENE = "page_scene"; // 场景页码

	public int getPageScene()
	{
		return pref.getInt(KEY_PAGE_SCENE, 0);
	}

	/**
	 * Each scene keeps its own level page; for example, scene 2 uses the key "page_level_format2".
	 */
	public int getPageLevel()
	{
		return pref.getInt(KEY_PAGE_LEVEL_FORMAT + iCurScene, 0);
	}

	public void setPageScene(int scene)
	{
		edit.putInt(KEY_PAGE_SCENE, scene);
		edit.commit();
	}

	public void setPageLevel(int level)
	{
		edit.putInt(KEY_PAGE_LEVEL_FORMAT + iCurScene, level);
		edit.commit();
	}

	/**
	 * Scene 0 keys are the bare level number and other scenes use "scene_<scene>_<level>", so
	 * scene 1, level 7 is stored under "scene_1_7". getScore reads the same layout and returns 0
	 * for a level with no entry.
	 */
	public void saveScore(int iScore)
	{
		if (iCurScene == 0)
		{
			editScore.putInt(String.valueOf(iCurLevel), iScore);
		} else
		{
			editScore.putInt("scene_" + iCurScene + "_"
					+ String.valueOf(iCurLevel), iScore);
		}
		editScore.commit();
	}

	public int getScore(int iScene, int iLevel)
	{
		if (iScene == 0)
		{
			return spQueryData.getInt(String.valueOf(iLevel), 0);

		} else
		{
			return spQueryData.getInt("scene_" + iScene + "_"
					+ String.valueOf(iLevel), 0);
		}
	}

	/**
	 * Returns the highest level in the current scene that has any stored score, or 0 when there is
	 * none; the two help keys are skipped because Integer.parseInt would throw on them.
	 */
	public int getOkLevel()
	{
		int iOkLevel = 0;
		Map<String, ?> scores = spQueryData.getAll();
		Set<String> s = scores.keySet();
		Iterator<String> it = s.iterator();
		while (it.hasNext())
		{
			String k = it.next();
			if (k != null && !"helptime".equals(k) && !"helplevel".equals(k))
			{

				if ((iCurScene != 0 && k.startsWith("scene_" + iCurScene))
						|| (iCurScene == 0 && !k.startsWith("scene_")))
				{
					// strip the "scene_N_" prefix to get the level number
					if (iCurScene != 0)
					{
						// Eight characters is the length of "scene_N_" for a one-digit scene, so
						// "scene_1_12" becomes "12".
						k = k.substring(8);
					}
					if (Integer.parseInt(k) > iOkLevel)
					{
						iOkLevel = Integer.parseInt(k);
					}
				}
			}

		}
		return iOkLevel;
	}

	/**
	 * Counts levels by probing the string resources level_<scene>_1, level_<scene>_2 and so on
	 * until one is missing. If level_1_1 to level_1_20 exist, it returns 20, and it returns 0 when
	 * level_<scene>_1 is absent.
	 */
	public int getMaxLevel(int iScene)
	{
		int iMaxLevel = 0;
		while (true)
		{
			int iResId = getResources().getIdentifier(
					"level_" + iScene + "_" + (iMaxLevel + 1), "string",
					getPackageName());
			if (iResId != 0)
			{
				iMaxLevel++;
			} else
			{
				break;
			}
		}
		return iMaxLevel;
	}

	// Members used by the classes from another version: kept in PREFER_FILE, never in "score".
	public int itag;
	public static int iAdTimes;

	/**
	 * getCount and saveCount back the counter and star accessors below, and a missing key reads as
	 * 0.
	 */
	private int getCount(String sKey)
	{
		return pref.getInt(sKey, 0);
	}

	private void saveCount(String sKey, int iCount)
	{
		edit.putInt(sKey, iCount);
		edit.commit();
	}

	public int getHelpTimes()
	{
		return getCount("helptimes");
	}

	public void saveHelpTimes(int iTimes)
	{
		saveCount("helptimes", iTimes);
	}

	public int getGameTime()
	{
		return getCount("gametime");
	}

	public void saveGameTime(int iTime)
	{
		saveCount("gametime", iTime);
	}

	public int getZhaDanTimes()
	{
		return getCount("zhadantimes");
	}

	public void saveZhaDanTimes(int iTimes)
	{
		saveCount("zhadantimes", iTimes);
	}

	public int getClearTimes()
	{
		return getCount("cleartimes");
	}

	public void saveClearTimes(int iTimes)
	{
		saveCount("cleartimes", iTimes);
	}

	public int getPreLevelXingXing(int iScene, int iLevel)
	{
		return getCount("xing_" + iScene + "_" + iLevel);
	}

	/**
	 * Star counts are saved for the current scene and level but can be read for any, so
	 * savePreLevelXingXing(3) in scene 1, level 4 writes "xing_1_4".
	 */
	public void savePreLevelXingXing(int iXing)
	{
		saveCount("xing_" + iCurScene + "_" + iCurLevel, iXing);
	}

	public int getPreSceneXingXing(int iScene)
	{
		return getCount("xing_scene_" + iScene);
	}

	public void savePreSceneXingXing(int iXing)
	{
		saveCount("xing_scene_" + iCurScene, iXing);
	}

	/**
	 * Stored as "paid_<scene>" in PREFER_FILE through the editor from onCreate.
	 */
	public void saveIsPaid(boolean bPaid, int iScene)
	{
		edit.putBoolean("paid_" + iScene, bPaid);
		edit.commit();
	}

}
