// Stand-in for VideoProcessor (com.hw.videoprocessor, a video re-encoder), a small replacement
// written from this app's callers. It does not re-encode: it cuts the time range out of the input
// with mp4parser and writes the samples unchanged. The bitrate is not applied.
// The start is moved back to the video's previous sync frame so the cut starts on a key frame.
package com.hw.videoprocessor;

import android.content.Context;

import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class VideoProcessor {

    public static Processor processor(Context context) {
        return new Processor();
    }

    public static class Processor {
        private String input;
        private String output;
        private int startTimeMs = 0;
        private int endTimeMs = -1;

        public Processor input(String input) {
            this.input = input;
            return this;
        }

        public Processor output(String output) {
            this.output = output;
            return this;
        }

        public Processor startTimeMs(int startTimeMs) {
            this.startTimeMs = startTimeMs;
            return this;
        }

        public Processor endTimeMs(int endTimeMs) {
            this.endTimeMs = endTimeMs;
            return this;
        }

        /** Accepted and ignored: the samples are copied, not re-encoded. */
        public Processor bitrate(int bitrate) {
            return this;
        }

        /** Writes [start, end) of the input (the whole file when not given) to the output. */
        public void process() throws Exception {
            Movie movie = MovieCreator.build(input);
            double start = startTimeMs / 1000.0;
            double end = endTimeMs < 0 ? Double.MAX_VALUE : endTimeMs / 1000.0;
            for (Track track : movie.getTracks()) {
                long[] sync = track.getSyncSamples();
                if (sync != null && sync.length > 0) {
                    start = syncTimeBefore(track, start);
                    break;
                }
            }
            List<Track> clipped = new ArrayList<>();
            for (Track track : movie.getTracks()) {
                long timescale = track.getTrackMetaData().getTimescale();
                long[] durations = track.getSampleDurations();
                long from = durations.length;
                long to = durations.length;
                long time = 0;
                for (int i = 0; i < durations.length; i++) {
                    if (from == durations.length && time >= Math.round(start * timescale)) from = i;
                    if (time >= Math.round(end * timescale)) {
                        to = i;
                        break;
                    }
                    time += durations[i];
                }
                clipped.add(new ClippedTrack(track, from, to));
            }
            movie.setTracks(clipped);
            FileOutputStream out = new FileOutputStream(output);
            try {
                new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
            } finally {
                out.close();
                for (Track track : clipped) {
                    track.close();
                }
            }
        }

        /** The time in seconds of the last sync sample at or before the given time. */
        private static double syncTimeBefore(Track track, double seconds) {
            long timescale = track.getTrackMetaData().getTimescale();
            long[] durations = track.getSampleDurations();
            long[] sync = track.getSyncSamples();
            long time = 0;
            long best = 0;
            int s = 0;
            for (int i = 0; i < durations.length && time <= Math.round(seconds * timescale); i++) {
                // sync sample numbers start at 1
                if (s < sync.length && sync[s] == i + 1) {
                    best = time;
                    s++;
                }
                time += durations[i];
            }
            return best / (double) timescale;
        }
    }
}
