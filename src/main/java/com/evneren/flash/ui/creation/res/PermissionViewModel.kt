/*
 * Holds a LiveData grant flag for each permission and runs runtime requests through RxPermissions.
 * requestEach asks one permission at a time, starting the next request from inside the previous
 * result's callback. A denial without rationale stops the chain and emits settingsEvent.
 * refreshStates re-reads all three states, sets the flags and allGranted, and adds each missing
 * permission to pendingPermissions, which feeds the next requestEach run.
 */
package com.evneren.flash.ui.creation.res

import android.Manifest
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tbruyelle.rxpermissions2.RxPermissions
import com.evneren.flash.utils.SingleEvent

class PermissionViewModel : ViewModel() {
    val cameraGranted = MutableLiveData<Boolean>()
    val audioGranted = MutableLiveData<Boolean>()
    val storageGranted = MutableLiveData<Boolean>()
    val allGranted = MutableLiveData<Boolean>()
    val settingsEvent = MutableLiveData<SingleEvent<Boolean>>()
    /**
     * Being a set, it lists a missing permission once no matter how many refreshes find it
     * missing.
     */
    val pendingPermissions = mutableSetOf<String>()

    /**
     * For example, with CAMERA then RECORD_AUDIO, CAMERA's result sets cameraGranted and then
     * requests RECORD_AUDIO. Once the iterator is empty, refreshStates runs.
     */
    fun requestEach(rxPermissions: RxPermissions, dupPermissions: Iterator<String>) {
        if (dupPermissions.hasNext()) {
            rxPermissions.requestEach(dupPermissions.next()).subscribe {
                when(it.name) {
                    Manifest.permission.CAMERA -> {
                        cameraGranted.value = it.granted
                    }
                    Manifest.permission.RECORD_AUDIO -> {
                        audioGranted.value = it.granted
                    }
                    Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                        storageGranted.value = it.granted
                    }
                }
                // On a permanent denial the chain ends here, so the remaining permissions are not
                // requested and refreshStates is not called.
                if (!it.granted && !it.shouldShowRequestPermissionRationale) {
                    settingsEvent.value = SingleEvent(true)
                    return@subscribe
                }
                requestEach(rxPermissions, dupPermissions)
            }
        } else {
            refreshStates(rxPermissions)
        }
    }

    fun requestPermission(rxPermissions: RxPermissions, perm: String) {
        rxPermissions.requestEach(perm).subscribe {
            if (!it.granted && !it.shouldShowRequestPermissionRationale) {
                settingsEvent.value = SingleEvent(true)
                return@subscribe
            }

            // Unlike requestEach, every flag and the pending set are refreshed from the current
            // state rather than only the one answered.
            refreshStates(rxPermissions)
        }
    }

    fun refreshStates(rxPermissions: RxPermissions) {
        val cameraGranted = rxPermissions.isGranted(Manifest.permission.CAMERA)
        val audioGranted = rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO)
        val storageGranted = rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        this.cameraGranted.value = cameraGranted
        this.audioGranted.value = audioGranted
        this.storageGranted.value = storageGranted
        // True only when all three are granted.
        allGranted.value = cameraGranted && audioGranted && storageGranted
        if (!cameraGranted) {
            pendingPermissions.add(Manifest.permission.CAMERA)
        }
        if (!audioGranted) {
            pendingPermissions.add(Manifest.permission.RECORD_AUDIO)
        }
        if (!storageGranted) {
            pendingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }
}
