/*
 * Gives fragments the app-wide injection object and helpers for running suspend blocks on
 * Dispatchers.IO and plain blocks on the main thread. Only runOneBackgroundJob keeps a handle to
 * its job; runBackgroundJob keeps none.
 */
package com.norsarix.adreport.ui.screens.base

import androidx.fragment.app.Fragment
import com.norsarix.adreport.MainApplication
import com.norsarix.adreport.injection.AppInjection
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

open class BaseFragment : Fragment() {

    protected val injection: AppInjection = MainApplication.injection

    private var oneBgJob: Job? = null
    private val uiJob: CompletableJob = Job()
    private val uiScope = CoroutineScope(Dispatchers.Main + uiJob)

    fun runOneBackgroundJob(job: suspend () -> Unit) {
        // Cancellation is cooperative: the previous block stops only at a suspension point. It may
        // still be running briefly after the new one starts.
        oneBgJob?.cancel()
        oneBgJob = GlobalScope.launch(Dispatchers.IO) {
            job.invoke()
        }
    }

    fun runBackgroundJob(job: suspend () -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            job.invoke()
        }
    }

    fun runMainJob(job: () -> Unit) {
        uiScope.launch(Dispatchers.Main) {
            job.invoke()
        }
    }

    override fun onDestroy() {
        oneBgJob?.cancel()
        // cancelChildren leaves uiJob itself active. Main-thread blocks still waiting to run are
        // dropped before super.onDestroy.
        uiScope.coroutineContext.cancelChildren()
        super.onDestroy()
    }
}
