/*
 * Checked exception carrying no message, cause or fields.
 */
package me.panpf.download.core;

public class PausedException extends Exception {
}
