/*
 * Serves as a RecyclerView adapter base whose three required methods throw Exception. A subclass
 * must override all of them before any list uses it. It also holds a main-thread coroutine scope
 * tied to its own Job.
 */
package com.norsarix.adreport.ui.screens.base

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

open class BaseAdapter<T: RecyclerView.ViewHolder> : RecyclerView.Adapter<T>() {

    private val uiJob: CompletableJob = Job()
    private val uiScope = CoroutineScope(Dispatchers.Main + uiJob)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): T {
        throw Exception()
    }

    override fun getItemCount(): Int {
        throw Exception()
    }

    override fun onBindViewHolder(holder: T, position: Int) {
        throw Exception()
    }
}
