/*
 * Orders contributors by their pinyin string, with "#" before every other value and "@" after
 * every other value; all other values use plain String order, which throws when either pinyin is
 * null.
 */
package com.lanredor.android.utils

import com.lanredor.android.data.database.bean.MContributor

//用来比较两个人姓名拼写的先后顺序
class PinyinComparator : Comparator<MContributor> {
    override fun compare(o1: MContributor, o2: MContributor): Int {
        return if (o1.pinyin == o2.pinyin && (o1.pinyin == "@" || o1.pinyin == "#")) {
            0
        } else if (o1.pinyin == "@" || o2.pinyin
                == "#"
        ) {
            1
        } else if (o1.pinyin == "#" || o2.pinyin
                == "@"
        ) {
            -1
        } else {
            o1.pinyin!!.compareTo(o2.pinyin!!)
        }
    }
}
