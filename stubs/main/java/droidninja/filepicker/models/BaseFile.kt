// Stand-in for the DroidNinja FilePicker library's droidninja.filepicker.models.BaseFile (not served);
// only the member the in-tree adapters use.
package droidninja.filepicker.models

open class BaseFile(open var path: String)
