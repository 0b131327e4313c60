package cn.symevia.android.talkmed.kotlin.presenter

/**
 * Keeps the view a presenter reports to. mView is nullable, so a result that arrives once it is
 * null is dropped.
 */
open class BasePresenter<V>(view: V) {
    var mView: V? = view
}
