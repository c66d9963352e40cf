/*
 * Stacks a MaskImageView under a full-size overlay that holds a centered 30dp spinner, so a
 * loading indicator covers the image while it is fetched. Both constructors end in instantiate,
 * which builds the children, hooks the image's progress listener and starts a load when a URL is
 * given. SetUrl shows the overlay and passes the URL to the image, and the OnSuccess callback
 * hides it again.
 */
package com.alvotor.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.qiyunxin.android.http.common.SystemUtil;
import com.qiyunxin.android.http.listener.OnProgressListener;
import com.pelvalor.android.http.R;

// 封装 图片加载 提示，即loading图片
public class LoaderImageView extends RelativeLayout
{
    
    private MaskImageView mImage;
    private ProgressBar mSpinner;
    private RelativeLayout mSpinnerRL;
    /**
     * Must hold its final value before instantiate runs, because instantiate copies it onto the
     * image once; the XML constructor sets it first for that reason.
     */
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
    /**
     * Resource id from the unprefixed "src" attribute, 0 when absent; the URL constructor never
     * sets it, so it stays 0 there.
     */
    private int mSrc;

    public LoaderImageView(Context context,String imageUrl)
    {
        super(context);
        
        instantiate(context,imageUrl);

    }
    
    @SuppressWarnings("deprecation")
    public LoaderImageView(Context context, AttributeSet attrSet)
    {
       super(context, attrSet);
       
       // Attributes are read with a null namespace, so they must be written unprefixed in the
       // layout XML.
       String url= attrSet.getAttributeValue(null, "url"); 
       if(attrSet.getAttributeValue(null, "scaleType")!=null)
       {
           // valueOf needs the exact enum constant name, such as "FIT_XY"; any other text throws
           // IllegalArgumentException and the view fails to inflate.
           scaleType=ImageView.ScaleType.valueOf(attrSet.getAttributeValue(null, "scaleType"));
       }
       mSrc = attrSet.getAttributeResourceValue(null,"src",0);       
       if(url!=null)
       {
           instantiate(context,url);
       }
       else
       {
           instantiate(context,null);
       }
       
    }
    
    /**
     * 获取图片
     * @return MaskImageView
     */
    public MaskImageView GetImageView()
    {
        return mImage;
    }
    
    public void Restore()
    {
        mImage.Restore();
    }

    public void SetUrl(String imageUrl)
    {
        // The overlay is shown here and hidden only by the OnSuccess callback set up in
        // instantiate.
        mSpinnerRL.setVisibility(View.VISIBLE);
        mImage.SetUrl(imageUrl,false);
    }
    
    private void instantiate(Context context,final String imageUrl)
    {
        setGravity(Gravity.CENTER);
        
        mImage = new MaskImageView(context);
        LayoutParams imageViewlayoutParams=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        mImage.setLayoutParams(imageViewlayoutParams);
        mImage.setScaleType(scaleType);
        mImage.SetSrc(mSrc);
        
        mSpinnerRL = new RelativeLayout(context);
        LayoutParams layoutParams=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        mSpinnerRL.setLayoutParams(layoutParams);
        mSpinnerRL.setGravity(Gravity.CENTER);
        mSpinner = new ProgressBar(context);
        // 30dp is converted to pixels for the current screen density.
        LayoutParams progressBarlayoutParams = new RelativeLayout.LayoutParams(
                SystemUtil.Dip2Px(30.0F), SystemUtil.Dip2Px(30.0F));
        mSpinner.setLayoutParams(progressBarlayoutParams);
        Drawable drawable = getResources().getDrawable(R.anim.progress_rorate_loading);
        mSpinner.setIndeterminateDrawable(drawable);
        mSpinner.setIndeterminate(true);
        mSpinnerRL.addView(mSpinner);
       
        // 初始时，旋转框不显示
        mSpinnerRL.setVisibility(View.GONE);

        // RelativeLayout draws later children on top, so adding the image before the overlay keeps
        // the spinner above it.
        addView(mImage);
        addView(mSpinnerRL);
        
        // 监听图片的加载进度，  加载完成时，提示框消失
        mImage.OnProgress(new OnProgressListener()
            {
                
                @Override
                public void OnSuccess(View v)
                {
                    mSpinnerRL.setVisibility(View.GONE);
                }
                
                @Override
                public void OnProgress(long total, long part)
                {
                
                }
                
                @Override
                public void OnFail(String reason)
                {
                
                }
            });

        // With no URL nothing is loaded and the overlay stays hidden, leaving only the mSrc image.
        if(imageUrl!=null)
        {
                SetUrl(imageUrl);
        }
    }
}
