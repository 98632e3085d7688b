// Stand-in for LandscapeVideoCapture's VideoCaptureActivity (a camera recorder), a small
// replacement written from this app's callers: it "records" by copying a placeholder clip shipped
// in stubs/resources to the output file, then returns RESULT_OK with the file's absolute path.
package com.jmolsmobile.landscapevideocapture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCaptureActivity extends Activity {
    public static final String EXTRA_CAPTURE_CONFIGURATION = "capture_configuration";
    public static final String EXTRA_OUTPUT_FILENAME = "output_filename";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File output = new File(getIntent().getStringExtra(EXTRA_OUTPUT_FILENAME));
        if (!output.isAbsolute()) {
            File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            output = new File(dir != null ? dir : getFilesDir(), output.getPath());
        }
        try {
            record(output);
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUTPUT_FILENAME, output.getAbsolutePath()));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void record(File output) throws IOException {
        output.getParentFile().mkdirs();
        InputStream in = VideoCaptureActivity.class.getResourceAsStream("placeholder.mp4");
        OutputStream out = new FileOutputStream(output);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
