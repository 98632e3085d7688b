// Stand-in for OkGo's Progress, a small replacement written from this app's callers:
// bytes read so far and the whole size of a download.
package com.lzy.okgo.model;

public class Progress {
    public long currentSize;
    public long totalSize;
}
