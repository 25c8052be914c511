/*
 * Plays camera feedback sounds from system sources: type 0 plays the shutter click through
 * MediaActionSound and type 1 a short beep through ToneGenerator. Each player is created on its
 * first use and kept for later calls.
 */
package com.lorrotix.jingling.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.media.ToneGenerator;
import android.util.Log;

/**
 * 拍照提示音：0 = 快门声，1 = 倒计时的滴声。都是系统自带的声音，不需要音频文件。
 */
public class SoundManager {

    private MediaActionSound shutterSound;
    private ToneGenerator toneGenerator;

    public SoundManager(Context context) {
    }

    /** 0：快门；1：倒计时；其他值不响 */
    public void play(int type) {
        // Players are created lazily, so a SoundManager that never plays holds no audio resources.
        if (type == 0) {
            if (shutterSound == null) {
                shutterSound = new MediaActionSound();
            }
            shutterSound.play(MediaActionSound.SHUTTER_CLICK);
        } else if (type == 1) {
            if (toneGenerator == null) {
                try {
                    // Volume 100 is the top of ToneGenerator's 0..100 range; if creation fails,
                    // the field stays null, so the next call tries again.
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
                } catch (RuntimeException e) {
                    // 系统暂时拿不到音频资源时，这一声不响
                    Log.w("SoundManager", "ToneGenerator", e);
                    return;
                }
            }
            // Plays the proportional beep for 150 ms; startTone returns at once and does not wait
            // for the tone to finish.
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
    }
}
