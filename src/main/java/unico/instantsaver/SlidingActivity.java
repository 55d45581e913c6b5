/*
 * Runs a three-page onboarding pager and then hands off to MainActivity. The fragments and titles
 * arrays feed SlidingPagerAdapter, and the page-change listener keeps the dot indicator and the
 * button labels in step with the shown page. Next moves forward one page, or on the last page
 * opens MainActivity, while Skip opens it from any page. Both paths finish this activity, so back
 * does not return to the slides.
 */
package unico.instantsaver;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.main.SlidingPagerAdapter;
import app.slides.FirstSlideFragment;
import app.slides.SecondSlideFragment;
import app.slides.ThirdSlideFragment;

public class SlidingActivity extends AppCompatActivity {

        /**
         * The page count comes from this array's length, which both the last-page check and the
         * Next button rely on; each activity instance creates new fragment instances.
         */
        public Fragment[] fragments = {new FirstSlideFragment(), new SecondSlideFragment(), new ThirdSlideFragment()};

        public String[]titles = {"Fragment-Splash ", "Fragment-Splash-Two","Fragment-Splash-Three"};

        /**
         * Builds a three-dot indicator with the dot at index page in green: page 1, for example,
         * colors only the middle character, span [1, 2). A page outside 0 to 2 gets no span, so
         * all dots keep the view's default color.
         */
        public final CharSequence buildDots(int page) {
                String dots ="&middot;&middot;&middot;";
                int color = 0;

                // The two-argument fromHtml exists only from API 24 (N), so older devices use the
                // single-argument form. Either way the three middle-dot entities become three
                // plain characters.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        dots = Html.fromHtml(dots, Html.FROM_HTML_MODE_LEGACY).toString();
                } else {
                        dots = Html.fromHtml(dots).toString();
                }

                Spannable spanText = new SpannableString(dots);
                if(page == 0 ){
                        color = Color.GREEN;
                        spanText.setSpan(new ForegroundColorSpan(color), page,
                                page + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }else if(page == 1){
                        color = Color.GREEN;
                        spanText.setSpan(new ForegroundColorSpan(color), page,
                                page + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }else if(page == 2){
                        color = Color.GREEN;
                        spanText.setSpan(new ForegroundColorSpan(color), page,
                                page + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }

                return spanText;

        }

        /**
         * Finishing after starting MainActivity removes the slides from the back stack.
         */
        public final void openMainActivity(){
                Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(mainIntent);
                finish();
        }

        public static void launchMainActivity(SlidingActivity a) {
                a.openMainActivity();
        }


        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.slider_view);
                final Button skipButton = findViewById(R.id.skip);
                final Button nextButton = findViewById(R.id.next);
                final  TextView dotsView = findViewById(R.id.dots);
                // The page listener is added after the pager is already on page 0, so it never
                // fires for the first page; the first dot is highlighted here instead.
                dotsView.setText(buildDots(0));
                final ViewPager viewPager = findViewById(R.id.viewpager);
                SlidingPagerAdapter adapter = new SlidingPagerAdapter(getSupportFragmentManager(),fragments,titles);
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(0);
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int i, float v, int i2) {

                        }
                        @Override
                        public void onPageSelected(int position) {
                                // On the last page (index 2), Skip is hidden with INVISIBLE, which
                                // keeps its layout space, and Next reads as continue; moving back
                                // to an earlier page restores both.
                                if (position == fragments.length - 1) {
                                        skipButton.setVisibility(View.INVISIBLE);
                                        nextButton.setText(getString(R.string.continue_action));
                                } else {
                                        skipButton.setVisibility(View.VISIBLE);
                                        nextButton.setText(getString(R.string.next));
                                }
                                dotsView.setText(buildDots(position));
                        }
                        @Override
                        public void onPageScrollStateChanged(int i) {

                        }
                });
                nextButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // On page 2, for example, next is 3, which is not below the length
                                // of 3, so MainActivity opens instead of the pager moving.
                                int next = viewPager.getCurrentItem() + 1;
                                if (next < fragments.length) {
                                        viewPager.setCurrentItem(next);
                                } else {
                                        openMainActivity();
                                }
                        }
                });
                skipButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                launchMainActivity(SlidingActivity.this);
                        }
                });
        }
}
