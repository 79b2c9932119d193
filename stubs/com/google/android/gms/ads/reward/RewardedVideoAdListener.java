/* Stand-in for the AdMob SDK's RewardedVideoAdListener. */
package com.google.android.gms.ads.reward;

/**
 * Receives a rewarded video ad's events.
 */
public interface RewardedVideoAdListener {
    void onRewarded(RewardItem item);
    void onRewardedVideoAdOpened();
    void onRewardedVideoStarted();
    void onRewardedVideoAdClosed();
    void onRewardedVideoAdLeftApplication();
    void onRewardedVideoAdFailedToLoad(int errorCode);
    void onRewardedVideoAdLoaded();
    void onRewardedVideoCompleted();
}
