/*
 * Runs an intro as a ViewPager of image fragments, with dot indicators and Skip, Next and Got it
 * buttons whose background colour follows the page. currentPage is shared by three writers: the
 * page-change listener, the Next button and a Handler runnable that advances one page every 2.5
 * seconds. Because they share it, manual swipes and auto-advance continue from the same index.
 * onStop clears the handler queue, which ends the auto-advance. Got it writes a first-time flag to
 * shared preferences, and both Got it and Skip may clear the app's skip-lock flag before
 * finishing.
 */
package com.teldemex.app.remindnote;

import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Five-page intro pager with dot indicators and per-page button colours. The page count of 5 is
 * fixed in several places, and they must all agree: getCount(), pageColors, dotViews, introImages and the
 * position == 4 checks.
 */
public class OnboardingActivity extends AppCompatActivity {
    private SectionsPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    ImageButton nextButton;
    Button skipButton;
    Button gotItButton;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    RemindNoteApp app;
    Intent launchIntent;
    ImageView[] dotViews;
    /**
     * The dot index marked as selected in onCreate, before any page change is reported.
     */
    int initialPage = 0;
    ArgbEvaluator colorEvaluator;
    /**
     * The pager page as last reported by onPageSelected or advanced by Next and the auto-slide
     * runnable. It can reach 5, one past the last page, and that value is what stops the runnable.
     */
    int currentPage;
    FrameLayout buttonsLayout;
    /**
     * One colour per page, indexed by pager position 0..4 and filled in onCreate.
     */
    int[] pageColors;
    int indigoColor;
    int redColor;
    int cyanColor;
    int blueGreyColor;
    int blueColor;

    Runnable autoSlideRunnable;
    ImageView introImage0;
    ImageView introImage1;
    ImageView introImage2;
    ImageView introImage3;
    ImageView introImage4;
    CoordinatorLayout contentLayout;
    Handler handler;

    /**
     * These static accessors let the anonymous listeners in onCreate reach private members through
     * the activity instance passed in.
     */
    static ViewPager getViewPager(OnboardingActivity onboardingActivity) {
        return onboardingActivity.viewPager;
    }

    static void recordFirstTimeDone(OnboardingActivity onboardingActivity) {
        onboardingActivity.saveFirstTimeFlag();
    }

    static void selectSlideIndicator(OnboardingActivity onboardingActivity, int i) {
        onboardingActivity.updateSlideIndicators(i);
    }

    /**
     * Runs before onCreate, so colorEvaluator is ready for the first onPageScrolled callback.
     */
    public OnboardingActivity() {
        ArgbEvaluator argbEvaluator = new ArgbEvaluator();
        colorEvaluator = argbEvaluator;
        currentPage = 0;
    }

    private void saveFirstTimeFlag() {
        // Mode 0 is Context.MODE_PRIVATE. commit() writes synchronously, so the flag is stored
        // before the Got it handler calls finish().
        prefs = getApplicationContext().getSharedPreferences("apphelper", 0);
        SharedPreferences.Editor edit = prefs.edit();
        prefsEditor = edit;
        edit.putBoolean("FIRST_TIME_STARTED", false);
        prefsEditor.commit();
    }

    /**
     * Gives dot i the selected background and every other dot the moved background. An i outside
     * 0..4 leaves all five dots as moved.
     */
    private void updateSlideIndicators(int i) {
        int index = 0;
        while (true) {
            ImageView[] imageViewArr = dotViews;
            if (index < imageViewArr.length) {
                if (index == i) {
                    imageViewArr[index].setBackgroundResource(R.drawable.slide_selected);
                } else {
                    imageViewArr[index].setBackgroundResource(R.drawable.slide_moved);
                }
                index++;
            } else {
                return;
            }
        }
    }

    public static class IntroFragment extends Fragment {
        ImageView introImage;
        int[] introImages = {R.drawable.intro_0, R.drawable.intro_1, R.drawable.intro_2, R.drawable.intro_3, R.drawable.intro_4};

        /**
         * Stores the page number in the fragment's arguments, which the framework keeps when it
         * recreates the fragment.
         */
        public static IntroFragment newInstance(int i) {
            IntroFragment fragment = new IntroFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("section_number", i);
            fragment.setArguments(bundle);
            return fragment;
        }

        public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
            View inflate = layoutInflater.inflate(R.layout.fragment_onboarding, viewGroup, false);
            ImageView imageView = (ImageView) inflate.findViewById(R.id.ivIntroPic);
            introImage = imageView;
            // section_number is 1-based because getItem passes i + 1. So page 0 shows
            // introImages[0] and page 4 shows introImages[4].
            imageView.setBackgroundResource(introImages[getArguments().getInt("section_number") - 1]);
            return inflate;
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public Fragment getItem(int i) {
            return IntroFragment.newInstance(i + 1);
        }

        @Override
        public int getCount() {
            return 5;
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The application object is cast to RemindNoteApp, so the app's application class must be
        // RemindNoteApp or this throws ClassCastException.
        if (app == null) {
            app = (RemindNoteApp) getApplicationContext();
        }
        // Created on the main thread, so the auto-slide runnable runs on the UI thread and can
        // move the pager directly.
        handler = new Handler();
        launchIntent = getIntent();
        setContentView(R.layout.activity_onboarding);
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        buttonsLayout = (FrameLayout) findViewById(R.id.flButtons);
        skipButton = (Button) findViewById(R.id.bSkip);
        gotItButton = (Button) findViewById(R.id.bGotIt);
        nextButton = (ImageButton) findViewById(R.id.bNext);
        introImage0 = (ImageView) findViewById(R.id.ivIntro0);
        introImage1 = (ImageView) findViewById(R.id.ivIntro1);
        introImage2 = (ImageView) findViewById(R.id.ivIntro2);
        introImage3 = (ImageView) findViewById(R.id.ivIntro3);
        introImage4 = (ImageView) findViewById(R.id.ivIntro4);
        contentLayout = (CoordinatorLayout) findViewById(R.id.main_content);
        // Order matters here: dotViews[i] is the indicator for pager position i.
        dotViews = new ImageView[]{introImage0, introImage1, introImage2, introImage3, introImage4};
        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        this.viewPager = viewPager;
        viewPager.setAdapter(pagerAdapter);
        indigoColor = getResources().getColor(R.color.indigo_600);
        redColor = getResources().getColor(R.color.red_400);
        cyanColor = getResources().getColor(R.color.cyan_600);
        blueGreyColor = getResources().getColor(R.color.blue_grey_600);
        blueColor = getResources().getColor(R.color.blue_600);
        pageColors = new int[]
                {indigoColor,
                        redColor,
                        cyanColor,
                        blueGreyColor,
                        blueColor};
        viewPager.setBackgroundColor(getResources().getColor(R.color.white));
        updateSlideIndicators(initialPage);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // position is the left page and positionOffset runs 0..1 toward the next page.
            // Example: position 1 at offset 0.5 gives the halfway blend of red_400 and cyan_600.
            // On the last page the target colour equals the source, so pageColors is never read at
            // index 5.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Blend the button colors between the current and the next page
                int colorInt = (Integer) colorEvaluator
                        .evaluate(positionOffset, pageColors[position], pageColors[position != 4 ? position + 1 : position]);
                buttonsLayout.setBackgroundColor(colorInt);
                gotItButton.setBackgroundColor(colorInt);
                skipButton.setBackgroundColor(colorInt);
                nextButton.setBackgroundColor(colorInt);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                selectSlideIndicator(OnboardingActivity.this, position);
                // Sets the page's exact colour, so the final look does not depend on the last
                // scroll offset reported.
                buttonsLayout.setBackgroundColor(pageColors[position]);
                gotItButton.setBackgroundColor(pageColors[position]);
                skipButton.setBackgroundColor(pageColors[position]);
                nextButton.setBackgroundColor(pageColors[position]);
                // The last page swaps Skip and Next for Got it. Every other page shows Skip and
                // Next and hides Got it.
                if (position == 4) {
                    nextButton.setVisibility(View.GONE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }
                if (position == 4) {
                    skipButton.setVisibility(View.GONE);
                    gotItButton.setVisibility(View.VISIBLE);
                    return;
                }
                skipButton.setVisibility(View.VISIBLE);
                gotItButton.setVisibility(View.GONE);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Next is hidden on the last page, so a visible Next moves at most to position 4.
                // onPageSelected then stores the same value again.
                int i = currentPage;
                currentPage = i + 1;
                getViewPager(OnboardingActivity.this).setCurrentItem(currentPage, true);
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A missing FROM_PAGE extra counts as not coming from Help, so skipLockOnReturn is
                // reset to false. When opened from Help, skipLockOnReturn is left as it is.
                String stringExtra = launchIntent.getStringExtra("FROM_PAGE");
                if (stringExtra == null || !stringExtra.equals("Help")) {
                    app.setSkipLockOnReturn(false);
                }
                finish();
            }
        });
        gotItButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Unlike Skip, Got it also records that the intro has been seen before the
                // activity leaves.
                recordFirstTimeDone(OnboardingActivity.this);
                String stringExtra = launchIntent.getStringExtra("FROM_PAGE");
                if (stringExtra == null || !stringExtra.equals("Help")) {
                    app.setSkipLockOnReturn(false);
                }
                finish();
            }
        });
        // Pages through the intro automatically every 2.5 seconds
        autoSlideRunnable = new Runnable() {
            public void run() {
                int i = currentPage;
                // Trace: on page 4 a run sets currentPage to 5. ViewPager clamps setCurrentItem(5)
                // to the last page, which is already current, so currentPage stays 5 and the next
                // run sees it above 4 and stops.
                if (i > 4) {
                    handler.removeCallbacks(this);
                    return;
                }
                currentPage = i + 1;
                getViewPager(OnboardingActivity.this).setCurrentItem(currentPage, true);
                // Reposts itself, forming a chain that ends only at the stop check above or when
                // onStop clears the queue.
                handler.postDelayed(autoSlideRunnable, 2500);
            }
        };
        // The first advance comes 2.5 seconds after creation.
        handler.postDelayed(autoSlideRunnable, 2500);
    }

    protected void onStop() {
        Handler currentHandler = handler;
        if (currentHandler != null) {
            // Passing null removes every pending callback and message on this handler, including
            // the auto-slide chain. In this class that chain is started only from onCreate.
            currentHandler.removeCallbacksAndMessages(null);
        }
        super.onStop();
    }
}
