package com.zalsator.libcommon;

public interface KPRequestCompletionListener<T> {
    void requestComplete(T results);
}
