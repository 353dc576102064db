/*
 * Structural equality for nested values: arrays, lists and maps are walked element by element, and
 * each pair is compared again through the same method, so nesting at any depth is followed, while
 * everything else falls back to Objects.equals.
 */
package app.media;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public abstract class DeepEquality {
    /**
     * Arrays, lists and maps are compared by content, recursing into elements, and other values
     * use Objects.equals. Only byte, int, long and double arrays get content comparison among
     * primitive arrays.
     */
    public static boolean deepEquals(Object left, Object right) {
        // The left value picks the branch; a primitive array on the left matches only an array of
        // the same primitive type on the right.
        if (left instanceof byte[]) {
            return right instanceof byte[] ? Arrays.equals((byte[]) left, (byte[]) right) : false;
        }
        if (left instanceof int[]) {
            return right instanceof int[] ? Arrays.equals((int[]) left, (int[]) right) : false;
        }
        if (left instanceof long[]) {
            return right instanceof long[] ? Arrays.equals((long[]) left, (long[]) right) : false;
        }
        if (left instanceof double[]) {
            return right instanceof double[] ? Arrays.equals((double[]) left, (double[]) right) : false;
        }
        // Any two reference arrays compare by content whatever their element types, so an empty
        // String array equals an empty Integer array.
        if ((left instanceof Object[]) && (right instanceof Object[])) {
            Object[] array = (Object[]) left;
            if (array.length != ((Object[]) right).length) {
                return false;
            }
            // For length 0 the range is 0..-1, which is empty, so the loop is skipped and the
            // arrays count as equal.
            Iterable intRange = new IntRange(0, array.length - 1);
            if (!(intRange instanceof Collection) || !((Collection) intRange).isEmpty()) {
                Iterator it = intRange.iterator();
                while (((IntIterator) it).hasNext()) {
                    int index = ((IntIterator) it).nextInt();
                    if (!deepEquals(array[index], ((Object[]) right)[index])) {
                        return false;
                    }
                }
            }
        } else {
            // An array never equals a list, because that pair falls through to Objects.equals.
            if ((left instanceof List) && (right instanceof List)) {
                List list = (List) left;
                int size = list.size();
                List otherList = (List) right;
                if (size != otherList.size()) {
                    return false;
                }
                // getIndices yields 0 to size-1, and the equal-size check above keeps each index
                // in bounds for the other list too.
                Iterable indices = CollectionsKt.getIndices((Collection) left);
                if (!(indices instanceof Collection) || !((Collection) indices).isEmpty()) {
                    Iterator it2 = indices.iterator();
                    while (((IntIterator) it2).hasNext()) {
                        int index = ((IntIterator) it2).nextInt();
                        if (!deepEquals(list.get(index), otherList.get(index))) {
                            return false;
                        }
                    }
                }
            } else {
                // A char, boolean, short or float array lands here and is compared by
                // Objects.equals, which for arrays means identity.
                if (!(left instanceof Map) || !(right instanceof Map)) {
                    return Objects.equals(left, right);
                }
                Map map = (Map) left;
                int size = map.size();
                Map otherMap = (Map) right;
                if (size != otherMap.size()) {
                    return false;
                }
                if (!map.isEmpty()) {
                    Iterator it3 = ((Collection) map.entrySet()).iterator();
                    while (it3.hasNext()) {
                        Map.Entry entry = (Map.Entry) it3.next();
                        // containsKey is checked first so a key missing from the other map is not
                        // mistaken for a key mapped to null: {a=null} against {b=null} returns
                        // false.
                        if (!otherMap.containsKey(entry.getKey()) || !deepEquals(entry.getValue(), otherMap.get(entry.getKey()))) {
                            return false;
                        }
                    }
                }
            }
        }
        // Reached only when every element or entry matched, including empty arrays, lists and
        // maps.
        return true;
    }
}
