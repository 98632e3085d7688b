// Stand-in for OkGo's CacheMode, a small replacement written from this app's callers.
// Accepted and ignored: the stand-in does no caching.
package com.lzy.okgo.cache;

public enum CacheMode {
    DEFAULT
}
