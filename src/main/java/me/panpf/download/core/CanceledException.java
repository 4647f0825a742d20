/*
 * Checked exception with no message or cause that signals a canceled download.
 */
package me.panpf.download.core;

/**
 * 下载被取消时抛出
 */
public class CanceledException extends Exception {
    public CanceledException() {
        super();
    }
}
