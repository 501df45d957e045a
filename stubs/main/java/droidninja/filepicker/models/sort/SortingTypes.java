// Stand-in for droidninja FilePicker 2.1.x SortingTypes (com.droidninja:filepicker, not served).
package droidninja.filepicker.models.sort;

public enum SortingTypes {
    name, none
}
