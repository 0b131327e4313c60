/*
 * Wraps one mutable text message as a simple event object.
 */
package cn.symevia.android.humiraresearchtool.event

class MsgEvent (var msg:String)
