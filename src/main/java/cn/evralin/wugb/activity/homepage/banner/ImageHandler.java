/*
 * Drives automatic banner rotation through its message queue: each update message advances a
 * counter, moves the holder's ViewPager to that page and posts the next update after MSG_DELAY.
 * Pausing works by cancelling the pending update, resuming by posting a new one, and page-change
 * messages resync the counter with the page the user reached.
 */
package cn.evralin.wugb.activity.homepage.banner;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;

import java.lang.ref.WeakReference;

//自定义handler
public class ImageHandler extends Handler {
    public static final int MSG_UPDATE_IMAGE  = 1;
    public static final int MSG_KEEP_SILENT   = 2;
    public static final int MSG_BREAK_SILENT  = 3;
    public static final int MSG_PAGE_CHANGED  = 4;
    public static final int MSG_START_INIT    = 0;
    //轮播间隔时间
    public static final long MSG_DELAY = 3000;

    //使用弱引用避免Handler泄露
    private WeakReference<PagerHolder> weakReference;
    /**
     * Page index that the next update advances from; overwritten by MSG_PAGE_CHANGED.
     */
    private int currentItem = 0;

    public ImageHandler(PagerHolder holder) {
        weakReference = new WeakReference<>(holder);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        //获取弱引用的PagerHolder
        PagerHolder holder = weakReference.get();
        if (holder == null) {
            //已经回收，无需再处理UI了
            return;
        }
        //检查消息队列并移除未发的消息，这主要是避免在复杂环境下消息出现重复等问题。
        if (holder.getImageHandler().hasMessages(MSG_UPDATE_IMAGE)) {
            holder.getImageHandler().removeMessages(MSG_UPDATE_IMAGE);
        }
        switch (msg.what) {
            // MSG_START_INIT shares the update path, so the first rotation moves one page right
            // away.
            case MSG_START_INIT:
            case MSG_UPDATE_IMAGE:
                currentItem++;
                holder.getViewPager().setCurrentItem(currentItem);
                //准备下次播放
                holder.getImageHandler().sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                break;
            case MSG_KEEP_SILENT:
                //只要不发送消息就暂停了
                break;
            case MSG_BREAK_SILENT:
                // Posts a fresh update, since any earlier one was already cancelled above.
                holder.getImageHandler().sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                break;
            case MSG_PAGE_CHANGED:
                //记录当前的页号，避免播放的时候页面显示不正确。
                currentItem = msg.arg1;
                break;
            default:
                break;
        }
    }

    /**
     * 获取PagerHolder,这里用于接口回调
     */
    public interface PagerHolder {
        ViewPager getViewPager();

        ImageHandler getImageHandler();
    }
}
