/*
 * Stand-in written for this project: the maker's utility library is not served by any registry,
 * so only the members this library calls are written here.
 */
package me.panpf.javax.collections;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import me.panpf.javax.util.Transformer;

public class Arrayx {

    @NonNull
    public static <T, R> List<R> map(@NonNull T[] array, @NonNull Transformer<T, R> transformer) {
        List<R> result = new ArrayList<>(array.length);
        for (T item : array) {
            result.add(transformer.transform(item));
        }
        return result;
    }
}
