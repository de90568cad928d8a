/*
 * Shows a swipeable set of three full-screen guide images and leaves for the main tab screen from
 * the last one. initUI attaches GuidePagerAdapter to the ViewPager. The adapter builds each page
 * from the item layout and shows the enter button only on the final page. Tapping it sends the
 * start log and stores the guide-shown preference that InitActivity checks on launch. It then
 * opens MainTabActivity and finishes this screen, so Back does not return here.
 */
package cn.evralin.wugb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.evralin.wugb.MainTabActivity;
import cn.evralin.wugb.R;
import cn.evralin.wugb.account.AccountUtils;
import cn.evralin.wugb.base.BaseActivity;
import cn.evralin.wugb.network.dao.log.BeginAppLogDao;
import cn.evralin.wugb.utils.SharedPreferencesUtil;

public class GuidePageActivity extends BaseActivity {
    private static final String TAG = "GuidePageActivity";

    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_act_guide_page);
        initUI();
    }

    private void initUI() {
        // Must run after setContentView in onCreate, since the pager is looked up in that layout.
        mViewPager = (ViewPager) findViewById(R.id.page);
        GuidePagerAdapter mAdapter = new GuidePagerAdapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Page count and order come straight from pageImage, so adding a drawable there adds a page,
     * and the enter button moves to the new last page.
     */
    class GuidePagerAdapter extends PagerAdapter {
        private int[] pageImage = new int[]{
                R.drawable.icon_guide1,
                R.drawable.icon_guide2,
                R.drawable.icon_guide3,
        };

        public GuidePagerAdapter() {
        }

        @Override
        public int getCount() {
            return pageImage.length;
        }

        /**
         * Returns the page view itself as the key object, which is why isViewFromObject can
         * compare by identity and destroyItem can cast the object back to a View.
         */
        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            // The view is inflated without a parent, so its XML layout params are dropped. The
            // addView call below sets width and height to MATCH_PARENT instead.
            View view = getLayoutInflater().inflate(R.layout.lay_item_guide_page, null);
            ImageView mImageView = (ImageView) view.findViewById(R.id.image);
            mImageView.setImageResource(pageImage[position]);
            ImageView enter = (ImageView) view.findViewById(R.id.enter);
            enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BeginAppLogDao logdao = new BeginAppLogDao(GuidePageActivity.this);
                    logdao.getBeginAppLogDao();//发送启动协议
                    // Setting this flag is what makes later launches of InitActivity skip the
                    // guide and the activation request.
                    SharedPreferencesUtil.putBooleanValue(GuidePageActivity.this, SharedPreferencesUtil.KEY_IS_GUIDE_PAGE_SHOW, true);
                    if (AccountUtils.getAccount(GuidePageActivity.this)) {
                        Intent intent = new Intent(GuidePageActivity.this, MainTabActivity.class);
                        GuidePageActivity.this.startActivity(intent);
                        GuidePageActivity.this.finish();
                    } else {
                        Intent intent = new Intent(GuidePageActivity.this, MainTabActivity.class);
                        GuidePageActivity.this.startActivity(intent);
                        GuidePageActivity.this.finish();
                    }

                }
            });
            // With three images only position 2 equals length - 1, so pages 0 and 1 hide the
            // button with GONE and keep no empty space for it.
            if (position == pageImage.length - 1) enter.setVisibility(View.VISIBLE);
            else enter.setVisibility(View.GONE);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // ViewPager calls this for pages that leave its kept range, and removing the view lets
            // instantiateItem build the page again later.
            container.removeView((View) object);

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

}
