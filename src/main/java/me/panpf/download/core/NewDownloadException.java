/*
 * Abstract checked exception base whose constructor requires a message.
 */
package me.panpf.download.core;

import androidx.annotation.NonNull;

public abstract class NewDownloadException extends Exception {

    public NewDownloadException(@NonNull String message) {
        super(message);
    }
}
