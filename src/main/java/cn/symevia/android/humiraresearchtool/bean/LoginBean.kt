/*
 * Login result; @Parcelize generates its Parcelable code for passing between Android components.
 */
package cn.symevia.android.humiraresearchtool.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LoginBean(val access_token:String,val expire_time:Int,val user:User):Parcelable
