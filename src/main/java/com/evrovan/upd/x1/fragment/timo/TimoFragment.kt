/*
 * Binds to MusicService for as long as the fragment exists and creates the TimoViewModel that
 * drives the page. onCreate starts the bind before getting the view model. The connection callback
 * stores the returned binder. onDestroy unbinds only when bindService reported success, then drops
 * the binder. The view itself comes unchanged from BaseFragment.
 */
package com.evrovan.upd.x1.fragment.timo

import android.arch.lifecycle.ViewModelProviders
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.evrovan.upd.x1.fragment.BaseFragment
import com.evrovan.upd.x1.music.MusicService

/**
 * Teemo主页
 */

class TimoFragmentKt : BaseFragment() {

    private lateinit var viewModel: TimoViewModel
    private var musicBinder: MusicService.MusicBinder? = null
    /**
     * Holds bindService's return value so that onDestroy calls unbindService only for a bind that
     * the system accepted.
     */
    private var isServiceBound = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        connectToNatureService()
        // ViewModelProviders scopes the view model to this fragment, so it survives configuration
        // changes and is cleared when the fragment is finally destroyed.
        viewModel = ViewModelProviders.of(this).get(TimoViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        if (isServiceBound) {
            mContext.unbindService(serviceConnection)
            // Reset so that a second pass through this path does not unbind twice.
            isServiceBound = false
        }
        musicBinder = null
        super.onDestroy()
    }

    private fun connectToNatureService() {
        val intent = Intent(mContext, MusicService::class.java)
        isServiceBound = mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The cast throws ClassCastException if the service returns any other binder type.
            musicBinder = service as MusicService.MusicBinder
        }

        override fun onServiceDisconnected(name: ComponentName) {

        }
    }


}
