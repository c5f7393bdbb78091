/*
 * Score feature flags, with entry names in lower case.
 */
package app.model.document

@Suppress("EnumEntryName")
enum class ScoreFeature {
    paid,
    allstaves,
    jpeg_import,
    multipage,
    pdf,
    midi_export,
    xml_export
}
