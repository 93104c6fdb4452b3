/*
 * Builds a swipeable ad carousel: setup requests a configured number of banner ads, retries each
 * failed one, and waits until every ad has loaded or given up, or a 40-second timeout fires,
 * before displayAds fills the ViewPager. A placeholder image and progress indicator are shown
 * until then, and a 2-second countdown keeps that placeholder up for at least that long. With two
 * or more ads, page indicator dots are added and a timer advances the page every 5 seconds; touch
 * or pause stops it and resume restarts it. The fields loadedCount, finished and ads link the load
 * callbacks to the display step, and rootView must be assigned before setup runs, since the
 * placeholder is shown through it.
 */
package com.altario.common.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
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

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.p2g.gui.adapters.HomeScreenViewPagerAdapter;
import com.altario.util.AdParams;
import com.altario.util.AdViewHelper;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseAdCarouselFragment extends Fragment implements AppEventListener {
    /**
     * Counts ads that have either loaded or used up their retries; when it reaches adsCount the
     * carousel is built.
     */
    int loadedCount;
    int adsCount;
    /**
     * Set at the end of displayAds on both the empty and the populated path; load callbacks check
     * it and return early afterwards.
     */
    boolean finished;
    /**
     * Time left on the 2-second minimum placeholder countdown, updated on each 100 ms tick;
     * displayAds waits this long before building.
     */
    long countdownMillis;
    int adType;
    ViewPager viewPager;
    /**
     * Holds only the ads that loaded, in arrival order until displayAds sorts them; allAdViews
     * keeps every created view so onDestroy can release failed ones too.
     */
    LinkedList<PublisherAdView> ads;
    private final LinkedList<PublisherAdView> allAdViews = new LinkedList<PublisherAdView>();
    AdViewHelper adViewHelper;
    protected View rootView;
    /**
     * Index of the shown page, shared by the page listener and the auto-rotate task.
     */
    int currentPage = 0;
    protected LayoutInflater inflater;

    @Override
    public void onResume() {
        super.onResume();

        // Restarts rotation only if it had been started before, which happens once a carousel of
        // two or more ads is displayed.
        if (rotationTimer != null) {
            startAutoRotate();
        }
    }

    @Override
    public void onPause() {

        // Stops rotation while paused; the field stays non-null so onResume knows to restart it.
        DataUtils.cancelTimer(rotationTimer);

        super.onPause();
    }

    public void setup(ViewPager viewPager, int placeholderResId) {

        // The count comes from an app property; a value that is not an integer makes parseInt
        // throw.
        adsCount = Integer.parseInt(ConfigurationManager.
                getInstance().getAppProperty("CarouselAdsCount"));

        this.placeholderResId = placeholderResId;
        this.viewPager = viewPager;
        ads = new LinkedList<PublisherAdView>();
        adViewHelper = new AdViewHelper();

        // With zero ads configured, goes straight to the empty state without requesting anything.
        if (adsCount == 0) {
            displayAds();
        } else {
            // 2 retries per ad
            final SparseIntArray adAttemptCount = new SparseIntArray(adsCount);

            // Hide viewpager until ads loaded
            setNoAdsVisible(true);

            // Runs for 2 seconds so the placeholder stays visible at least that long; e.g. if all
            // ads arrive at 800 ms, countdownMillis is near 1200 and displayAds reschedules itself
            // for then.
            final CountDownTimer adReplacementCountDown = new CountDownTimer(2000, 100) {
                @Override
                public void onTick(long l) {
                    countdownMillis = l;
                }

                @Override
                public void onFinish() {
                    countdownMillis = 0;
                }
            };
            adReplacementCountDown.start();
            int width = this.getResources().getInteger(R.integer.google_ads_width_carousel);
            int height = this.getResources().getInteger(R.integer.google_ads_height_carousel);
            for (int i = 1; i <= adsCount; i++) {
                final AdSize successAdSize = new AdSize(width, height);
                final int position = i;
                final PublisherAdView view = new PublisherAdView(getActivity());
                allAdViews.add(view);
                view.setAdSizes(successAdSize);
                // The zero-based tag is both the retry-counter key and the sort key, while the
                // position passed to AdParams is one-based.
                view.setTag(i - 1);
                view.setAdUnitId(ConfigurationManager.getInstance().getAppProperty("CarouselP2GAdUnitID"));

                view.setAppEventListener(BaseAdCarouselFragment.this);

                com.google.android.gms.ads.AdListener publisherAdViewListener = new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // After the carousel is built or the fragment is detached, late loads or
                        // failures are ignored so no view is added behind the adapter's back.
                        if (finished || getActivity() == null) {
                            return;
                        }
                        ads.add(view);
                        loadedCount++;
                        if (loadedCount == adsCount) {
                            // Every ad has loaded or given up
                            displayAds();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        if (finished || getActivity() == null) {
                            return;
                        }
                        // Worked example: the first failure reads 0 and retries, the second reads
                        // 1 and retries, the third reads 2 and gives up, so each ad gets at most
                        // three requests.
                        int attempts = adAttemptCount.get((Integer) view.getTag());
                        if (attempts >= 2) {
                            // Give up on this ad
                            loadedCount++;
                            if (loadedCount == adsCount) {
                                // Every ad has loaded or given up
                                displayAds();
                            }
                        } else {
                            // Try again.
                            adAttemptCount.put((Integer) view.getTag(), attempts + 1);
                            Log.d("Ads", String.format("Failed to load ad %d, retrying %d more times", position, 2 - attempts + 1));
                            // The retry reuses the same view and listener, asking for the same
                            // position with a count of 1.
                            AdParams parms = new AdParams.Builder().setAdType(adType).setPosition(position).setCount(1).build();
                            adViewHelper.loadAd(getActivity(), view, parms);
                        }

                    }
                };
                view.setAdListener(publisherAdViewListener);
                // Seeds the counter at 0 before the first request so a failure reads a defined
                // count.
                adAttemptCount.append((Integer) view.getTag(), 0);
                AdParams parms = new AdParams.Builder().setAdType(adType).setPosition(i).setCount(1).build();
                adViewHelper.loadAd(getActivity(), view, parms);
            }

            // If some ads never answer, the carousel is built from whatever has loaded after 40
            // seconds; displayAds cancels this timer when it runs first.
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Timer threads cannot touch views, so the work is posted to the UI thread,
                    // and skipped once the fragment is detached.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("Ads", "Ads timed out, continuing.");
                                displayAds();
                            }
                        });
                    }
                }
            }, 40000);
        }
    }

    private void displayAds() {
        // While the minimum countdown is still running, reschedules itself after the remaining
        // time instead of building now.
        if (countdownMillis > 0) {
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                displayAds();
                            }
                        });
                    }
                }
            }, countdownMillis);
        } else {
            // The timeout is cancelled here so it cannot start another build after this one.
            DataUtils.cancelTimer(timeoutTimer);
            Log.d("Ads", String.format("%d ads successfully loaded", ads == null ? 0 : ads.size()));
            // With no loaded ads the placeholder stays and the progress indicator fades out.
            if (ads == null || ads.isEmpty()) {
                setNoAdsVisible(true);
                updateProgress(false, true);
            } else {
                // Order ads by position
                Collections.sort(ads, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareByPosition((PublisherAdView) obj1, (PublisherAdView) obj2);
                    }


                    public int compareByPosition(PublisherAdView ad1, PublisherAdView ad2) {
                        // Orders by the zero-based tag, so pages follow the requested positions
                        // regardless of load order.
                        return (Integer) ad1.getTag() < (Integer) ad2.getTag() ? -1 : 1;
                    }
                });
                HomeScreenViewPagerAdapter pageAdapter = new HomeScreenViewPagerAdapter(getActivity().getSupportFragmentManager(), ads);
                viewPager.setAdapter(pageAdapter);
                // Keeps every configured page alive offscreen so swiping and rotation do not
                // recreate ad pages.
                viewPager.setOffscreenPageLimit(adsCount - 1);
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i2) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        // Updating currentPage here lets auto-rotation continue from a page the
                        // user swiped to.
                        currentPage = i;
                        setSelectedIndicator(i);
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });

                viewPager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // Disallow the touch request for parent scroll on touch of child view
                        int action = event.getAction();
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_MOVE:
                            case MotionEvent.ACTION_UP:
                                // Stops an enclosing scrolling parent from taking the swipe, and
                                // any touch cancels auto-rotation until the fragment resumes;
                                // returning false still lets the pager handle the gesture.
                                view.getParent().requestDisallowInterceptTouchEvent(true);
                                DataUtils.cancelTimer(rotationTimer);
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
                LayoutInflater mInflater = getActivity().getLayoutInflater();

                Log.d("Ads", String.format("Displaying %d ads.", ads.size()));
                // Dots and rotation are added only for two or more pages; one dot is inflated per
                // loaded ad and the first is selected.
                if (ads.size() > 1) {
                    indicatorLayout = (LinearLayout) rootView.findViewById(R.id.ad_page_indicator_layout);
                    for (int i = 0; i < ads.size(); i++) {
                        indicatorLayout.addView(mInflater.inflate(R.layout.common_pager_indicator, indicatorLayout, false));
                    }
                    setSelectedIndicator(0);
                    startAutoRotate();
                }

                setNoAdsVisible(false);
                updateProgress(false, false);
            }
            finished = true;
        }
    }

    private int placeholderResId;

    private void setNoAdsVisible(boolean visible) {

        ImageView noAdsView = (ImageView) rootView.findViewById(R.id.no_ads_image);
        if (visible) {
            viewPager.setVisibility(View.GONE);
            updateProgress(true, false);
            // The placeholder is scaled to the screen width; e.g. a 540-pixel-wide image on a
            // 1080-pixel screen gets factor 2.0.
            Bitmap b = BitmapFactory.decodeResource(getResources(), placeholderResId);

            float scaleFactor = (float) DisplayUtils.getScreenWidth(getActivity()) / b.getWidth();
            Bitmap fullScreenBitmap = DisplayUtils.scaleBitmap(b, scaleFactor);

            noAdsView.setImageBitmap(fullScreenBitmap);
            noAdsView.setVisibility(View.VISIBLE);
        } else {
            noAdsView.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            updateProgress(false, false);
        }
    }

    /**
     * visible shows the indicator; otherwise animate fades it out over 200 ms and leaves it
     * INVISIBLE so its space is kept, while no animation makes it GONE.
     */
    private void updateProgress(boolean visible, boolean animate) {
        View progressIndicator = rootView.findViewById(R.id.ad_view_progress);
        if (visible) {
            progressIndicator.setVisibility(View.VISIBLE);
        } else if (animate) {
            Animation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setInterpolator(new AccelerateInterpolator());
            anim.setStartOffset(0);
            anim.setDuration(200);
            progressIndicator.setAnimation(anim);
            progressIndicator.setVisibility(View.INVISIBLE);
        } else {
            progressIndicator.setVisibility(View.GONE);
        }
    }

    private Timer timeoutTimer;
    Timer rotationTimer;

    private LinearLayout indicatorLayout;
    /**
     * The dot currently drawn as selected, reset to the plain shape when another is chosen.
     */
    private ImageView currentIndicator;

    private void setSelectedIndicator(int indicatorIndex) {
        if (currentIndicator != null)
            currentIndicator.setImageResource(R.drawable.indicator_shape);
        // getChildAt returns null for an index outside the dots, in which case no dot is marked.
        currentIndicator = (ImageView) indicatorLayout.getChildAt(indicatorIndex);
        if (currentIndicator != null) {
            currentIndicator.setImageResource(R.drawable.indicator_shape_selected);
        }
    }

    private void startAutoRotate() {
        // Cancels any earlier timer first so repeated calls never stack two rotations.
        DataUtils.cancelTimer(rotationTimer);
        if (ads != null && ads.size() > 1) {
            // The Handler binds to the calling thread's looper, so page changes run there rather
            // than on the timer thread.
            final Handler handler = new Handler();
            final Runnable runnable = new Runnable() {
                public void run() {
                    currentPage++;
                    // Wraps to the first page without animation instead of scrolling back across
                    // every page; e.g. with 3 ads, page 2 goes straight to 0.
                    if (currentPage == ads.size()) {
                        currentPage = 0;
                        viewPager.setCurrentItem(currentPage, false);
                    } else {
                        viewPager.setCurrentItem(currentPage, true);
                    }
                }
            };
            rotationTimer = new Timer();
            // First advance after 5 seconds, then every 5 seconds.
            rotationTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(runnable);
                }
            }, 5 * 1000, 5 * 1000);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelled so the timeout cannot build a carousel after destruction.
        DataUtils.cancelTimer(timeoutTimer);
        // Each created ad is released and its listener detached before the lists are emptied.
        for (PublisherAdView ad : allAdViews) {
            ad.pause();
            ad.destroy();
            ad.setAdListener(null);
        }
        allAdViews.clear();
        if (ads != null) {
            ads.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onAppEvent(String s, String s2) {
    }
}
