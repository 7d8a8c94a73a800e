/*
 * Holds a native pointer so Java code can send a Bundle back to the native callback that pointer
 * identifies.
 */
package com.norroren;

import android.os.Bundle;

public class JNICallback
{
    private long native_pointer;

    static public native void Invoke(long native_ptr, Bundle b);

    public JNICallback(long nativePointer)
    {
        native_pointer = nativePointer;
    }

    public void InvokeMe(Bundle b)
    {
        Invoke(native_pointer, b);
    }
}
