/*
 * Stand-in written for this project: the maker's utility library is not served by any registry,
 * so only the members this library calls are written here.
 */
package me.panpf.javax.collections;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.panpf.javax.util.Predicate;
import me.panpf.javax.util.Transformer;

public class Collectionx {

    public interface Action<T> {
        void action(@NonNull T item);
    }

    public interface IndexedAction<T> {
        void action(int index, @NonNull T item);
    }

    public static <T> void sortWith(@Nullable List<T> list, @NonNull Comparator<? super T> comparator) {
        if (list != null && list.size() > 1) {
            Collections.sort(list, comparator);
        }
    }

    public static <T> void forEach(@Nullable Iterable<T> items, @NonNull Action<T> action) {
        if (items != null) {
            for (T item : items) {
                action.action(item);
            }
        }
    }

    public static <T> void forEachIndexed(@Nullable Iterable<T> items, @NonNull IndexedAction<T> action) {
        if (items != null) {
            int index = 0;
            for (T item : items) {
                action.action(index++, item);
            }
        }
    }

    @Nullable
    public static <T> T find(@Nullable Iterable<T> items, @NonNull Predicate<T> predicate) {
        if (items != null) {
            for (T item : items) {
                if (predicate.test(item)) {
                    return item;
                }
            }
        }
        return null;
    }

    @Nullable
    public static <T> T getOrNull(@Nullable List<T> list, int index) {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    @Nullable
    public static <T> T firstOrNull(@Nullable List<T> list) {
        return getOrNull(list, 0);
    }

    @NonNull
    public static <T> List<T> toList(@Nullable Collection<T> items) {
        return items != null ? new ArrayList<>(items) : new ArrayList<T>();
    }

    @NonNull
    public static <T> List<T> filter(@Nullable Iterable<T> items, @NonNull Predicate<T> predicate) {
        List<T> result = new ArrayList<>();
        if (items != null) {
            for (T item : items) {
                if (predicate.test(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    public static <T> int count(@Nullable Collection<T> items) {
        return items != null ? items.size() : 0;
    }

    public static <T> int count(@Nullable Iterable<T> items, @NonNull Predicate<T> predicate) {
        return filter(items, predicate).size();
    }

    /**
     * Joins the items; a limit of 0 or more keeps that many and then adds truncated ("..." when
     * null). Null prefix, postfix and transformer mean none.
     */
    @NonNull
    public static <T> String joinToString(@Nullable Iterable<T> items, @Nullable CharSequence separator,
                                          @Nullable CharSequence prefix, @Nullable CharSequence postfix, int limit,
                                          @Nullable CharSequence truncated, @Nullable Transformer<T, CharSequence> transformer) {
        StringBuilder builder = new StringBuilder();
        if (prefix != null) {
            builder.append(prefix);
        }
        int count = 0;
        if (items != null) {
            for (T item : items) {
                if (count > 0 && separator != null) {
                    builder.append(separator);
                }
                if (limit >= 0 && count >= limit) {
                    builder.append(truncated != null ? truncated : "...");
                    break;
                }
                builder.append(transformer != null ? transformer.transform(item) : String.valueOf(item));
                count++;
            }
        }
        if (postfix != null) {
            builder.append(postfix);
        }
        return builder.toString();
    }
}
