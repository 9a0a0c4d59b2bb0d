/*
 * A vertical tile that shows an icon above a label, both built in the constructor from two
 * required resource attributes. The children are only added when layoutTile runs, which sizes the
 * tile and spaces both children in multiples of one unit size. layoutTile adds the same two views
 * each time, so it may be called only once per tile, as adding a view that already has a parent
 * throws.
 */
package com.bramenex.ApkInstaller.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramenex.ApkInstaller.AttrIds;

/**
 * {@link TileExtended} provides a tile view showing an icon above a label.
 * 
 */

public class TileExtended extends LinearLayout {

    private Context context;

    private ImageView icon;
    private TextView label;

    private int imageResId;
    private int textResId;

    public TileExtended(Context context) {
        this(context, null);
    }

    public TileExtended(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TileExtended(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                AttrIds.tileAttrs, 0, 0);

        // Index 0 is the icon drawable and index 1 the label string; an absent attribute reads as
        // 0 and throws.
        imageResId = typedArray.getResourceId(0, 0);
        if (imageResId == 0) {
            throw new IllegalArgumentException(
                    "invalid resource id");
        }

        textResId = typedArray.getResourceId(1, 0);
        if (textResId == 0) {
            throw new IllegalArgumentException("invalid resource id");
        }
        
        typedArray.recycle();

        label = new TextView(this.context);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        label.setText(textResId);

        icon = new ImageView(this.context);
        icon.setImageResource(imageResId);
    }

    /**
     * Example: size 15, marginX 0.5 and marginY 1.5 give a 120 by 120 tile with left margin 7 and
     * top margin 22, an icon top margin 21 and a label top margin 10, as the casts drop fractions.
     */
    public void layoutTile(int size, float marginX, float marginY) {
        LayoutParams tileParams = new LayoutParams(size * 8,
                size * 8);
        tileParams.leftMargin = (int) (size * marginX);
        tileParams.topMargin = (int) (size * marginY);
        setLayoutParams(tileParams);

        setOrientation(LinearLayout.VERTICAL);

        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.CENTER_HORIZONTAL;
        iconParams.topMargin = (int) (size * 1.4f);
        addView(icon, iconParams);

        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        labelParams.gravity = Gravity.CENTER_HORIZONTAL;
        labelParams.topMargin = (int) (size * 0.7f);
        addView(label, labelParams);
    }
}
