/*
 * Static sound manager: init, called from the application's onCreate, stores the context, prepares
 * two looping MediaPlayer tracks and a SoundPool of short effects, and loads the on/off flags.
 * playSound looks up the pool ID for a raw resource and plays it only while effects are on, and
 * the start methods play music only while music is on. All state is static, so init must run
 * before any other method.
 */
package cn.solrelin.game.saveMouse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class SoundPlayer
{
	private static Context context;

	public static void init(Context context)
	{
		SoundPlayer.context = context;
		initMusic();
		initSound();
		// Both flags start from the single stored "sound" key, which defaults to true.
		SharedPreferences spe = context.getSharedPreferences("sound",
				Context.MODE_PRIVATE);
		musicSt = spe.getBoolean("sound",true);
		soundSt = spe.getBoolean("sound",true);
	}

	public static boolean isMusicSt()
	{
		return musicSt;
	}

	/**
	 * Stores the flag under "sound", so on the next init it sets both flags.
	 */
	public static void setMusicSt(boolean musicSt)
	{
		SoundPlayer.musicSt = musicSt;
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"sound", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
		editor.putBoolean("sound", musicSt);
		editor.commit();// 提交修改
	}

	public static boolean isSoundSt()
	{
		return soundSt;
	}

	/**
	 * Changes the effects flag only in memory; nothing is written to storage.
	 */
	public static void setSoundSt(boolean soundSt)
	{
		SoundPlayer.soundSt = soundSt;
	}

	private static boolean musicSt = true;
	private static boolean soundSt = true;

	private static Map<Integer, Integer> soundMap;
	private static SoundPool soundPool;

	/**
	 * Up to 12 streams play at once; soundMap maps each raw resource ID to the ID returned by
	 * load, which playSound needs.
	 */
	private static void initSound()
	{
		soundPool = new SoundPool(12, AudioManager.STREAM_MUSIC, 100);

		soundMap = new HashMap<Integer, Integer>();
		soundMap.put(R.raw.xuanzhuan,
				soundPool.load(context, R.raw.xuanzhuan, 1));
		soundMap.put(R.raw.tan, soundPool.load(context, R.raw.tan, 1));
		soundMap.put(R.raw.success,
				soundPool.load(context, R.raw.success, 1));
		soundMap.put(R.raw.over, soundPool.load(context, R.raw.over, 1));
		soundMap.put(R.raw.xing, soundPool.load(context, R.raw.xing, 1));
		soundMap.put(R.raw.bg, soundPool.load(context, R.raw.bg, 1));
		soundMap.put(R.raw.sleep, soundPool.load(context, R.raw.sleep, 1));
		soundMap.put(R.raw.jiya, soundPool.load(context, R.raw.jiya, 1));
		soundMap.put(R.raw.jichu, soundPool.load(context, R.raw.jichu, 1));
		soundMap.put(R.raw.plasscore,
				soundPool.load(context, R.raw.plasscore, 1));
		soundMap.put(R.raw.quan, soundPool.load(context, R.raw.quan, 1));
		soundMap.put(R.raw.zhuanpipe,
				soundPool.load(context, R.raw.zhuanpipe, 1));
	}

	private static MediaPlayer musicBg;
	private static MediaPlayer musicGo;

	/**
	 * MediaPlayer.create returns null when a resource can't be prepared, hence the null checks
	 * here and in each music method.
	 */
	private static void initMusic()
	{
		musicBg = MediaPlayer.create(context, R.raw.bg);
		if (musicBg != null)
			musicBg.setLooping(true);
		musicGo = MediaPlayer.create(context, R.raw.flow);
		if (musicGo != null)
			musicGo.setLooping(true);
	}

	public static void playSound(int resId)
	{
		if (soundSt)
		{
			Integer soundId = soundMap.get(resId);
			// Resources that were never loaded are ignored; a loaded sound plays at full volume on
			// both channels, at priority 1, with no loop.
			if (soundId != null)
				soundPool.play(soundId, 1, 1, 1, 0, 1f);// 最后参数为播放速度
		}
	}

	public static void pauseMusicBg()
	{
		if (musicBg != null)
		{
			if (musicBg.isPlaying())
			{
				musicBg.pause();
			}
		}
	}

	public static void startMusicBg()
	{
		if (musicSt)
		{
			if (musicBg != null)
			{
				musicBg.start();
			}
		}

	}

	/**
	 * Unlike the background track, this one also rewinds, so the next start plays from the
	 * beginning.
	 */
	public static void pauseMusicGo()
	{
		if (musicGo != null)
		{
			if (musicGo.isPlaying())
			{
				musicGo.pause();
				musicGo.seekTo(0);
			}
		}
	}

	public static void startMusicGo()
	{
		if (musicSt)
		{
			if (musicGo != null)
			{
				musicGo.start();
			}
		}
	}

}
