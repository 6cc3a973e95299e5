/*
 * Plays the game's sound effects from app assets through one shared SoundPool, held by a lazily
 * created singleton. Each effect has a fixed integer key. playSound looks the key up in a map of
 * loaded sample IDs and plays that sample. On a miss or a failed play it loads the asset instead,
 * and the load-complete listener plays it. Nothing plays or loads while the sound-effects setting
 * is off.
 */
package com.lanrevio.mathacademy.manager;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

import com.lanrevio.mathacademy.AppController;
import com.lanrevio.mathacademy.utils.AppLog;

import java.io.IOException;

public class SoundManager {
    private SoundPool mSoundPool;
    /**
     * Keys into mSoundPoolMap; each play method below pairs a key with one asset path.
     */
    public static final int LETTER_DRAG_1 = 1;
    public static final int LETTER_DRAG_2 = 2;
    public static final int LETTER_DRAG_3 = 3;
    public static final int LETTER_DRAG_4 = 4;

    public static final int SUCCESS_1 = 5;
    public static final int SUCCESS_2 = 6;
    public static final int WORD_OK = 7;
    public static final int WORD_FAILED = 8;

    private float mRate = 1f;
    private float mLeftVolume = 1.0f;
    private float mRightVolume = 1.0f;

    private int mCountLetterTouched = 0;

    private SparseIntArray mSoundPoolMap;

    /**
     * The instance is built once, the first time getInstance() touches Holder, through JVM class
     * initialization.
     */
    private static class Holder {
        private static final SoundManager instance = new SoundManager();
    }

    public static SoundManager getInstance() {
        return Holder.instance;
    }

    public SoundManager() {
        init();
    }

    /**
     * Does nothing while a pool exists, so repeated calls keep loaded samples; both branches let
     * at most four sounds play at once.
     */
    public void init() {
        if (mSoundPool == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mSoundPool = new SoundPool.Builder().setMaxStreams(4).build();
            } else {
                mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
            }

            // Plays each sample as soon as it finishes loading, so the first request for an effect
            // is heard after its asset loads.
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    int result = mSoundPool.play(sampleId, mLeftVolume, mRightVolume, 1, 0, mRate);
                    AppLog.d("[SOUND] 2 - result = " + result);
                }
            });
            mSoundPoolMap = new SparseIntArray();
        }
    }

    /**
     * The key map is cleared with the pool because the old sample IDs mean nothing to the pool
     * that init() builds next.
     */
    public void release() {
        if (mSoundPool != null) mSoundPool.release();
        if (mSoundPoolMap != null) mSoundPoolMap.clear();
        mSoundPool = null;
        Holder.instance.init();
    }

    private void playSound(int key, String fileName) {
        if (SettingsManager.getSoundEffectsState()) {
            // A key that is not in the map returns 0, which means the sound is not loaded yet.
            int idSound = mSoundPoolMap.get(key, 0);
            if (idSound == 0) {
                AppLog.d("[SOUND] load sound");
                loadSound(key, fileName);
            } else {
                int result = mSoundPool.play(idSound, mLeftVolume, mRightVolume, 1, 0, mRate);
                AppLog.d("[SOUND] 1 - result = " + result);
                // SoundPool.play returns 0 when playback fails; reloading replaces the key's
                // sample ID, and the listener plays the new sample.
                if (result == 0) {
                    AppLog.d("[SOUND] load sound");
                    loadSound(key, fileName);
                }
            }
        }
    }

    /**
     * If openFd throws IOException, the key stays unmapped, so the next request tries the load
     * again.
     */
    private void loadSound(int key, String fileName) {
        try {
            AssetFileDescriptor afd = AppController.getInstance().getAssets().openFd(fileName);
            mSoundPoolMap.put(key, mSoundPool.load(afd, 1));
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void playTouchLetterSound() {
        // The counter runs 1, 2, 3, 4 and returns to 0 after the fourth sound, so repeated touches
        // cycle through the four drag sounds.
        mCountLetterTouched++;
        switch (mCountLetterTouched) {
            case 1:
                playSound(SoundManager.LETTER_DRAG_1, "sound/letter-drag-1.ogg");
                break;
            case 2:
                playSound(SoundManager.LETTER_DRAG_2, "sound/letter-drag-2.ogg");
                break;
            case 3:
                playSound(SoundManager.LETTER_DRAG_3, "sound/letter-drag-3.ogg");
                break;
            case 4:
                playSound(SoundManager.LETTER_DRAG_4, "sound/letter-drag-4.ogg");
                mCountLetterTouched = 0;
                break;
            default:
                playSound(SoundManager.LETTER_DRAG_1, "sound/letter-drag-1.ogg");
                break;
        }
    }

    public void playWordValidated() {
        playSound(SoundManager.WORD_OK, "sound/word-ok.ogg");
    }

    public void playWordFailed() {
        playSound(SoundManager.WORD_FAILED, "sound/word-failed.ogg");
    }

    /**
     * Example: wordSize 3 plays success-1, while wordSize 4 plays success-2.
     */
    public void playSuccess(int wordSize) {
        if (wordSize <= 3) {
            playSound(SoundManager.SUCCESS_1, "sound/success-1.ogg");
        } else {
            playSound(SoundManager.SUCCESS_2, "sound/success-2.ogg");
        }
    }

    public void resetCountLetterTouched() {
        mCountLetterTouched = 0;
    }
}
