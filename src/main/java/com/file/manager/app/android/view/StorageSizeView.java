/*
 * Shows a storage label with a leading icon, plus a size text that can be swapped for a circular
 * spinner while a value is being computed. showProgress hides the size text and restarts the
 * spinner. hideProgress stops the spinner and shows the text that setSizeText fills.
 */
package com.file.manager.app.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.file.manager.app.android.R;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

public class StorageSizeView extends LinearLayout {

    private TextView tvSize;
    private CircularProgressView progress_view;
    private String name;
    private TextView tvName;
    private Drawable icon = null;

    public StorageSizeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StorageSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Position 0 of the styleable is the icon and position 1 is the name. The icon attribute
        // must be set in XML, since its drawable is dereferenced below.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.storageSizeView, 0, 0);
        name = a.getString(1);
        icon = a.getDrawable(0);
        a.recycle();
        View.inflate(getContext(), R.layout.storage_size_item, this);
        tvName = (TextView) this.findViewById(R.id.tvName);
        tvSize = (TextView) this.findViewById(R.id.tvSize);
        progress_view = (CircularProgressView) this.findViewById(R.id.progress_view);

        tvName.setText(name);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the icon's minimum
        // size is used as its bounds.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        tvName.setCompoundDrawables(icon, null, null, null);
    }

    public StorageSizeView(Context context) {
        super(context);
    }

    public final void showProgress() {
        tvSize.setVisibility(View.GONE);
        progress_view.setVisibility(View.VISIBLE);
        // Restarts the spinner animation each time the spinner is shown again.
        progress_view.resetAnimation();
    }

    public final void hideProgress() {
        progress_view.setVisibility(View.GONE);
        progress_view.stopAnimation();
        tvSize.setVisibility(View.VISIBLE);
    }

    public void setSizeText(String size) {
        tvSize.setText(size);
    }

}
