/*
 * Sorts collections by their pinyin key, placing "#" before every other key and "@" after every
 * other key.
 */
package com.lanredor.android.utils

import com.lanredor.android.data.database.bean.MCollection

import java.util.Comparator

class CollectionPinyinComparator : Comparator<MCollection> {
    override fun compare(o1: MCollection, o2: MCollection): Int {
        return if (o1.pinyin == o2.pinyin && (o1.pinyin == "@" || o1.pinyin == "#")) {
            0
        } else if (o1.pinyin == "@" || o2.pinyin == "#") {
            1
        } else if (o1.pinyin == "#" || o2.pinyin == "@") {
            -1
        } else {
            // Other keys use plain string order and must be non-null.
            o1.pinyin!!.compareTo(o2.pinyin!!)
        }
    }
}
