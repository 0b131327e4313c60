/*
 * Carries a user's account fields and implements Parcelable by hand, so a User is written field by
 * field to a Parcel and rebuilt from it by CREATOR.
 */
package cn.symevia.android.humiraresearchtool.bean

import android.os.Parcel
import android.os.Parcelable

data class User(
    /**医院id*/
    val hospital_id: Int,
    /**医院名称*/
    val hospital_name: String,
    /**用户id*/
    val id: Int,
    /**手机号码*/
    val mobile: String,
    /**用户名称*/
    val name: String,
    /**用户角色*/
    val role: String
) : Parcelable {

    /**
     * Returns 0 because the written content holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0;
    }

    /**
     * Writes an Int, a String, an Int, then three Strings; createFromParcel must read in this
     * exact order or the values land in the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeInt(hospital_id)
            writeString(hospital_name)
            writeInt(id)
            writeString(mobile)
            writeString(name)
            writeString(role)
        }
    }

    /**
     * Naming the companion CREATOR gives User the static CREATOR field that the Parcelable
     * mechanism looks up.
     */
    companion object CREATOR : Parcelable.Creator<User> {
        /**
         * Each !! throws if the Parcel holds null where a String is expected, matching the
         * non-null String properties.
         */
        override fun createFromParcel(parcel: Parcel): User {
            return User(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }

    }
}
