/*
 * Runs a paged tour in which a title flipper, a text flipper and a paging indicator move together,
 * one step per call. Page changes come from the previous/next buttons or from a horizontal swipe:
 * onTouchEvent records the X position on touch-down and compares it on touch-up. Each page change
 * and each resume reports a page view to Flurry. Other buttons open a share chooser, a feedback
 * email chooser or a market page, and a market page falls back to a toast when nothing can open
 * market links.
 */
package net.cytevan.ims.free.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;

import net.cytevan.ims.free.R;
import net.cytevan.ims.free.anim.AnimationHelper;
import net.cytevan.ims.free.service.UnitsHelper;
import net.cytevan.ims.free.widget.PagingIndicator;

/**
 * Activity used for taking the user on a tour of the app, interactively
 * explaining its purpose and use.
 * 
 */
public class TourActivity extends Activity
{
    private ViewFlipper titleVF = null;
    private ViewFlipper textVF = null;
    /**
     * X coordinate of the last ACTION_DOWN, compared with the ACTION_UP position to choose the
     * swipe direction.
     */
    private float oldTouchValue = 0;
    private PagingIndicator pagingIndicator = null;
    private AnimationDrawable pagingAnimation = null;
    /**
     * Largest Y, in pixels, at which a released touch still counts as a swipe; -1 until onCreate
     * sets it, and -1 lifts the limit.
     */
    private int flickMaxY = -1;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.tour);
        this.textVF = (ViewFlipper) this.findViewById(R.id.text_flipper);
        this.titleVF = (ViewFlipper) this.findViewById(R.id.title_flipper);
        this.pagingIndicator = (PagingIndicator) this.findViewById(R.id.paging_indicator);
        this.pagingAnimation = (AnimationDrawable) this.getResources().getDrawable(R.drawable.paging_animation);
        
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        // For example, an 800 pixel tall screen gives 730, so touches released in the bottom 70
        // pixels never turn the page.
        this.flickMaxY = screenHeight - 70;

        ImageButton doneBut = (ImageButton) this
                .findViewById(R.id.but_done);
        doneBut.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                TourActivity.this.finish();
            }
        });

        ImageButton prevBut = (ImageButton) this
                .findViewById(R.id.but_prev);
        prevBut.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                TourActivity.this.showPreviousPage();
            }
        });

        ImageButton nextBut = (ImageButton) this
                .findViewById(R.id.but_next);
        nextBut.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                TourActivity.this.showNextPage();
            }
        });
        
        Button shareLove = (Button) this.findViewById(R.id.but_share_love);
        shareLove.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                TourActivity.this.shareLove();
            }
        });
        
        Button sendFeedback = (Button)this.findViewById(R.id.but_send_feedback);
        sendFeedback.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                TourActivity.this.sendFeedback();
            }
        });
        
        Button rateApp = (Button)this.findViewById(R.id.but_rate_app);
        rateApp.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                TourActivity.this.rateApp();
            }
        });
        
        // Must follow setContentView, because setupAppIcons looks up a view from the inflated
        // layout.
        this.setupAppIcons();
    }
    
    private void setupAppIcons()
    {
        View appIconIMS = this.findViewById(R.id.helptext_appicon_ims);
        appIconIMS.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                String toastMsg = v.getContext().getString(R.string.market_not_installed); 
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=net.cytevan.tubetraveller"));
                // The market activity is cleared from this task when the task is reset, so
                // relaunching the app returns to this app rather than the market page.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                try
                {
                    TourActivity.this.startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // market: URIs, so a toast is shown instead of letting the exception escape.
                    Toast.makeText(TourActivity.this.getApplicationContext(), toastMsg, Toast.LENGTH_LONG).show();
                }
  
            }
        });
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent touchevent)
    {
        // Only down and up are handled; move and other actions leave oldTouchValue untouched.
        switch (touchevent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                this.oldTouchValue = touchevent.getX();
                break;
            }
            
            case MotionEvent.ACTION_UP:
            {
                if(this.flickMaxY <= -1 || touchevent.getY() <= this.flickMaxY)
                {
                    // For example, down at x=300 and up at x=120 gives 300 > 120, so the next page
                    // is shown; equal X positions change nothing.
                    float currentX = touchevent.getX();
    
                    // handling left to right screen swap.
                    if (this.oldTouchValue < currentX)
                    {
                        this.showPreviousPage();
                    }
                    // handling right to left screen swap.
                    else if (this.oldTouchValue > currentX)
                    {
                        this.showNextPage();
                    }
                }
                break;
            }
        }
        // Returning false reports the event as not consumed, whichever branch ran.
        return false;
    }
    
    private void showPreviousPage()
    {
        // The text slides in from the left and out to the right, mirroring showNextPage.
        this.textVF.setInAnimation(AnimationHelper.inFromLeftAnimation());
        this.textVF.setOutAnimation(AnimationHelper.outToRightAnimation());
        this.textVF.showPrevious();
        
        // No animation is set on the title flipper here, so it reuses whatever was last set on it,
        // such as the fades set in showNextPage.
        this.titleVF.showPrevious();
        
        // Moved in the same call as both flippers so the indicator stays on the same page number
        // as them.
        this.pagingIndicator.prevPage();
        
        // Each page change is counted as a separate page view.
        FlurryAgent.onPageView();
    }
    
    private void showNextPage()
    {
        this.textVF.setInAnimation(AnimationHelper.inFromRightAnimation());
        this.textVF.setOutAnimation(AnimationHelper.outToLeftAnimation());
        this.textVF.showNext();
        
        // loadAnimation creates new Animation instances on every call.
        this.titleVF.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        this.titleVF.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        this.titleVF.showNext();
        
        this.pagingIndicator.nextPage();
        
        FlurryAgent.onPageView();
    }
    
    private void shareLove()
    {
        String subject = this.getResources().getString(R.string.share_love_subject);
        String msgBody = this.getResources().getString(R.string.share_love_msg_body);
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // No recipient is set, so the user picks where the message goes in the chosen app.
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, msgBody);
        // The chooser title is the same string resource that sendFeedback uses.
        String chooserTitle = this.getResources().getString(R.string.chooser_send_feedback);
        this.startActivity(Intent.createChooser(emailIntent, chooserTitle));
        
        // Records a "share" event with no parameters.
        FlurryAgent.onEvent("share", null);
    }
    
    private void sendFeedback()
    {
        String appVersion = UnitsHelper.getAppVersionName(this);
        // For example, a version name of "1.2" gives the subject "IMS 1.2 feedback".
        String subject = "IMS " + appVersion + " feedback";
        String msgBody = this.getResources().getString(R.string.feedback_msg_body);
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@support.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, msgBody);
        String chooserTitle = this.getResources().getString(R.string.chooser_send_feedback);
        this.startActivity(Intent.createChooser(emailIntent, chooserTitle));
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on first display as well as on return, so opening the tour counts as a page view.
        FlurryAgent.onPageView();
    }

    private void launchMarket(String appPackage)
    {
        // The toast message is read before the launch so the catch block only has to show it.
        String toastMsg = this.getResources().getString(R.string.market_not_installed); 
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + appPackage));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        try
        {
            this.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(this.getApplicationContext(), toastMsg, Toast.LENGTH_LONG).show();
        }
    }
    
    private void rateApp()
    {
        // Passes this app's own package, so the market opens on its own page for rating.
        String appPackage = "net.cytevan.ims.free";
        this.launchMarket(appPackage);
    }
}
