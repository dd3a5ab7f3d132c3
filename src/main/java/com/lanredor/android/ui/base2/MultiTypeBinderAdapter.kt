package com.lanredor.android.ui.base2

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * The view type of an item is the registration index of the binder that accepts it. The same index
 * is used to create, attach and detach its holders.
 */
class MultiTypeBinderAdapter private constructor(private val holder: ViewBindersHolder) :
    ListAdapter<Any, RecyclerView.ViewHolder>(MultiTypeDiffCallback(holder)) {

    companion object {

        /** Creates a [MultiTypeBinderAdapter] from the view binders registered by [block]. */
        fun build(block: Builder.() -> Unit): MultiTypeBinderAdapter {
            val builder = Builder()
            block(builder)
            return builder.build()
        }
    }

    /** Builder for creating a [MultiTypeBinderAdapter]. */
    class Builder {

        /**
         * Kept in registration order; resolveViewType stops at the first resolver that returns an
         * index.
         */
        private val indexResolvers: ArrayList<(Any) -> Int?> = arrayListOf()

        private val viewBinders: ArrayList<ViewBinder<Any, RecyclerView.ViewHolder>> = arrayListOf()

        /** Registers a view binder for items deemed acceptable by [accepts]. */
        fun <T : Any> register(
            viewBinder: ViewBinder<T, *>,
            accepts: (Any) -> Boolean
        ): Builder {
            // The index is the binder's position in viewBinders and becomes its view type.
            // Registering A then B gives A type 0 and B type 1.
            val index = viewBinders.size
            @Suppress("UNCHECKED_CAST")
            viewBinders.add(viewBinder as ViewBinder<Any, RecyclerView.ViewHolder>)

            indexResolvers += IndexedAcceptsResolver(accepts, index)

            return this
        }

        /** Registers a view binder for items exactly of class [M]. */
        fun <T : Any, M : T> registerForClass(modelClass: Class<M>, viewBinder: ViewBinder<T, *>): Builder {
            // Exact class equality: an instance of a subclass of [M] is not accepted.
            val accepts = ModelClassMatcher(modelClass)
            return register(viewBinder, accepts)
        }

        /** Creates a new [MultiTypeBinderAdapter] with all the registered view binders. */
        fun build(): MultiTypeBinderAdapter {
            return MultiTypeBinderAdapter(
                ViewBindersHolder(
                    viewBinders = viewBinders,
                    indexResolvers = indexResolvers
                )
            )
        }

        /** Matcher for registering [ViewBinder] for items that are exactly of class [modelClass]. */
        private class ModelClassMatcher<out M>(private val modelClass: Class<M>) : (Any) -> Boolean {

            override fun invoke(item: Any): Boolean {
                return item.javaClass == modelClass
            }
        }

        /** Resolver mapping models to the index of their [ViewBinder]. */
        private class IndexedAcceptsResolver(
            private val accepts: (Any) -> Boolean,
            private val index: Int
        ) : (Any) -> Int? {

            override fun invoke(item: Any): Int? {
                return if (accepts(item)) {
                    index
                } else {
                    null
                }
            }
        }
    }

    /** Holder for the view binders and the method for resolving what binder to use for a given model. */
    private class ViewBindersHolder(
        private val viewBinders: List<ViewBinder<Any, RecyclerView.ViewHolder>>,
        private val indexResolvers: List<(Any) -> Int?>
    ) {

        /** Resolves the view type (index) supported by a view binder for rendering [item]. */
        fun resolveViewType(item: Any): Int {
            // When several accept lambdas match, the earliest registration wins.
            indexResolvers.forEach { resolver ->
                resolver.invoke(item)?.let {
                    return it
                }
            }
            // Thrown from getItemViewType, onBindViewHolder and the diff callbacks when no
            // registered binder accepts the item.
            throw IllegalArgumentException("Can't resolve the item view type for item $item.")
        }

        /** Resolves which [ViewBinder] should render [item]. */
        fun binderFor(item: Any): ViewBinder<Any, RecyclerView.ViewHolder> {
            return binderAt(resolveViewType(item))
        }

        /**
         * No bounds check; [itemViewType] is expected to come from resolveViewType.
         */
        fun binderAt(itemViewType: Int): ViewBinder<Any, RecyclerView.ViewHolder> {
            return viewBinders[itemViewType]
        }
    }

    /** Diff logic accounting for multi different types of models. */
    private class MultiTypeDiffCallback(
        private val holder: ViewBindersHolder
    ) : DiffUtil.ItemCallback<Any>() {

        override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
            // Items of different classes are never the same. The check also keeps the binder
            // chosen from oldItem from receiving a newItem of another class.
            if (oldItem::class != newItem::class) {
                return false
            }
            val viewBinder = holder.binderFor(oldItem)
            return viewBinder.areItemsTheSame(oldItem, newItem)
        }

        override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
            if (oldItem::class != newItem::class) {
                return false
            }
            val viewBinder = holder.binderFor(oldItem)
            return viewBinder.areContentsTheSame(oldItem, newItem)
        }

        override fun getChangePayload(oldItem: Any, newItem: Any): Any? {
            if (oldItem::class != newItem::class) {
                return null
            }
            val viewBinder = holder.binderFor(oldItem)
            return viewBinder.getChangePayload(oldItem, newItem)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // The binder is resolved again from the item rather than from holder.itemViewType.
        this.holder.binderFor(item).bindViewHolder(item, holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return holder.binderAt(viewType).createViewHolder(parent)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // itemViewType was fixed when the holder was created, so the binder that created the
        // holder receives its callbacks.
        this.holder.binderAt(holder.itemViewType).onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        this.holder.binderAt(holder.itemViewType).onViewDetachedFromWindow(holder)
    }

    /** Submits a copy of mutable lists, other lists as they are. */
    override fun submitList(list: List<Any>?) {
        // A copy keeps the caller's later mutations out of the adapter's snapshot and lets a
        // resubmitted, mutated instance still be diffed.
        super.submitList(if (list is MutableList<Any>) list.toList() else list)
    }

    /** Submits a copy of mutable lists, other lists as they are. */
    override fun submitList(list: List<Any>?, commitCallback: Runnable?) {
        super.submitList(if (list is MutableList<Any>) list.toList() else list, commitCallback)
    }

    /**
     * Resolved on every call by running the resolvers in order. This throws for an item that no
     * binder accepts.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return holder.resolveViewType(item)
    }
}
