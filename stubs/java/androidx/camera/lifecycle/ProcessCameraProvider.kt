// Stand-in for CameraX's ProcessCameraProvider (androidx.camera:camera-lifecycle): binds use cases
// to the stand-in camera (see androidx.camera.core). The device has a back and a front camera unless
// the system property playscore.camera.absent=true says it has none.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class ProcessCameraProvider private constructor() {

    private val boundUseCases = mutableSetOf<UseCase>()

    @Throws(androidx.camera.core.CameraInfoUnavailableException::class)
    fun hasCamera(cameraSelector: CameraSelector) = !java.lang.Boolean.getBoolean(ABSENT_PROPERTY)

    /** Binds until [unbindAll] or until the owner is destroyed. */
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase): Camera {
        require(hasCamera(cameraSelector)) { "No available camera can be found" }
        check(lifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED) { "Lifecycle is destroyed" }
        for (useCase in useCases) {
            useCase.bound = true
            boundUseCases += useCase
        }
        lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) unbind(useCases.toList())
        })
        return object : Camera {}
    }

    fun unbindAll() = unbind(boundUseCases.toList())

    private fun unbind(useCases: List<UseCase>) {
        for (useCase in useCases) {
            useCase.bound = false
            boundUseCases -= useCase
        }
    }

    /** A future that is done from the start. */
    private class Done<V : Any>(private val value: V) : ListenableFuture<V> {
        override fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)
        override fun cancel(mayInterruptIfRunning: Boolean) = false
        override fun isCancelled() = false
        override fun isDone() = true
        override fun get() = value
        override fun get(timeout: Long, unit: TimeUnit) = value
    }

    companion object {
        const val ABSENT_PROPERTY = "playscore.camera.absent"
        private val instance by lazy { ProcessCameraProvider() }

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = Done(instance)
    }
}
