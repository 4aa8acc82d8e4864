/*
 * Shows download progress in a non-cancelable dialog built from an inflated layout with a progress
 * bar and a percentage label. Callers set the maximum, then push values through setProgress, which
 * updates both views. Once dismiss runs, the dialog reference is dropped, so later show calls do
 * nothing.
 */
package com.dravaro.quickslide.view;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravaro.quickslide.R;

import java.util.Locale;

public class DialogDownLoad {
    private Context mContext;
    private View mRoot;
    private ProgressBar mProgressBar;
    private TextView mTvTitle;
    private TextView mTvPercent;

    private AppCompatDialog mDialog;

    public DialogDownLoad(Context context){
        mContext=context;
        mRoot=LayoutInflater.from(mContext).inflate(R.layout.view_download,null);
        mProgressBar=(ProgressBar)mRoot.findViewById(R.id.progressbar);
        mTvTitle=(TextView)mRoot.findViewById(R.id.tv_title);
        mTvPercent=(TextView)mRoot.findViewById(R.id.tv_persent);

        AlertDialog.Builder builder=new AlertDialog.Builder(mContext,0);
        builder.setView(mRoot);
        // With cancel disabled, back presses and outside taps leave the dialog open, so only
        // dismiss closes it.
        builder.setCancelable(false);

        mDialog=builder.create();
    }

    public void show(){
        if(mDialog!=null && !mDialog.isShowing()){
            mDialog.show();
        }
    }

    public void dismiss(){
        if(mDialog!=null && mDialog.isShowing()){
            mDialog.dismiss();
            mDialog=null;
        }
    }

    public void setMax(int max){
        mProgressBar.setMax(max);
    }

    public void setProgress(int progress){
        mProgressBar.setProgress(progress);
        // Float division keeps the fraction before truncating; for example, progress 37 with max
        // 50 gives 0.74, then 74, shown as "74%".
        int percent=(int)(((float)progress/(float)mProgressBar.getMax())*100);
        mTvPercent.setText(String.format(Locale.US,"%d%%",percent));
    }
}
