// Stand-in for LandscapeVideoCapture's CaptureConfiguration, a small replacement written from this
// app's callers: the recording settings, passed to VideoCaptureActivity as a Serializable extra.
package com.jmolsmobile.landscapevideocapture.configuration;

import java.io.Serializable;

public class CaptureConfiguration implements Serializable {
    private PredefinedCaptureConfigurations.CaptureResolution resolution;
    private PredefinedCaptureConfigurations.CaptureQuality quality;
    private int maxDurationSecs;
    private boolean showTimer;

    public static class Builder {
        private final CaptureConfiguration config = new CaptureConfiguration();

        public Builder(PredefinedCaptureConfigurations.CaptureResolution resolution,
                       PredefinedCaptureConfigurations.CaptureQuality quality) {
            config.resolution = resolution;
            config.quality = quality;
        }

        public Builder maxDuration(int maxDurationSecs) {
            config.maxDurationSecs = maxDurationSecs;
            return this;
        }

        public Builder showRecordingTime() {
            config.showTimer = true;
            return this;
        }

        public CaptureConfiguration build() {
            return config;
        }
    }
}
