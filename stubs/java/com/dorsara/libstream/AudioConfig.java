// Stand-in for the streaming SDK's audio settings, which can't be had here: the stand-in streamer
// records with these from android.media.AudioRecord.
package com.dorsara.libstream;

import android.media.MediaRecorder;

public class AudioConfig {
    public int audioSource = MediaRecorder.AudioSource.MIC;
    public int sampleRate = 44100;
    public int channelCount = 1;
}
