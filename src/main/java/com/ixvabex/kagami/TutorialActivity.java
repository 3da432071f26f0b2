/*
 * Runs a five-page swipeable tutorial: a ViewPager builds each page from matching entries of the
 * image and text arrays, and a row of indicator dots tracks the current page. onCreate fills the
 * pager and creates one dot per image. PageListener then selects the dot at each newly selected
 * page's index, which relies on the dot count equalling the page count. The first_run extra
 * decides whether closing also opens KagamiActivity.
 */
package com.ixvabex.kagami;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TutorialActivity extends Activity {
    /**
     * Reached by this activity's own PageListener, so no closed tutorial stays referenced.
     */
    private LinearLayout indicatorLayout;
    /**
     * Set from the first_run intent extra, false when the extra is absent; SplashActivity passes
     * true.
     */
    public boolean firstRun;
    
    private int[] mImages = {
            R.drawable.tutorial_default,
            R.drawable.tutorial_pause,
            R.drawable.tutorial_brightness,
            R.drawable.tutorial_reverse,
            R.drawable.tutorial_scale,
    };

    /**
     * Indexed by the same position as mImages, so both arrays need the same length and order;
     * getCount uses only mImages.length.
     */
    private int[] mTexts = {
            R.string.tutorial_default,
            R.string.tutorial_pause,
            R.string.tutorial_brightness,
            R.string.tutorial_reverse,
            R.string.tutorial_scale,
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_tutorial);
        
        // Setup pager view
        ViewPager pagerView = (ViewPager) findViewById(R.id.pagerView);
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        pagerView.setAdapter(adapter);
        
        // Supports page changing indicator
        final int margin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        indicatorLayout = (LinearLayout) findViewById(R.id.indicatorLayout);
        for(int i = 0; i < mImages.length; i++){
            final ImageView indicator = (ImageView)LayoutInflater.from(this)
                    .inflate(R.layout.tutorial_indicator, null);
            // The pager opens on page 0, so its dot starts selected.
            if(i == 0){
                indicator.setSelected(true);
            }
            
            // Every dot but the last gets a right margin, so spacing appears only between dots.
            if(i < mImages.length - 1){
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, 
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, margin, 0);
                indicator.setLayoutParams(layoutParams);
            }
            indicatorLayout.addView(indicator);
        }
        PageListener listener = new PageListener();
        pagerView.setOnPageChangeListener(listener);
        
        final Intent intent = getIntent();
        firstRun = intent.getBooleanExtra("first_run", false);
    }
    
    public void closeButton(View button){
        // Only a tutorial opened from the introduction screen continues to the mirror; otherwise
        // closing returns to the previous activity.
        if(firstRun){
            Intent intent = new Intent(this, KagamiActivity.class);
            startActivity(intent);
        }
        finish();
    }
   
    
    private class ImagePagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return mImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(TutorialActivity.this, R.layout.tutorial_page, null);
            TextView textView = (TextView)view.findViewById(R.id.tutorial_page_text);
            textView.setText(mTexts[position]);
            ImageView imageView = (ImageView)view.findViewById(R.id.tutorial_page_image);
            imageView.setImageResource(mImages[position]);
            // The view is added to the container before being returned, as PagerAdapter expects;
            // destroyItem removes that same view.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    }

    
private class PageListener extends ViewPager.SimpleOnPageChangeListener{
        
        @Override
        public void onPageSelected(int position) {
            // Clears every dot, then selects the one at the new page's index.
            for(int i = 0; i < indicatorLayout.getChildCount(); i++){
                indicatorLayout.getChildAt(i).setSelected(false);
            }
            indicatorLayout.getChildAt(position).setSelected(true);
        }
        
    }
}
