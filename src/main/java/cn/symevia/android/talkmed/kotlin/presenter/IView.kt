package cn.symevia.android.talkmed.kotlin.presenter

/**
 * Marker for the views of the contracts; it declares no methods of its own.
 */
interface IView
