/*
 * Plays short samples through a SoundPool of up to four simultaneous streams on the ring stream,
 * keyed by caller-chosen indexes. initSounds must run first, because it creates the pool, the
 * index map and the AudioManager that the other methods use.
 */
package com.seldarel.bitwiselib;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager {

    private SoundPool mSoundPool;
    private HashMap<Integer, Integer> mSoundPoolMap;
    private AudioManager  mAudioManager;
    private Context       mContext;

    public void initSounds(Context theContext) {
    mContext = theContext;
    mSoundPool = new SoundPool(4, AudioManager.STREAM_RING, 0);
    mSoundPoolMap = new HashMap<Integer, Integer>();
    mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
    }

  public void addSound(int Index,int SoundID)
  {
  // load returns the pool's sample ID, and loading finishes asynchronously. Reusing an index
  // replaces the earlier mapping.
  mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
  }

  public void playSound(int index) {
  // The ring stream's integer level becomes both the left and right volume. An index that was
  // never added makes get return null, so intValue throws.
  float volume = mAudioManager.getStreamVolume( AudioManager.STREAM_RING );
  mSoundPool.play(mSoundPoolMap.get(index).intValue(), volume, volume, 1, 0, 1f);
  }

  public void playLoopedSound(int index) {
  float volume = mAudioManager.getStreamVolume( AudioManager.STREAM_RING );
  // A loop count of -1 repeats the sample indefinitely, where playSound's 0 plays it once.
  mSoundPool.play(mSoundPoolMap.get(index).intValue(), volume, volume, 1, -1, 1f);
  }

}
