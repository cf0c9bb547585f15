/*
 * Shows one photo in a dialog with no title, a transparent window background and a close button.
 * The constructor stores the image loader from the shared Volley singleton and the photo path
 * before calling initDialog, which needs both. The image address is the global host address
 * followed by the given path. Touching outside the dialog does not close it, so the button is the
 * only way out.
 */
package com.dalnorex.sunjincnsfa.active.detail;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.android.volley.toolbox.ImageLoader;
import com.dalnorex.sunjincnsfa.R;
import com.dalnorex.sunjincnsfa.property.Globals;
import com.dalnorex.sunjincnsfa.volley.VolleySingleton;

public class ActivePhotoDetailDialog extends Dialog implements View.OnClickListener {

    private Button btn_photo_detail_close;
    private ActiveImageView aiv_photo_detail;

    private ImageLoader mImageLoader;

    private String mPhotoUrl;

    public ActivePhotoDetailDialog(final Activity context, String photoUrl){
        super(context);
        mImageLoader = VolleySingleton.getInstance(context).getImageLoader();
        mPhotoUrl = photoUrl;
        initDialog();
    }

    private void initDialog(){
        // The no-title feature is requested before setContentView because window features must be
        // set before content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.dialog_photo_datail);

        btn_photo_detail_close = (Button) findViewById(R.id.btn_photo_detail_close);
        aiv_photo_detail = (ActiveImageView) findViewById(R.id.aiv_photo_detail);

        btn_photo_detail_close.setOnClickListener(this);
        aiv_photo_detail.setImageUrl(Globals.getInstance().hostUrl + mPhotoUrl, mImageLoader);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == R.id.btn_photo_detail_close){
            this.dismiss();
        }
    }


}
