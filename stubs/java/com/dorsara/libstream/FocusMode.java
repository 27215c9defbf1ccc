// Stand-in for the streaming SDK's camera tuning settings, which can't be had here: the stand-in
// streamer moves no frames, so they are kept, not applied.
package com.dorsara.libstream;

public class FocusMode {
    public int antibandingMode;
    public int opticalStabilizationMode;
    public int videoStabilizationMode;
    public int noiseReductionMode;
}
