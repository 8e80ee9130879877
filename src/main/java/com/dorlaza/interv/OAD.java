/*
 * Full-screen translucent dialog that shows one interstitial ad picture with a close button and an
 * optional dimmed continue overlay. The constructor builds the view tree, schedules the close
 * button to appear after two seconds, and calls loadAd. loadAd picks the ad at the static index,
 * loads its picture from the image cache or the network, reports the display on a background
 * thread and marks the connector ready. The static index outlives each instance, so a slide-out
 * dismissal moves the next dialog on to the following ad. Listener and task classes keep a
 * reference to the dialog and work on its package-private fields such as rootLayout, maskView,
 * contentMask and handler.
 */
package com.dorlaza.interv;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dgcp.util.CachePaths;
import com.dgcp.util.ImageDownloader;
import com.dgcp.util.ScreenUtils;
import com.dgcp.c.AdContainer;
import com.dgcp.c.AdImageView;
import com.dgcp.widget.RoundedLayout;
import com.talnolix.cp.Logger;
import com.talnolix.cp.Prefs;
import com.talnolix.cp.QMCPConnect;

import java.io.File;
import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public final class OAD extends Dialog {

    /**
     * Position of the current ad in the repository list, shared by every dialog and by
     * ExperienceClickListener; loadAd resets it to 0 when it runs past the end.
     */
    static int index = 0;
    /**
     * Corner radius given to the rounded ad container, the image and both overlay layers.
     */
    static int cornerRadius = 10;
    Context context;
    /**
     * Ad size, 0.875 of the shorter screen side; it is the image width in portrait and the image
     * height in landscape.
     */
    int dialogWidth;
    int imageWidth;
    int imageHeight;
    int screenWidth;
    int screenHeight;
    /**
     * Shorter screen side, the base for the slide layer, ad and close-button sizes.
     */
    private int minSize;
    Window dialogWindow;
    /**
     * Created on the constructing thread; DelayedShowTask posts to it, and loadAd sends it message
     * 1 carrying the image aspect ratio.
     */
    Handler handler = new AdViewHandler(this);
    final Runnable showCloseButtonRunnable = new ShowCloseButtonTask(this);
    private AdContainer adContainer;
    FrameLayout rootLayout;
    RelativeLayout slideLayer;
    RoundedLayout maskView;
    RoundedLayout contentMask;
    ImageView closeButton;
    AdListener currentAd = null;
    /**
     * Set by enableSlideOut; makes the next dismiss animate and advance index, after which it is
     * cleared.
     */
    boolean animateOut = false;

    public OAD(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        this.context = context;
        WindowManager wm = (WindowManager) this.context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        minSize = screenWidth<=screenHeight?screenWidth:screenHeight;

        rootLayout = new FrameLayout(this.context);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        slideLayer = new RelativeLayout(this.getContext());
        slideLayer.setId(1789535346);
        // Wide enough for the ad plus the close button and 5 px: for minSize 720 that is 48 + 5 +
        // 630 = 683.
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
                (int)(minSize * 1 / 15 + 5+minSize*0.875), ViewGroup.LayoutParams.WRAP_CONTENT);

        slideLayer.setLayoutParams(l);
        rootLayout.addView(slideLayer);

        dialogWidth = (int)(minSize*0.875);
        adContainer = new AdContainer(this.context, cornerRadius);
        adContainer.setBackgroundColor(Color.TRANSPARENT);
        adContainer.setPadding(5, 5, 5, 5);
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParam.topMargin = ScreenUtils.dip2px(this.context, 20.0f);
        adContainer.setLayoutParams(layoutParam);
        adContainer.setOrientation(LinearLayout.VERTICAL);
        adContainer.setId(11169814);
        slideLayer.addView(adContainer);


        setOnShowListener(new DialogShowListener(this));

        closeButton = new ImageView(this.getContext());


        BitmapDrawable closeDrawable = new BitmapDrawable(this.context.getResources(),AdDisplayUtils.loadAssetBitmap(this.context,"i_close_button.png"));

        closeButton.setBackgroundDrawable(closeDrawable);
        RelativeLayout.LayoutParams closeButtonLayoutParam = new RelativeLayout.LayoutParams(50, 50);
        closeButton.setOnClickListener(new CloseClickListener(this));

        // Close-button size follows the shorter side: 30 px below 350, 45 px below 500, otherwise
        // minSize/15 (48 px at 720); the 50 px params above are replaced in every case.
        if(minSize < 350){
            closeButtonLayoutParam = new RelativeLayout.LayoutParams(30, 30);
        }
        else if(minSize < 500) {
            closeButtonLayoutParam = new RelativeLayout.LayoutParams(45, 45);
        }
        else{
            closeButtonLayoutParam = new RelativeLayout.LayoutParams(minSize*1/15, minSize*1/15);
        }

        // The params are changed after addView; the view keeps this same object, so the rules take
        // effect at its first layout.
        this.slideLayer.addView(closeButton, closeButtonLayoutParam);
        // Landscape pins the button to the right edge with no margin; portrait also adds 10 px
        // right and top margins.
        if(screenHeight<screenWidth) {
            closeButtonLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        else{
            closeButtonLayoutParam.rightMargin = 10;
            closeButtonLayoutParam.topMargin = 10;
            closeButtonLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        // Hidden at first; the timer below reveals it after 2000 ms through DelayedShowTask.
        closeButton.setVisibility(View.GONE);

        Timer displayTimer = new Timer();
        TimerTask mtask = new DelayedShowTask(this);
        displayTimer.schedule(mtask, 2000);
        setContentView(rootLayout);



        // Runs last because it uses the container, screen sizes and handler set above; it may
        // block this thread for up to 20 s while waiting for ads.
        loadAd();

    }

    /**
     * Adds the image view, makes sure an ad list exists, picks the ad at index, loads its picture
     * and reports the display. The list comes from the repository, or else from the JSON array
     * string saved under previousarr in the qupoptuarray prefs; with neither, only the image view
     * and its click listener are set up.
     */
    private void loadAd() {
        AdRepository.getInstance().getAds().size();
        Prefs prefs = new Prefs(this.context, "qupoptuarray");
        String tempStr = prefs.getString("previousarr");
        Message message = new Message();

        final AdImageView adImageView = new AdImageView(this.context, cornerRadius);

        adImageView.setAdjustViewBounds(true);
        adImageView.setScaleType(ImageView.ScaleType.CENTER);
        adImageView.setBackgroundColor(Color.TRANSPARENT);

        this.adContainer.addView(adImageView);

        if(tempStr==null){
            // wait up to 20 seconds for the ad list to arrive
            int i = 0;
            while (i < 20){
                try {

                    // Sleeps before each check; an InterruptedException skips i++, so an
                    // interrupted round does not count toward the 20.
                    Thread.sleep(1000);
                    i++;

                    if(AdRepository.getInstance().getAds().size()>0){
                        break;
                    }
                } catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
        }

        if(AdRepository.getInstance().getAds().size()<=0&&tempStr==null){
            Log.e("msg", "等待初始化..." );
        }
        else{
            // The repository is still empty but a saved list exists, so it is parsed into the
            // repository before an ad is chosen.
            if(AdRepository.getInstance().getAds().size() == 0 && tempStr != null){
                try {
                    JSONArray arr = new JSONArray(tempStr);
                    Logger.debug("msg","aaab==0&&tempStr!=null");
                    AdListLoader.parseAndStore(arr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


            // Constructed only to store the context that isPackageInstalled and saveBitmap read.
            new Cpmethod(this.context);

            // An index past the end resets to 0; otherwise an installed app moves index one on,
            // and an overshoot resets it to 0. With 3 ads and the ad at index 2 installed, ++index
            // gives 3, so index becomes 0; the newly chosen ad is not checked again.
            if(index >= AdRepository.getInstance().getAds().size()
                    || Cpmethod.isPackageInstalled(AdRepository.getInstance().getAds().get(index).getPackageName())
                    && ++index >= AdRepository.getInstance().getAds().size()){
                index = 0;
            }

            String[] str = AdRepository.getInstance().getAds().get(index).getPictureUrl().split("/");
            // The cache file name is the picture URL's last segment minus four characters, the
            // same derivation Cpmethod.saveBitmap uses.
            String fileName = str[str.length-1].substring(0,str[str.length-1].length()-4);//获取文件名
            String fileDecodePath = CachePaths.getImageDir(context)+fileName;


            File externalFile = new File(fileDecodePath);
            // The cached file is used only when the ad's state is 2; otherwise the picture is
            // downloaded.
            if (externalFile.exists() && AdRepository.getInstance().getAds().get(index).getState() == 2) {
                try {
                    FileInputStream input = new FileInputStream(externalFile);

                    Bitmap bit=BitmapFactory.decodeStream(input);

                    float scaleFactor=0.0f;

                    // Portrait fixes the width to dialogWidth and scales the height: a 600x400
                    // picture with dialogWidth 630 gives a factor of 1.05, a 630x420 image and a
                    // ratio of 1.5.
                    if (screenHeight > screenWidth) {
                        scaleFactor = (float)bit.getWidth() / (float)bit.getHeight();
                        float xx = (float)dialogWidth /bit.getWidth();
                        adImageView.setImageBitmap(Bitmap.createScaledBitmap(bit, dialogWidth,(int)(bit.getHeight()*xx) , true));
                        adImageView.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth,(int)(bit.getHeight()*xx)));
                        setImageSize(dialogWidth,(int)(bit.getHeight()*xx));
                    }
                    else{
                        // Landscape makes dialogWidth the height and scales the width; the ratio
                        // is height over width, and the stored image height is 25 px less than the
                        // displayed one.
                        scaleFactor = (float)bit.getHeight() / (float)bit.getWidth();
                        float xx = (float)dialogWidth /bit.getHeight();
                        adImageView.setImageBitmap(Bitmap.createScaledBitmap(bit, (int) (bit.getWidth() * xx), dialogWidth, true));
                        adImageView.setLayoutParams(new LinearLayout.LayoutParams((int) (bit.getWidth() * xx), dialogWidth));
                        setImageSize((int)(bit.getWidth()*xx),dialogWidth-25);
                    }

                    // A null decode already threw at getWidth and went to the catch below, so
                    // reaching here means the picture has real dimensions.
                    if (scaleFactor != 0.0f) {
                        message.what = 1;
                        message.obj = Float.valueOf(scaleFactor);
                        this.handler.sendMessage(message);
                    }

                    // Posts the connector's show runnable through a Handler bound to the current
                    // thread's looper.
                    new Handler().post(QMCPConnect.showDialog);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Logger.info("msg", "load from Internet");
                ImageDownloader imageDownloader = new ImageDownloader();
                // Network path: ImageLoadCallback gets the image view and the still-unsent
                // message.
                imageDownloader.download(AdRepository.getInstance().getAds().get(index).getPictureUrl(), new ImageLoadCallback(this,adImageView,message));

            }

            String adId = AdRepository.getInstance().getAds().get(index).getAdId();
            String trackId = AdRepository.getInstance().getAds().get(index).getTrackId();

            // The display is reported on its own thread for each selected ad, whether its picture
            // came from the cache or is still downloading.
            Thread trackImpactThread = new Thread(new DisplayReporter(adId,trackId));
            trackImpactThread.start();

            // Set even while the picture is still downloading, or after a cached decode failed.
            QMCPConnect.popReady = true;


        }

        // Attached in every case, including when no ads were available.
        adImageView.setOnClickListener(new AdClickListener(this));
    }

    final void setImageSize(int x, int y){
        imageWidth = x;
        imageHeight = y;
    }

    public final void show() {
        super.show();
    }

    public final void onContentChanged() {
        super.onContentChanged();
    }

    @SuppressLint("NewApi")
    public final void dismiss() {
        // A failure while removing the overlays is logged and does not stop the dismissal.
        try {
            if (contentMask != null) {
                this.rootLayout.removeView(contentMask);
            }
            if (maskView != null) {
                this.rootLayout.removeView(maskView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (animateOut) {
            // Advancing here makes the next dialog start from the following ad; loadAd wraps it
            // back to 0 once it passes the end.
            index++;
            PropertyValuesHolder translationX;
            // Slides 1900 px right in landscape and 720 px in portrait while shrinking to 30%,
            // over 500 ms with acceleration.
            if (ScreenUtils.getScreenHeight(this.context) < ScreenUtils.getScreenWidth(this.context)) {

                translationX = PropertyValuesHolder.ofFloat("translationX", new float[]{0f, 1900f});
            } else {
                translationX = PropertyValuesHolder.ofFloat("translationX",new float[]{0f, 720f});
            }

            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", new float[]{1f,0.3f});
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", new float[]{1f,0.3f});

            ObjectAnimator holderAnimator = ObjectAnimator.ofPropertyValuesHolder(slideLayer, translationX, scaleX, scaleY);
            holderAnimator.setDuration(500).setInterpolator(new AccelerateInterpolator());
            holderAnimator.start();

            // Cleared so that a later dismiss closes without animating and without advancing index
            // again.
            animateOut = false;
        }


        // The window closes after 500 ms, the length of the animation above.
        new Handler().postDelayed(new DelayedDismissTask(this), 500L);
    }

    // sizes the dialog window from the image's aspect ratio
    final void adjustWindowSize(float ratio) {
        dialogWindow = getWindow();
        WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager wm = (WindowManager) this.context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        if (width < height) {
            // Portrait: width is 0.875 of the screen width plus width/15, and height is width /
            // ratio. For width 720 that gives 630 + 48 = 678, and a ratio of 1.5 gives height 452.
            attributes.width = (int) (0.875 * width + width * 1 / 15);
            attributes.height = (int) (attributes.width / ratio);
        } else {
            // Landscape: height is sized the same way and width is height / ratio, so here ratio
            // is height over width, as loadAd computes it. Height 720 gives 678, and a ratio of
            // 400/600 gives a width of about 1017.
            attributes.height = (int) (0.875 * height + height * 1 / 15);
            attributes.width = (int) (attributes.height / ratio);
        }
        dialogWindow.setAttributes(attributes);
    }

    // covers the ad with a dimmed mask and a "继续体验" button
    final void showExperienceOverlay(int width, int height) {
        // Two layers of the same size: a half-transparent black mask that hides the overlay when
        // tapped, and a transparent layer that holds the continue label.
        maskView = new RoundedLayout(this.context, cornerRadius);
        maskView.setBackgroundColor(Color.BLACK);
        maskView.setAlpha(0.5f);
        FrameLayout.LayoutParams overlayParams;
        // A height of 0 makes both layers wrap their content instead of taking a fixed height.
        if (height == 0) {
            overlayParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        } else {
            overlayParams = new FrameLayout.LayoutParams(width, height);
        }
        overlayParams.gravity = Gravity.CENTER;
        maskView.setLayoutParams(overlayParams);
        contentMask = new RoundedLayout(this.context, cornerRadius);
        contentMask.setBackgroundColor(Color.TRANSPARENT);
        contentMask.setLayoutParams(overlayParams);
        TextView label = new TextView(this.context);
        Bitmap normalBitmap = AdDisplayUtils.loadAssetBitmap(this.context, "no_click.png");
        Bitmap pressedBitmap = AdDisplayUtils.loadAssetBitmap(this.context, "no_click.png");
        // If the asset fails to load, the label gets neither a background nor a touch highlight,
        // but it still gets its click listener.
        if (normalBitmap != null && pressedBitmap != null) {
            BitmapDrawable normalBackground = new BitmapDrawable(normalBitmap);
            BitmapDrawable pressedBackground = new BitmapDrawable(pressedBitmap);
            label.setBackground(normalBackground);
            label.setText("继续体验");
            label.setTextColor(Color.WHITE);
            label.setTextSize(18.0f);
            label.setPadding(40, 20, 40, 20);
            label.setOnTouchListener(new TouchHighlightListener(this, label, normalBackground, pressedBackground));
        } else {
            label.setText("继续体验");
            label.setTextColor(Color.WHITE);
            label.setTextSize(18.0f);
            label.setPadding(40, 20, 40, 20);
        }
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        labelParams.bottomMargin = 100;
        label.setLayoutParams(labelParams);
        label.setOnClickListener(new ExperienceClickListener(this));
        maskView.setOnClickListener(new HideOverlayClickListener(this));
        contentMask.addView(label);
        // The mask is added first, so contentMask and its label sit above it and receive taps
        // first.
        rootLayout.addView(maskView);
        rootLayout.addView(contentMask);
    }

    // a shown dialog slides out and moves index on when it is dismissed
    final void enableSlideOut() {
        animateOut = true;
    }

    // dismisses without the slide-out animation
    final void superDismiss() {
        super.dismiss();
    }

}
