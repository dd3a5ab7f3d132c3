/*
 * Orders subjects by their pinyin string, placing "#" entries before all others and "@" entries
 * after all others. Remaining values compare as plain strings and must be non-null.
 */
package com.lanredor.android.utils

import com.lanredor.android.data.database.bean.MSubject

//按拼音对主题进行排序
class PinyinSubjectComparator : java.util.Comparator<MSubject> {
    override fun compare(o1: MSubject, o2: MSubject): Int {
        //"@"排在最后，"#"排在最前
        var com:Int = 0
        if((o1.pinyin.equals("@") && o2.pinyin.equals("@")) || (o1.pinyin.equals("#") && o2.pinyin.equals("#"))){
            com = 0
        } else if((o1.pinyin.equals("@")) || (o2.pinyin.equals("#"))){
            com = 1
        } else if((o1.pinyin.equals("#")) || (o2.pinyin.equals("@"))){
            com = -1
        } else {
            com = o1.pinyin!!.compareTo(o2.pinyin!!)
        }

        return com
    }
}
