/*
 * Builds a loading dialog whose content is an inflated layout with a spinning image. createDialog
 * makes the dialog and loads the rotation at 700 ms per turn with a linear interpolator. It keeps
 * the dialog, image and animation in static fields. show restarts the spin and dismiss stops it.
 * Because those fields are static, each createDialog call replaces them, so show and dismiss on
 * any instance act on the image of the most recent dialog.
 */
package com.telvetia.znjj.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvetia.znjj.R;

public class CustomProgressDialog extends Dialog {

    private Context context = null;
    private static CustomProgressDialog customProgressDialog = null;
    private static ImageView iv_loading = null;
    private static Animation rotate = null;

    public CustomProgressDialog(Context context){
        super(context);
        this.context = context;
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static CustomProgressDialog createDialog(Context context){

        customProgressDialog = new CustomProgressDialog(context,R.style.CustomProgressDialog);

        RelativeLayout rel_main = new RelativeLayout(context);

        View view = LayoutInflater.from(context).inflate(R.layout.command_loading, null);

        iv_loading = (ImageView) view.findViewById(R.id.iv_loading);
        // The linear interpolator keeps the angular speed constant through each 700 ms turn.
        rotate = AnimationUtils.loadAnimation(context,R.anim.loading_rotateicon);
        rotate.setDuration(700);
        rotate.setInterpolator(new LinearInterpolator());
        iv_loading.startAnimation(rotate);

        customProgressDialog.setContentView(view);

        return customProgressDialog;
    }

    public CustomProgressDialog setTitile(String strTitle){

        return customProgressDialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){

        if (customProgressDialog == null){
            return;
        }
    }

    @Override
    public void show() {
        super.show();
        // Clearing first makes the rotation start over, since the image may still carry the
        // animation started in createDialog.
        iv_loading.clearAnimation();
        iv_loading.startAnimation(rotate);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        iv_loading.clearAnimation();
    }
}
