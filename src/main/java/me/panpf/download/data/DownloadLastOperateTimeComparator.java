/*
 * Orders downloads by last operate time, earliest first, or most recent first when reverse is set.
 */
package me.panpf.download.data;

import java.util.Comparator;

/**
 * 根据最后操作时间排序
 */
public class DownloadLastOperateTimeComparator<DOWNLOAD extends Download> implements Comparator<DOWNLOAD> {

    private boolean reverse;

    public DownloadLastOperateTimeComparator(boolean reverse) {
        this.reverse = reverse;
    }

    @Override
    public int compare(DOWNLOAD o1, DOWNLOAD o2) {
        // The times are compared directly rather than subtracted, so large gaps cannot overflow an
        // int. For example, times 5 and 9 give -1, or 1 when reversed, and equal times give 0
        // either way.
        int result = 0;
        if (o1.getLastOperateTime() > o2.getLastOperateTime()) {
            result = 1;
        } else if (o1.getLastOperateTime() < o2.getLastOperateTime()) {
            result = -1;
        }
        return reverse ? result * -1 : result;
    }
}
