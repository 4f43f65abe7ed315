package com.telvetia.znjj.net;

/**
 *
 * 描述：网络请求回调，isInMainThread 为 true 时在主线程回调<br>
 */
public interface IRespose<T> {

    /**
     * 收到回复：t 为解析后的回复，回复不可用时为 null；id 为请求时传入的 id
     */
    void doResult(T t, int id);

    /**
     * 网络异常
     */
    void doException(Exception e);
}
