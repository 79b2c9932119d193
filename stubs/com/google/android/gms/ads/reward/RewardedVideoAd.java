/* Stand-in for the AdMob SDK's RewardedVideoAd: loads a well-formed ad unit id and plays it, granting 10 coins. */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int REWARD_AMOUNT = 10;
    private final Handler main = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;
    /** The last lifecycle call: "resumed", "paused" or "destroyed". */
    public String state = "";

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final String adUnitId, AdRequest request) {
        main.post(() -> {
            // Only the id's form is checked, and no request is sent, unlike AdMob.
            if (adUnitId == null || !adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
                Log.w("RewardedVideoAd", "invalid ad unit id: " + adUnitId);
                listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
            } else {
                loaded = true;
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            Log.w("RewardedVideoAd", "show: no ad loaded");
            return;
        }
        loaded = false;
        // All five callbacks fire at once with no video played, and the reward is always
        // REWARD_AMOUNT.
        main.post(() -> {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            listener.onRewardedVideoCompleted();
            listener.onRewarded(new RewardItem(REWARD_AMOUNT));
            listener.onRewardedVideoAdClosed();
        });
    }

    public void resume(Context context) {
        setState("resumed");
    }

    public void pause(Context context) {
        setState("paused");
    }

    public void destroy(Context context) {
        setState("destroyed");
    }

    private void setState(String s) {
        state = s;
        Log.d("RewardedVideoAd", s);
    }
}
