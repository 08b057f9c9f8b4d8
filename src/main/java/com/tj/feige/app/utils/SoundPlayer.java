/*
 * Keeps a SoundPool and a map from caller-chosen names to the ids the pool returns on load.
 * loadSound must have run for a name before playSound uses it. init, which the constructor also
 * runs, replaces both the pool and the map, discarding earlier loads.
 */
package com.tj.feige.app.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/** 声音播放管理类 */
public class SoundPlayer {

	private SoundPool mSoundPool;
	private HashMap mSoundIds;
	private AudioManager mAudioManager;
	private Context mContext;

	public SoundPlayer(Context theContext) {
		this.init(theContext);
	}

	/**
	 * 初始化信息
	 * 
	 * @param context
	 */
	public void init(Context context) {
		this.mContext = context;
		mAudioManager = ((AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE));
		mSoundIds = new HashMap();
		// At most three streams can play at once.
		mSoundPool = new SoundPool(3, 3, 0);
	}

	/** 加载声音 */
	public void loadSound(String name, int soundId) {
		mSoundIds.put(name, Integer.valueOf(mSoundPool.load(mContext, soundId,
				1)));
	}

	/** 播放声音 */
	public void playSound(String name) {
		// A name that was never loaded gives null from the map, and the unboxing throws
		// NullPointerException. Otherwise the sound plays at full volume on both channels, without
		// looping, at normal rate.
		mSoundPool.play(
				((Integer) mSoundIds.get(name)).intValue(), 1.0F, 1.0F, 0, 0, 1.0F);
	}

}
