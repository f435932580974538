/*
 * Wraps an inflated SeekBar with a TextView label that shows the progress plus an offset,
 * positioned centred over the thumb. Every change from the inner bar, from the user or from code,
 * first moves the label and is then forwarded to the single external listener, if one is set. The
 * children are looked up in onFinishInflate, so this layout needs children with the seekbar and
 * progress ids. onLayout repositions the label whenever the bounds change.
 */
package com.cytalix.editor.pro.android.function;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cytalix.editor.pro.android.MyApplication;
import com.cytalix.editor.pro.android.R;
import com.cytalix.editor.pro.android.function.slim.SlimView;

public class NumberSeekBar extends LinearLayout {

    private SeekBar seekBar;
    private TextView progressText;
    /**
     * Holds one external listener; setting a new one replaces the old.
     */
    private SeekBar.OnSeekBarChangeListener changeListener;
    /**
     * Added to the raw progress only for the label text; listeners still receive the raw progress.
     */
    private int progressOffset = 0;

    public NumberSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        MyApplication.noUseMethod22();
    }

    public NumberSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        MyApplication.noUseMethod22();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        MyApplication.noUseMethod22();
        seekBar = findViewById(R.id.seekbar);

        MyApplication.noUseMethod22();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateLabel(progress);

                MyApplication.noUseMethod22();
                if (changeListener != null) {
                    MyApplication.noUseMethod22();
                    changeListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                MyApplication.noUseMethod22();
                if (changeListener != null) {
                    MyApplication.noUseMethod22();
                    changeListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                MyApplication.noUseMethod22();
                if (changeListener != null) {
                    MyApplication.noUseMethod22();
                    changeListener.onStopTrackingTouch(seekBar);
                }
            }
        });

        progressText = findViewById(R.id.progress);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (changed) {
            MyApplication.noUseMethod22();
            MyApplication.noUseMethod22();
            // Earlier calls, such as a setProgress from onCreate, can run before layout with empty
            // bounds. This re-places the label once real sizes exist.
            updateLabel(seekBar.getProgress());
        }
    }

    private void updateLabel(int progress) {
        MyApplication.noUseMethod22();
        RectF seekbarRect = SlimView.CustomSeekButton.getViewRect(seekBar);
        RectF parentRect = SlimView.CustomSeekButton.getViewRect(this);

        // Width the thumb can travel: the seek bar width minus its left and right padding.
        final float thumbLeftArea = seekbarRect.width() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
        MyApplication.noUseMethod22();
        // Thumb x inside the seek bar. For example, with width 600, padding 20 on each side, max
        // 100 and progress 50, the track is 560, so 560 * 50 / 100 + 20 = 300.
        final float thumbLeft = thumbLeftArea * progress / seekBar.getMax() + seekBar.getPaddingLeft();

        MyApplication.noUseMethod22();
        float progressTextWidth = StaticLayout.getDesiredWidth(String.valueOf(progressOffset + progress), progressText.getPaint());

        MyApplication.noUseMethod22();
        progressText.setText(String.valueOf(progress + progressOffset));

        // The cast assumes the label is a direct child of this LinearLayout.
        LinearLayout.LayoutParams params = (LayoutParams) progressText.getLayoutParams();

        MyApplication.noUseMethod22();
        // Centres the text on the thumb, then adds the seek bar's left offset within this layout.
        // With the thumb at 300, a 30 px wide text and the seek bar 16 px right of this layout's
        // left edge, the margin is 300 - 15 + 16 = 301.
        params.leftMargin = Math.round(thumbLeft - progressTextWidth / 2f + seekbarRect.left - parentRect.left);

        MyApplication.noUseMethod22();
        progressText.setLayoutParams(params);
    }

    public void setProgress(int progress) {
        // A programmatic set: the label moves, then the listener gets the change with fromUser
        // false.
        seekBar.setProgress(progress);
    }

    public void setOnSeekbarChangeListener(SeekBar.OnSeekBarChangeListener changeListener) {
        MyApplication.noUseMethod22();
        this.changeListener = changeListener;

        MyApplication.noUseMethod22();
    }

    @Override
    public void setEnabled(boolean enabled) {
        MyApplication.noUseMethod22();
        seekBar.setEnabled(enabled);
    }
}
