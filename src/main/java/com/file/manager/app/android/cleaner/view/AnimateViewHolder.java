/*
 * Empty marker interface; it declares no methods for implementers.
 */
package com.file.manager.app.android.cleaner.view;

public interface AnimateViewHolder {
}
