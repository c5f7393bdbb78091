/*
 * Bundles one staff's play options with an isLower flag, the pair a channel uses.
 */
package com.renvodor.playscore.view.midi

import com.renvodor.playscore.model.database.DocumentConfig

data class ChannelSettings(val staffPlayOptions: DocumentConfig.StaffPlayOptions, val isLower: Boolean)
