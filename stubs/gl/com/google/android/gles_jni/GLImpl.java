// Stand-in for Android's native GL binding under Robolectric, which can't load its JNI library.
// It is empty: the run hands libGDX the GL of NoDrawGL instead.
package com.google.android.gles_jni;

public class GLImpl {
}
