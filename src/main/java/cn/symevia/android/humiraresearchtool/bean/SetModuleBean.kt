/*
 * Data holder with one Int flag; var lets callers change it after construction.
 */
package cn.symevia.android.humiraresearchtool.bean

data class SetModuleBean(
    /**是否公开*/
    var is_public: Int
)
