/*
 * Supplies banner pages to a ViewPager that seems to loop without end. The constructor pads the
 * item list and inflates one ImageView per entry, and instantiateItem maps each large pager
 * position back onto those views by remainder. Each page loads its image with Picasso or falls
 * back to a default drawable. A tap sends a visitor without an account to gesture check or login,
 * or opens the item's link in a web view. Views are reused rather than created per page.
 */
package cn.evralin.wugb.activity.homepage.banner;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.R;
import cn.evralin.wugb.account.AccountUtils;
import cn.evralin.wugb.activity.gesture.GestureVerifyActivity;
import cn.evralin.wugb.activity.gesture.view.LockPatternUtils;
import cn.evralin.wugb.activity.login.LoginActivity;
import cn.evralin.wugb.base.WebViewActivity;
import cn.evralin.wugb.utils.LogUtil;
import cn.evralin.wugb.vo.config.BannerItem;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends PagerAdapter {// 自定义适配器
    private static final String TAG = "ImageAdapter";
    /**
     * Padded copy of the items; index i here always matches view i in viewlist.
     */
    private List<BannerItem> bannerItems;
    private LayoutInflater mInflater;
    private List<ImageView> viewlist;
    private Context context;

    public ImageAdapter(Context context, List<BannerItem> items) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.bannerItems = setBannerItems(items);
        this.viewlist = genViews();
    }

    /**
     * Repeats one item to three entries and two items to four, so neighbouring pages need not hold
     * the same ImageView at once; null or empty input gives an empty list and so zero pages.
     */
    private ArrayList<BannerItem> setBannerItems(List<BannerItem> items){
        ArrayList<BannerItem> bannerItems = new ArrayList<>();
        if(items != null && items.size()>0){
            if(items.size()==1){
                bannerItems.addAll(items);
                bannerItems.addAll(items);
                bannerItems.addAll(items);
            }else if(items.size()==2){
                bannerItems.addAll(items);
                bannerItems.addAll(items);
            }else
                bannerItems.addAll(items);
        }
        return bannerItems;
    }

    private ArrayList<ImageView> genViews(){
            ArrayList<ImageView> viewlist = new ArrayList<>();
            for (BannerItem bannerItem : bannerItems) {
                // Inflated with no parent; the view is attached only when a page is instantiated.
                ImageView iv = (ImageView) mInflater.inflate(R.layout.lay_item_banner_image,null);// 实例化
                viewlist.add(iv);
            }
            return viewlist;
    }

    // 页数近乎无限，用于循环轮播；没有图片时没有页
    @Override
    public int getCount() {
        return viewlist.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    // 判断当前界面 是否 是传过来的数据对象
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    /**
     * Nothing is removed here; the next instantiateItem for the same view detaches it from its
     * parent instead.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    // 初始化一页
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LogUtil.i(TAG,"position="+position+",viewlist.size()="+viewlist.size());
        // Maps the pager position onto a list index; for example, position 7 with 3 views gives 1.
        // An empty list has no pages, so this is never reached with zero views.
        int i = position % viewlist.size();
        // Folds a negative remainder into range, e.g. -1 with 3 views gives 2.
        if (i < 0){
            i = i + viewlist.size();
        }
        ImageView iv = viewlist.get(i);
        // A reused view may still sit in a container, and addView throws for a view that already
        // has a parent, so it is detached first.
        ViewParent vp = iv.getParent();
        if (vp != null) {
            ViewGroup parent = (ViewGroup) vp;
            parent.removeView(iv);
        }
        container.addView(iv);
        BannerItem bannerItem = bannerItems.get(i);
        if(bannerItem.src != null)
            Picasso.with(context).load(bannerItem.src).into(iv);
        else
            iv.setImageResource(R.drawable.icon_hp_banner);

        // Captures the list index, not the pager position, so the tap reads the same padded item
        // that was shown.
        final int finalPosition = i;
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A false result sends the user to gesture check when a saved pattern exists and
                // needGesture is set, otherwise to login.
                if(!AccountUtils.getAccount(AppContext.getContext())){
                    Intent intent = new Intent();
                    intent.setClass(context,
                            AppContext.getContext().getLockPatternUtils().savedPatternExists()&&LockPatternUtils.needGesture
                                    ?GestureVerifyActivity.class:LoginActivity.class);
                    context.startActivity(intent);
                }else {
                    String href = bannerItems.get(finalPosition).href;
                    LogUtil.i(TAG,"href="+href);
                    // Items with no link do nothing on tap.
                    if(href != null && href.length()>0){
                        Intent intent = new Intent();
                        intent.setClass(context, WebViewActivity.class);
                        intent.putExtra("web_title", context.getText(R.string.tab_main));
                        intent.putExtra("web_share", true);
                        intent.putExtra("web_url",href);
                        context.startActivity(intent);
                    }
                }
            }
        });
        return iv;
    }

}
