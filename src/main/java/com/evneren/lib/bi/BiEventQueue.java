/*
 * Holds pending events in a lock-guarded in-memory list in front of a persistent cache and sends
 * them in batches through an EventOperateHelper. Every new event is written to the cache, but it
 * joins the list only until the list is full; after that, events wait in the cache until the list
 * empties and is reloaded oldest first. flushEvent takes a batch from the head, reports it, and
 * then either deletes the batch from the cache or puts it back at the head and lengthens the wait
 * before the next unforced attempt.
 */
package com.evneren.lib.bi;

import android.os.SystemClock;

import cn.almenex.common.utils.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class BiEventQueue<E> {
    private static final int DEFAULT_MAX_REPORT_SIZE = 30;
    /**
     * Caps the in-memory list and is also the number of events one reload asks the cache for;
     * reaching it sets mCacheFulled.
     */
    private static final int MAX_CACHE_SIZE = 300;

    private final Object mQueueLock = new Object();
    private final LinkedList<E> mEventQueue = new LinkedList<>();
    /**
     * While true, new events skip the in-memory list. Only a reload into an empty list clears it,
     * and only if that reload brings back fewer than MAX_CACHE_SIZE events.
     */
    private final AtomicBoolean mCacheFulled = new AtomicBoolean(false);
    private final AtomicInteger mReportFailCount = new AtomicInteger(0);
    private final AtomicLong mLastReportTime = new AtomicLong(0);

    private final EventOperateHelper<E> mEventOperateHelper;

    private int mMaxReportEventSize = DEFAULT_MAX_REPORT_SIZE;

    public BiEventQueue(int reportSize, EventOperateHelper<E> helper) {
        this.mEventOperateHelper = helper;
        setMaxReportEventSize(reportSize);
    }

    public BiEventQueue(EventOperateHelper<E> helper) {
        this.mEventOperateHelper = helper;
    }

    public int getMaxReportEventSize() {
        return mMaxReportEventSize;
    }

    public void setMaxReportEventSize(int maxReportEventSize) {
        // Sizes below one are raised to one, so 0 or -5 give batches of a single event.
        this.mMaxReportEventSize = maxReportEventSize > 0 ? maxReportEventSize : 1;
    }

    public void checkQueueFulledAndLoadMoreFromCache() {
        //检查缓存，加载事件列表
        synchronized (mQueueLock) {
            // Reloading only into an empty list keeps events from being loaded twice, because the
            // events already in memory are still in the cache too. The helper must return a
            // non-null list.
            if (mEventQueue.size() <= 0) {
                //如果队列为空，则从数据库缓存加载
                if (mEventOperateHelper != null) {
                    List<E> events = mEventOperateHelper.getOldestEventListFromCache(MAX_CACHE_SIZE);
                    mEventQueue.addAll(events);
                    //如果从缓存获取的数据达到了最大，说明缓存已满
                    mCacheFulled.set(mEventQueue.size() >= MAX_CACHE_SIZE);
                }
            }
        }
    }

    /**
     * Example: with 299 events queued, the next one makes 300 and sets the flag; the one after
     * that is written only to the cache.
     */
    public void addNewEvent(E event) {
        synchronized (mQueueLock) {
            //如果缓存未满，则添加到队列，否则不添加（因为加载缓存的时候会从缓存取事件）
            if (!mCacheFulled.get()) {
                mEventQueue.addLast(event);
                //如果数据数量已经超过上限，则设定标记为缓存满
                if (mEventQueue.size() >= MAX_CACHE_SIZE) {
                    mCacheFulled.set(true);
                }
            }

            //添加到缓存实体
            if (mEventOperateHelper != null) {
                mEventOperateHelper.addEventToCache(event);
            }
        }
    }

    public void flushEvent(boolean forceFlush) {
        //检查是否可以上报
        if (mEventOperateHelper != null && mEventOperateHelper.isReportReady()) {

            // Filled while the lock is held and reported after the lock is released, so
            // addNewEvent is not blocked while reporting runs.
            List<E> reportList = new ArrayList<>();
            boolean done = false;
            try {
                // canReport reads as (forced or full) ? non-empty : at least one batch. With
                // batches of 30 and 12 events queued, an unforced flush sends nothing unless the
                // full flag is set.
                synchronized (mQueueLock) {
                    //判断是否可以开始上报
                    //如果指定强制上报，不用判断时间，否则需要根据错误次数判断时间
                    if (forceFlush || (SystemClock.uptimeMillis() >= getNextAllowReportTime())) {
                        //在缓存等待上报的数量超过一定数量或者缓存已满时才能开始上报
                        //NOTE 如果有事件，则强制上报
                        boolean canReport = forceFlush || mCacheFulled.get() ? mEventQueue.size() > 0 : (mEventQueue.size() >= getMaxReportEventSize());
                        // The failure path puts reportList back at the head, so the helper has to
                        // remove what it copies, or those events would be queued twice.
                        if (canReport) {
                            //获取事件列表
                            mEventOperateHelper.pollHeaderEventList(mEventQueue, mMaxReportEventSize, reportList);
                        }
                    }
                }
                //如果有事件需要上报,则开始上报
                if (!reportList.isEmpty()) {
                    //开始上报
                    done = mEventOperateHelper.reportEventList(reportList);
                }

                //回调是否完成上报
                //如果完成上报，则发送上报成功的消息
                if (done) {
                    //清除缓存上报成功的数据
                    for (E event : reportList) {
                        // Runs only after a successful report. The list is then refilled from the
                        // cache only if this batch emptied it. The nextReportTime given to
                        // finishFlushEvent is the report time plus 1000 ms, because the failure
                        // count was just reset to 0.
                        mEventOperateHelper.deleteCacheEvent(event);
                    }
                    //检查缓存，加载事件列表
                    checkQueueFulledAndLoadMoreFromCache();
                    //标记上报成功，传递0，表示没有错误
                    mReportFailCount.set(0);
                    //设置上报时间
                    mLastReportTime.set(SystemClock.uptimeMillis());
                    //通知外部闭包完成调用
                    mEventOperateHelper.finishFlushEvent(mReportFailCount.get(), getNextAllowReportTime() + 1000);
                }

            } catch (Throwable e) {
                // Also catches exceptions thrown after done became true; such a batch is not put
                // back in the queue.
                Logger.debugWithThrowable("BI", String.valueOf(e), e);
            }

            // Reached when the report returned false or threw. Putting the batch back at index 0
            // keeps its order ahead of newer events.
            if (!done && !reportList.isEmpty()) {
                //上报失败，则把事件在添加到队列
                synchronized (mQueueLock) {
                    mEventQueue.addAll(0, reportList);
                }
                //有事件未完成上报，则累加上报错误次数
                mReportFailCount.set(mReportFailCount.get() + 1);
                //设置上报时间
                mLastReportTime.set(SystemClock.uptimeMillis());
                //回调外部上报错误，同时设定下次上报时间
                mEventOperateHelper.finishFlushEvent(mReportFailCount.get(), getNextAllowReportTime() + 1000);
            }
        }
    }

    /**
     * Example: after 4 failures with the last attempt at uptime 100000 ms, the next unforced
     * report is allowed at 112000; the 15-minute cap is reached at 300 failures. Before any report
     * both values are 0, so the first unforced flush passes the time check.
     */
    private long getNextAllowReportTime() {
        //NOTE 每次上报失败加 3 秒
        long offset = mReportFailCount.get() * 3000L;
        //NOTE offset 不能大于 15 分钟
        if (offset > 900000L) offset = 900000L;
        return mLastReportTime.get() + offset;
    }

    public interface EventOperateHelper<T> {
        boolean reportEventList(List<T> reportList) throws Exception;

        void finishFlushEvent(int errorCount, long nextReportTime);

        List<T> getOldestEventListFromCache(int maxCount);

        void pollHeaderEventList(LinkedList<T> eventLinkedList, int maxCount, List<T> headerList);

        void addEventToCache(T event);

        void deleteCacheEvent(T event);

        boolean isReportReady();
    }
}
