/*
 * Menu title with an Int image; not a data class, so equality is by identity.
 */
package cn.symevia.android.humiraresearchtool.bean

class MenuBean(val title:String,val image:Int)
