/*
 * Runs a rotating carousel of publisher ads inside a ViewPager. A scaled placeholder image and a
 * progress indicator show while ads load, and stay if none load. setupCarousel reads the slot
 * count from configuration, creates one ad view per slot and loads each one with up to two
 * retries. A slot counts as complete when it loads or when its last retry fails. When every slot
 * has reported, or after a 40-second timeout, onItemsRetrieved waits out a two-second placeholder
 * period, attaches the sorted ads to the pager, builds page indicators and starts auto-rotation,
 * which pause and touch stop and resume restarts.
 */
package com.altario.common.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.p2g.activities.P2GSlideMainActivity;
import com.altario.p2g.gui.adapters.HomeScreenViewPagerAdapter;
import com.altario.util.AdParams;
import com.altario.util.AdViewHelper;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseAdCarouselActivity extends P2GSlideMainActivity {
    /**
     * Number of ad slots, read from configuration in setupCarousel; completedAdCount must reach
     * this value to trigger onItemsRetrieved.
     */
    int adCount;
    /**
     * Slots that have either loaded or used up their retries, so a slot that never loads still
     * lets the carousel finish.
     */
    int completedAdCount;
    /**
     * Set at the end of onItemsRetrieved; after that, load and failure callbacks do nothing, so
     * late ads are not added to the pager.
     */
    boolean adsFinished;

    private int placeholderResId;

    ViewPager adPager;
    /**
     * Only the ads that loaded, in arrival order until onItemsRetrieved sorts them by tag.
     */
    List<PublisherAdView> adViews;
    /**
     * Every ad view created, including failed ones, so onDestroy can release the views that never
     * reached adViews.
     */
    private final List<PublisherAdView> createdAdViews = new LinkedList<>();

    AdViewHelper adViewHelper;
    private LinearLayout pageIndicatorLayout;
    private ImageView selectedIndicator;

    /**
     * Index of the page shown; page selection sets it and the rotation timer advances it.
     */
    int currentPage = 0;
    /**
     * Auto-rotation timer, created by onRecipeCategoriesError and cancelled on pause, on touch and
     * before each restart.
     */
    Timer rotationTimer;
    /**
     * Calls onItemsRetrieved after 40 seconds if some slots never report back.
     */
    private Timer timeoutTimer;
    /**
     * Time left in the two-second placeholder countdown; onItemsRetrieved defers itself by this
     * amount while it is above zero.
     */
    long remainingMillis;

    @Override
    protected void onResume() {
        super.onResume();

        // A non-null timer means rotation had been started before, so resume restarts it; before
        // the carousel is built, nothing rotates.
        if (rotationTimer != null) {
            this.onRecipeCategoriesError();
        }
    }

    @Override
    protected void onPause() {
        // Stops rotation while the activity is not in front; onResume starts it again.
        DataUtils.cancelTimer(rotationTimer);

        super.onPause();
    }

    @Override
    protected int getContentLayoutResId() {
        return 0;
    }

    /**
     * Initialize the carousel and begin fetching ads.
     *
     * @param adPager The ViewPager instance in which to display the carousel.
     */
    public void setupCarousel(ViewPager adPager, final int placeholderResId) {
        // The configured value must parse as an integer; a non-numeric value throws
        // NumberFormatException here.
        this.adCount = Integer.parseInt(ConfigurationManager.getInstance().getAppProperty("CarouselAdsCount"));
        this.placeholderResId = placeholderResId;
        this.adPager = adPager;
        this.adViews = new LinkedList<>();
        this.adViewHelper = new AdViewHelper();

        // With no slots configured, go straight to onItemsRetrieved, which finds no ads and shows
        // the placeholder.
        if (adCount == 0) {
            this.onItemsRetrieved();
        } else {
            // Retry count per slot, keyed by the zero-based tag.
            final SparseIntArray retryCounts = new SparseIntArray(adCount);

            // Show the placeholder image until the ads load.
            setNoAdsVisible(true);
            // Ticks every 100 ms for two seconds so remainingMillis tracks how long the
            // placeholder must still stay up; ads that all finish after 700 ms leave about 1300 ms
            // to wait.
            new CountDownTimer(2000, 100) {
                @Override
                public void onTick(long l) {
                    remainingMillis = l;
                }

                @Override
                public void onFinish() {
                    remainingMillis = 0;
                }
            }.start();

            // Create the ads.
            for (int i = 1; i <= adCount; i++) {
                int adWidth = getResources().getInteger(R.integer.google_ads_width_carousel);
                int adHeight = getResources().getInteger(R.integer.google_ads_height_carousel);
                AdSize size = new AdSize(adWidth, adHeight);
                final PublisherAdView adView = new PublisherAdView(this);
                createdAdViews.add(adView);
                adView.setAdSizes(size);
                // The tag holds the ad's zero-based index, used for ordering and retry counting.
                adView.setTag(i - 1);
                adView.setAdUnitId(ConfigurationManager.getInstance().getAppProperty("CarouselP2GAdUnitID"));
                adView.setAppEventListener(this);

                // One-based index passed to AdParams, while the tag stays zero-based.
                final int adIndex = i;
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Ignores callbacks that arrive after the carousel has been built or has
                        // timed out.
                        if (!adsFinished) {
                            // Save the ad in the view array.
                            adViews.add(adView);
                            completedAdCount++;
                            if (completedAdCount == adCount) {
                                BaseAdCarouselActivity.this.onItemsRetrieved();
                            }
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        if (!adsFinished) {
                            // For one slot, the first failure reads 0, stores 1 and reloads. The
                            // second reads 1, stores 2 and reloads. The third reads 2 and counts
                            // the slot complete, so each slot is requested at most three times.
                            int adRetries = retryCounts.get((int) adView.getTag());

                            // Count the ad as finished even if it failed to load(since onItemsRetrieved is called when adCount==completedAdCount)
                            if (adRetries >= 2) {
                                completedAdCount++;
                                if (completedAdCount == adCount) {
                                    onItemsRetrieved();
                                }
                            } else {
                                // Retry the ad load.
                                retryCounts.put((int) adView.getTag(), adRetries + 1);
                                Log.d("Ads", String.format("Failed to load ad %d, retrying %d more times", adIndex, 2 - adRetries + 1));
                                AdParams adParams = new AdParams.Builder()
                                        .setAdSlot(adSlot)
                                        .setAdIndex(adIndex)
                                        .setAdFormat(1)
                                        .build();
                                // Reloads into the same view, so the listener and tag carry over
                                // to the retry.
                                adViewHelper.loadAd(BaseAdCarouselActivity.this, adView, adParams);
                            }
                        }
                    }

                });

                // Seeds the counter before the first load so the failure handler's lookup starts
                // at zero.
                retryCounts.append((int) adView.getTag(), 0);
                AdParams adParams = new AdParams.Builder()
                        .setAdSlot(adSlot)
                        .setAdIndex(i)
                        .setAdFormat(1)
                        .build();
                // First request for this slot; the result arrives through the listener above.
                adViewHelper.loadAd(this, adView, adParams);
            }

            // As a safety, finish the carousel if not all ads report back in time.
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer runs on a background thread, which cannot touch views, so the
                    // callback moves to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("Ads", "Ads timed out, continuing.");
                            onItemsRetrieved();
                        }
                    });
                }
            }, 40000L);

        }
    }

    /**
     * Builds the carousel once all slots have reported or the timeout fires. It first waits until
     * the placeholder has shown for two seconds, then either keeps the placeholder and fades the
     * progress indicator, or shows the loaded ads.
     */
    private void onItemsRetrieved() {

        // Wait until the placeholder countdown has run out.
        if (remainingMillis > 0) {
            // Runs again on the UI thread once the remaining countdown has passed, when
            // remainingMillis should have reached zero.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onItemsRetrieved();
                        }
                    });
                }
            }, remainingMillis);
            return;
        }

        //Cancel the time out, to prevent the method from triggering twice.
        DataUtils.cancelTimer(timeoutTimer);

        Log.d("Ads", String.format("%d ads successfully loaded", adViews == null ? 0 : adViews.size()));
        if (adViews == null || adViews.isEmpty()) {
            // If all the ads failed to load, just show a placeholder instead.
            setNoAdsVisible(true);
            updateProgressIndicator(false, true);
        } else {
            // Sort the ads based on their index.
            Collections.sort(adViews, new Comparator<PublisherAdView>() {
                @Override
                public int compare(PublisherAdView lhs, PublisherAdView rhs) {
                    return (int) lhs.getTag() < (int) rhs.getTag() ? -1 : 1;
                }
            });

            HomeScreenViewPagerAdapter adapter = new HomeScreenViewPagerAdapter(getSupportFragmentManager(), adViews);
            adPager.setAdapter(adapter);
            // Keeps every page alive, so swiping never recreates an ad page; with three slots, two
            // pages beyond the current one stay in memory.
            adPager.setOffscreenPageLimit(adCount - 1);
            adPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Rotation then continues from the page the user swiped to, and the matching
                    // indicator is highlighted.
                    currentPage = position;
                    onRecipeListError(position);
                }

                @Override
                public void onPageScrollStateChanged(int value) {
                }
            });

            // Keep the parent from intercepting touches and stop the rotation while touched.
            adPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                        case MotionEvent.ACTION_UP:
                            // Stops an enclosing scroll container from taking over the swipe;
                            // rotation stays stopped until the next onResume.
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            DataUtils.cancelTimer(rotationTimer);
                            break;
                    }

                    // Returning false leaves the event to the ViewPager, so swiping still works.
                    return false;
                }
            });

            LayoutInflater inflater = getLayoutInflater();
            Log.d("Ads", String.format("Displaying %d ads.", adViews.size()));
            // Indicators and auto-rotation are set up only with two or more ads; a single ad stays
            // still.
            if (adViews.size() > 1) {
                pageIndicatorLayout = (LinearLayout) findViewById(R.id.ad_page_indicator_layout);
                for (int i = 0; i < adViews.size(); i++) {
                    // One indicator per loaded ad, so a child's index matches its page position.
                    pageIndicatorLayout.addView(inflater.inflate(R.layout.common_pager_indicator, pageIndicatorLayout, false));
                }

                // Highlights the first page, then starts rotation.
                this.onRecipeListError(0);
                this.onRecipeCategoriesError();
            }

            setNoAdsVisible(false);
            updateProgressIndicator(false, false);
        }

        // Set on both branches, so any ad callback that comes later is ignored.
        adsFinished = true;
    }


    /**
     * Sets the placeholder image in case no ads were loaded.
     * Additionally, update the progress indicator as appropriate.
     *
     * @param isVisible True, if placeholder should be shown.
     */
    private void setNoAdsVisible(boolean isVisible) {
        ImageView placeholderView = (ImageView) findViewById(R.id.no_ads_image);
        if (isVisible) {
            adPager.setVisibility(View.GONE);
            // The spinner shows over the placeholder while ads are still loading.
            updateProgressIndicator(true, false);

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), placeholderResId);
            // Scales by screen width over bitmap width so the image fills the screen width; a
            // 540-pixel-wide image on a 1080-pixel screen is scaled by 2.0.
            bitmap = DisplayUtils.scaleBitmap(bitmap, (float) DisplayUtils.getScreenWidth(this) / bitmap.getWidth());

            placeholderView.setImageBitmap(bitmap);
            placeholderView.setVisibility(View.VISIBLE);
        } else {
            placeholderView.setVisibility(View.GONE);
            adPager.setVisibility(View.VISIBLE);
            updateProgressIndicator(false, false);
        }
    }

    /**
     * Updates the ad assets load progress indicator.
     *
     * @param isLoading       True, if the progress indicator should show loading spinner.
     * @param showErrorBanner If true, the progress indicator will fade away slowly. Otherwise, it disappears immediately.
     */
    private void updateProgressIndicator(boolean isLoading, boolean showErrorBanner) {
        View progressIndicator = findViewById(R.id.ad_view_progress);
        if (isLoading) {
            progressIndicator.setVisibility(View.VISIBLE);
        } else {
            if (showErrorBanner) {
                // Fades out over 200 ms with acceleration; INVISIBLE then keeps the view's layout
                // space, unlike the GONE branch.
                Animation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setInterpolator(new AccelerateInterpolator());
                animation.setStartOffset(0);
                animation.setDuration(200L);

                progressIndicator.setAnimation(animation);
                progressIndicator.setVisibility(View.INVISIBLE);
            } else {
                progressIndicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Moves the highlight from the previous indicator to the one at position; getChildAt returns
     * null for an out-of-range position, which leaves nothing highlighted.
     */
    private void onRecipeListError(final int position) {
        //delete the previous selected
        if (selectedIndicator != null)
            selectedIndicator.setImageResource(R.drawable.indicator_shape);

        //put the new selected indicator image
        selectedIndicator = (ImageView) pageIndicatorLayout.getChildAt(position);

        if (selectedIndicator != null)
            selectedIndicator.setImageResource(R.drawable.indicator_shape_selected);
    }

    /**
     * Starts auto-rotation: it cancels any running timer and, with more than one ad, advances one
     * page every five seconds after a first five-second delay.
     */
    private void onRecipeCategoriesError() {
        DataUtils.cancelTimer(rotationTimer);
        if (adViews != null && adViews.size() > 1) {
            // Created on the calling UI thread, so runnables posted from the timer's background
            // thread run on the UI thread.
            final Handler uiHandler = new Handler();
            final Runnable updateResults = new Runnable() {
                @Override
                public void run() {
                    // Increment and wrap the position.
                    currentPage += 1;
                    // Wraps after the last page: with three ads the pages go 0, 1, 2 with
                    // animation, then jump back to 0 without it.
                    if (currentPage == adViews.size()) {
                        currentPage = 0;
                        adPager.setCurrentItem(currentPage, false);
                    } else {
                        adPager.setCurrentItem(currentPage, true);
                    }
                }
            };

            rotationTimer = new Timer();
            rotationTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Execute on the uiThread
                    uiHandler.post(updateResults);
                }
            }, 5000L, 5000L);
        }
    }

    @Override
    public void onDestroy() {
        // Keeps the timeout from calling onItemsRetrieved on a destroyed activity.
        DataUtils.cancelTimer(timeoutTimer);
        for (PublisherAdView adView : createdAdViews) {
            // First releases the views that never reached adViews, such as failed slots or late
            // loads; loaded views are released below, so none is destroyed twice.
            if (adViews == null || !adViews.contains(adView)) {
                adView.pause();
                adView.destroy();
                adView.setAdListener(null);
            }
        }
        createdAdViews.clear();
        if (adViews != null) {
            for (PublisherAdView adView : adViews) {
                adView.pause();
                adView.destroy();
                adView.setAdListener(null);
            }

            adViews.clear();
        }

        super.onDestroy();
    }

}
