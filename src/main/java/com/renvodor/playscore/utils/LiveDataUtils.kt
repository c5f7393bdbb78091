package com.renvodor.playscore.utils

import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

object LiveDataUtils {

    /**
     * Creates a LiveData that aggregates several data sources of
     * a generic type into one as a collection of the same type.
     *
     * @param <T> The generic type of values mapped to the sources.
     */
    @MainThread
    fun <T> List<LiveData<T>>.toLiveData() : LiveData<List<T>> {
        // The value stays null until any source emits.
        val mediator = MediatorLiveData<List<T>>()
        // Latest value of each source that has emitted, keyed by the source's position.
        val slots = sortedMapOf<Int, T>()

        this.forEachIndexed { index, liveData ->
            mediator.addSource(liveData) {
                // initialization if it didn't exist before
                if (mediator.value == null) {
                    mediator.value = emptyList()
                }

                // each source owns one slot, kept in the order of the sources
                slots[index] = it
                // Each emission replaces the value in the source's slot and builds a fresh list
                // from the slots.
                val newList = slots.values.toList()

                // A new list is assigned rather than the old one mutated, so earlier values held
                // by observers never change.
                mediator.value = newList
            }
        }
        return mediator
    }

    /**
     * Creates a LiveData that aggregates several data sources of
     * a generic type into one as a collection of the same type.
     *
     * @param <T> The generic type of values mapped to the sources.
     */
    @MainThread
    fun <K,T> Map<K, LiveData<T>>.toLiveData() : LiveData<Map<K, T>> {
        val mediator = MediatorLiveData<Map<K, T>>()

        this.forEach { (key, liveData) ->
            mediator.addSource(liveData) {
                // initialization if it didn't exist before
                if (mediator.value == null) {
                    mediator.value = emptyMap()
                }
                val newMap = mediator.value!!.toMutableMap()
                // A null emission removes the key instead of storing null, so the map holds only
                // non-null values.
                if (it != null) {
                    newMap[key] = it
                } else {
                    newMap.remove(key)
                }

                mediator.value = newMap
            }
        }
        return mediator
    }
}
