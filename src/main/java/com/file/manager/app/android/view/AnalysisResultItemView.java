/*
 * Inflates a card layout into this LinearLayout, fills its primary title, content text, icon and
 * button label from four styled XML attributes, and forwards button clicks to a registered
 * listener. Only the two-argument constructor inflates and binds the child views. The setters and
 * show/hide methods therefore need a view that was inflated from XML, because the other
 * constructors leave the child fields null.
 */
package com.file.manager.app.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.file.manager.app.android.R;

public class AnalysisResultItemView extends LinearLayout {
    public BtnOnClickListener btnOnClickListener;
    private String primaryTitleStr;
    private TextView primaryTitle;
    private String tvItemContentStr;
    private TextView tvItemContent;
    private String btnStr;
    private Button btn;
    private ImageView vIcon;
    private Drawable icon;
    private TextView secondaryTitle;

    public AnalysisResultItemView(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AnalysisResultItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by position in the styleable array: 0 primary title, 1 icon, 2
        // content text, 3 button label. The TypedArray is recycled only after all four reads.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.analysisResultItemView, 0, 0);
        primaryTitleStr = a
                .getString(0);
        icon = a.getDrawable(1);
        tvItemContentStr = a
                .getString(2);
        btnStr = a.getString(3);
        a.recycle();
        // Inflation must come before the findViewById calls, since the child views exist only
        // after the layout is attached to this view.
        View.inflate(getContext(), R.layout.card_disk_clean_result, this);
        primaryTitle = (TextView) this.findViewById(R.id.primaryTitle);

        secondaryTitle = (TextView) this.findViewById(R.id.secondaryTitle);
        tvItemContent = (TextView) this.findViewById(R.id.tvItemContent);
        vIcon = (ImageView) this.findViewById(R.id.vIcon);
        btn = (Button) this.findViewById(R.id.btn);

        primaryTitle.setText(primaryTitleStr);
        btn.setText(btnStr);
        tvItemContent.setText(tvItemContentStr);
        vIcon.setImageDrawable(icon);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing this view's own id lets one listener serve several cards and tell them
                // apart. setOnBtnClickListener must have been called before the first click, or
                // the listener field is still null here.
                btnOnClickListener.onBtnClick(getId());
            }
        });
    }

    public AnalysisResultItemView(Context context) {
        super(context);
    }

    public void setSecondTitle(String secondTitle) {
        secondaryTitle.setText(secondTitle);
    }

    public void setContentText(String contentText) {
        tvItemContent.setText(contentText);
    }

    public final void hideButton() {
        btn.setVisibility(View.GONE);
    }

    public final void showButton() {
        btn.setVisibility(View.VISIBLE);
    }

    public void setOnBtnClickListener(BtnOnClickListener btnOnClickListener) {
        this.btnOnClickListener = btnOnClickListener;
    }

    /**
     * Callback receiving the id of the card whose button was pressed.
     */
    public interface BtnOnClickListener {
        void onBtnClick(int id);
    }
}
