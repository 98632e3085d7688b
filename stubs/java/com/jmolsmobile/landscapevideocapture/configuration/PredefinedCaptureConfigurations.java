// Stand-in for LandscapeVideoCapture's PredefinedCaptureConfigurations, a small replacement
// written from this app's callers.
package com.jmolsmobile.landscapevideocapture.configuration;

public class PredefinedCaptureConfigurations {

    public enum CaptureResolution {
        RES_1080P(1920, 1080), RES_720P(1280, 720), RES_480P(640, 480);

        public final int width;
        public final int height;

        CaptureResolution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum CaptureQuality {
        HIGH(8000000), MEDIUM(4000000), LOW(2000000);

        public final int bitrate;

        CaptureQuality(int bitrate) {
            this.bitrate = bitrate;
        }
    }
}
