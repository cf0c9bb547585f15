/*
 * A Volley NetworkImageView with no behaviour of its own; both constructors pass straight to the
 * parent, so it can be created in code or inflated from XML.
 */
package com.dalnorex.sunjincnsfa.active.detail;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * ActiveImageView.java
 * <p/>
 * 활동 사진 상세 보기에 쓰는 NetworkImageView
 */
public class ActiveImageView extends NetworkImageView {

    public ActiveImageView(Context context) {
        super(context);
    }

    public ActiveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
