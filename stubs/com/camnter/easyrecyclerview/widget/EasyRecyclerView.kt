// Stand-in for com.camnter.easyrecyclerview.widget.EasyRecyclerView (EasyRecyclerView, not served by any registry
// here): a plain RecyclerView so layouts inflate it; the app calls none of its own members.
package com.camnter.easyrecyclerview.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class EasyRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RecyclerView(context, attrs, defStyleAttr)
