/*
 * Pairs an item with an integer priority so that items can be ordered by it.
 */
package me.panpf.download;

import androidx.annotation.NonNull;

import java.util.Comparator;

public class PriorityContainer<T> {

    public final int priority;

    @NonNull
    public final T item;

    public PriorityContainer(int priority, @NonNull T item) {
        this.priority = priority;
        this.item = item;
    }

    /**
     * Orders containers by ascending priority: priorities 1 and 5 compare as 1 - 5 = -4, so the
     * priority-1 container sorts first.
     */
    public static class PriorityComparator implements Comparator<PriorityContainer> {

        @Override
        public int compare(PriorityContainer o1, PriorityContainer o2) {
            return o1.priority - o2.priority;
        }
    }
}
