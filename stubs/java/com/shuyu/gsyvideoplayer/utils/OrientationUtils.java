// Stand-in for GSYVideoPlayer's OrientationUtils, a small replacement written from this app's
// callers, which only declare a field of this type.
package com.shuyu.gsyvideoplayer.utils;

public class OrientationUtils {
}
