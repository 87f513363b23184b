/*
 * Plays a splash video while working out, from connectivity and saved login data, whether the app
 * should go on to the login screen or to the main tabs. onCreate loads saved counters into static
 * fields and sets up the static handler that login results reach. It then either sets goToLogIn or
 * goToMenu itself, or starts an email or Facebook login that answers later through the handler.
 * Leaving the screen needs a known destination and a finished video: onCompletion leaves when a
 * flag is already set, and the handler leaves when videoFinished is already true, so whichever
 * comes second calls goToNextScreen.
 */
package com.garsazo.lovetest.online;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.MediaController;
import android.widget.VideoView;

import com.garsazo.lovetest.basic.BaseActivity;
import com.garsazo.lovetest.basic.SaveManager;
import com.garsazo.lovetest.basic.Utility;
import com.garsazo.lovetest.lottery.LotteryActivity;
import com.garsazo.lovetest.tabs.MainTabsActivity;
import com.garsazo.lovetest.test.TestsManager;

import java.util.TimeZone;

public class LogoActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener {
    VideoView videoView;
    /**
     * Static, so onCompletion sets it and the handler reads it. Each onCreate sets it back to false.
     */
    public static boolean videoFinished = false;
    /**
     * Static so login code outside this activity can post its outcome here; each onCreate replaces
     * it with a handler bound to the new instance.
     */
    public static Handler handler;
    /**
     * goToNextScreen reads only this flag, so when it is false the main tabs open even if goToMenu
     * was never set.
     */
    public boolean goToLogIn = false;
    TestsManager testManager;
    boolean goToMenu = false;
    /**
     * Set by onPrepared and read by onResume.
     */
    boolean videoStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A true value left over from an earlier instance in the same process would let the first
        // handler message skip the video.
        videoFinished = false;

        testManager=TestsManager.getFirstInstance(getApplicationContext());

        setContentView(R.layout.logo);
        videoView=(VideoView)findViewById(R.id.logoVideoView);     

        // Saved counters go into static fields that other screens read, such as the hearts and
        // coins shown in ResultsTabsActivity's action bar.
        Utility.heartsNumber = SaveManager.loadHeartsAmount(this);
        Utility.coinsNumber = SaveManager.loadCoinsAmount(this);
        Utility.activateAds = SaveManager.hasAds(this);
        LotteryActivity.atempts = SaveManager.loadAtemptsNumber(this);
        LotteryActivity.popupShown = SaveManager.loadShownPopup(this);

        MediaController mediaController = new MediaController(this);
        mediaController.hide();
        mediaController.setAnchorView(videoView);       

        // Start listening for session events
        Utility.startFlurrySesion(this);

        // Log the app start event
        Utility.addFlurryEvent("Starting App");

        // Set before any login starts, since the login threads answer here. A failed login or no
        // connection selects login and LOGIN_OK the menu; other values change no flag. If the
        // video has already ended, this moves on at once; otherwise onCompletion does.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == Utility.ERROR_LOGIN_FAILED || msg.what == Utility.ERROR_NO_CONNECTION) {
                    goToLogIn = true;
                } else if(msg.what == Utility.LOGIN_OK) {
                    goToMenu = true;
                    testManager.downloadTestDetailsList(LogoActivity.this);
                    testManager.downloadTestCategories(LogoActivity.this);
                    String timeZoneId = TimeZone.getDefault().getID();
                    testManager.downloadDailyFreeTest(timeZoneId, LogoActivity.this);
                }

                if(videoFinished) {
                    goToNextScreen(true);
                }
            }
        };

        // With no connection, && binds tighter than ||, so the test is offline mode, or both a
        // saved login id and a saved token; passing it opens the menu, failing it opens login.
        if(!Utility.isConnected(this)) {
            if(SaveManager.isOfflineSelected(this) || !SaveManager.loadLoginId(this).equals("") &&
                    !SaveManager.loadLoginToken(this).equals("")) {
                goToMenu = true;
            } else {
                goToLogIn = true;
            }
        }
        else{
            // Online, offline mode with a missing id or token goes straight to the menu without
            // logging in; otherwise a saved Facebook token is tried first, then saved email and
            // password, then a saved id and token.
            if(SaveManager.isOfflineSelected(this) && (SaveManager.loadLoginId(this).equals("") ||
                    SaveManager.loadLoginToken(this).equals(""))) {
                goToMenu = true;
            } else {
                if(SaveManager.loadFacebookToken(this).equals("")) {
                    if(!SaveManager.loadLoginEmail(this).equals("") && !SaveManager.loadLoginPassword(this).equals("")) {
                        // No flag is set here, so the end of the video alone does not leave the
                        // screen; the handler sets the destination when the login answers.
                        Utility.loginWithEmail(false, this);
                    } else {
                        String loginId = SaveManager.loadLoginId(this);
                        String loginToken = SaveManager.loadLoginToken(this);
                        if(!loginId.equals("") && !loginToken.equals("")) {
                            // Starts the same three downloads that the handler starts on LOGIN_OK.
                            goToMenu = true;
                            testManager.downloadTestDetailsList(this);
                            testManager.downloadTestCategories(this);
                            String timeZoneId = TimeZone.getDefault().getID();
                            testManager.downloadDailyFreeTest(timeZoneId, this);
                        } else {
                            goToLogIn = true;
                        }
                    }
                } else{
                    Utility.loginWithFacebook(false, this);
                }
            }
        }

        // The video is loaded from this package's own resources by its resource id.
        videoView.setVideoURI(Uri.parse("android.resource://" +               
                getPackageName() + "/" + R.raw.ama));
        // Registered before start so that onPrepared can mark videoStarted for onResume.
        videoView.setOnPreparedListener(this);   
        videoView.start();
        videoView.setOnCompletionListener(this);
        
        Utility.initAds();
        setBannerType(0);
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    /**
     * Both checks can call initOfflineSettings in one pass, which happens when offline mode lacks
     * credentials and there is no connection either; the target gets CLEAR_TOP, and the caller
     * decides whether this activity finishes.
     */
    public void goToNextScreen(boolean finish) {
        // Same condition as the offline-mode menu branch in onCreate.
        if(SaveManager.isOfflineSelected(this) && (SaveManager.loadLoginId(this).equals("") ||
                SaveManager.loadLoginToken(this).equals(""))) {
            testManager.initOfflineSettings(getApplicationContext());
        }

        if(!Utility.isConnected(this)){
            testManager.initOfflineSettings(getApplicationContext());
        }

        if(goToLogIn) {
            Intent i = new Intent(this, LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else {
            Intent menuIntent = new Intent(this, MainTabsActivity.class);
            Bundle extras=new Bundle();
            // The main tabs are always told that this is an existing user, whatever login path led
            // here.
            extras.putBoolean("existingUser", true);
            menuIntent.putExtras(extras);
            menuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(menuIntent);
        }
        if(finish)
            finish();
    }

    /**
     * Only an Error thrown while starting GMGActivity is caught, and it falls back to the normal
     * next screen; an Exception is not caught.
     */
    public void goToGMG(boolean finish) {
        try {
            Intent getMoreGamesIntent = new Intent(this, GMGActivity.class);
            getMoreGamesIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(getMoreGamesIntent);
            if(finish)
                finish();
        } catch (Error e) {
            goToNextScreen(finish);
        }        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Utility.endFlurrySesion(this);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {  
        // Set before the check below so that a handler message arriving later moves on at once.
        videoFinished = true;

        // With no destination yet, the handler's videoFinished check moves on when the login
        // answers.
        if(goToLogIn || goToMenu) {
            goToNextScreen(true);
        }
    }     
    
    /**
     * On a resume after the video was prepared, the video counts as ended: this moves on if a
     * destination is known, else the handler does once one arrives.
     */
    @Override
    protected void onResume(){
        super.onResume();
        
        // Passing null is fine because onCompletion does not use its MediaPlayer argument.
        if(videoStarted)
            onCompletion(null);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {               
        videoStarted = true;        
    }
            
}
