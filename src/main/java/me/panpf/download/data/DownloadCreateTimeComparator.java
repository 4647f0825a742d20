/*
 * Orders downloads by creation time, oldest first, or newest first when reverse is set.
 */
package me.panpf.download.data;

import java.util.Comparator;

/**
 * 根据创建时间排序
 */
public class DownloadCreateTimeComparator<DOWNLOAD extends Download> implements Comparator<DOWNLOAD> {

    private boolean reverse;

    public DownloadCreateTimeComparator(boolean reverse) {
        this.reverse = reverse;
    }

    @Override
    public int compare(DOWNLOAD o1, DOWNLOAD o2) {
        // The times are compared directly rather than subtracted, so large gaps cannot overflow an
        // int. For example, times 5 and 9 give -1, or 1 when reversed, and equal times give 0
        // either way.
        int result = 0;
        if (o1.getCreateTime() > o2.getCreateTime()) {
            result = 1;
        } else if (o1.getCreateTime() < o2.getCreateTime()) {
            result = -1;
        }
        return reverse ? result * -1 : result;
    }
}
