package mvp.base.view.contract

/**
 * A view that shows a page state (1002/1003 loading, 1004 error, 1005 empty, 1006 content).
 */
interface StateListener {
    fun setState(state: Int)
}
