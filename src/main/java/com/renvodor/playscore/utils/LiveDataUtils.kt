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

        this.forEachIndexed { index, liveData ->
            mediator.addSource(liveData) {
                // initialization if it didn't exist before
                if (mediator.value == null) {
                    mediator.value = emptyList()
                }

                // we trust index to be the same than the current position
                val newList = mediator.value!!.toMutableList()
                // Each emission inserts its value at the source's position in this list, in a
                // fresh copy of the current list.
                newList.add(index, it)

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
