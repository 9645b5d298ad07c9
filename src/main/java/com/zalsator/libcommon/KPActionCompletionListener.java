/*
 * Callback receiving a result of type T plus optional extra values of that same type.
 */
package com.zalsator.libcommon;

public interface KPActionCompletionListener<T> {
    void requestComplete(T response, T... oParams);
}
