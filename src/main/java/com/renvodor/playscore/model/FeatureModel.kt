package com.renvodor.playscore.model

/**
 * Entry names are lowercase; renaming one changes its name string.
 */
@Suppress("EnumEntryName")
enum class FeatureModel {
    paid,
    allstaves,
    jpeg_import,
    multipage,
    pdf,
    midi_export,
    xml_export
}
