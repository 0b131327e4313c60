package cn.symevia.android.humiraresearchtool.views.widget

import android.content.Context
import android.util.Log

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * LinearLayoutManager for lists whose data changes before the adapter is told: the
 * IndexOutOfBoundsException ("Inconsistency detected") that RecyclerView then throws while laying
 * out is caught and logged instead of crashing.
 */
class RecyclerViewNoBugLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.e("RecyclerViewNoBug", "onLayoutChildren", e)
        }
    }

    // Predictive animations read the old positions, which no longer match the data.
    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }
}
